package com.jalrilio.applock.ui.banner;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Select animation of a banner indicator: the view grows to one and a half times its size.
 */
public class ZoomInEnter {

    public void playOn(View view) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.5f),
                ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.5f));
        set.setDuration(200);
        set.start();
    }
}
