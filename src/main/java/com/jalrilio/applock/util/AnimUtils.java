/*
 * Pops a lock icon in or out with a 200 ms scale-and-fade animation. Both methods run scaleX,
 * scaleY and alpha together on one AnimatorSet. showLock makes the view visible as the fade starts
 * and adds an overshoot. hideLock hides the view only after the fade ends, so it is seen shrinking
 * to nothing before it disappears.
 */
package com.jalrilio.applock.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

public class AnimUtils {

    public static void showLock(final ImageView targetView) {
        ObjectAnimator animX = ObjectAnimator.ofFloat(targetView, "scaleX", 0, 1);
        ObjectAnimator animY = ObjectAnimator.ofFloat(targetView, "scaleY", 0, 1);

        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(targetView, "alpha", 0, 1);
        animAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                targetView.setVisibility(View.VISIBLE);
            }
        });

        AnimatorSet animSetXY = new AnimatorSet();
        // OvershootInterpolator makes the icon briefly grow past full size before it settles at
        // scale 1.
        animSetXY.setInterpolator(new OvershootInterpolator());
        animSetXY.setDuration(200);
        animSetXY.playTogether(animX, animY, animAlpha);
        animSetXY.start();
    }

    public static void hideLock(final ImageView targetView) {
        ObjectAnimator animX = ObjectAnimator.ofFloat(targetView, "scaleX", 1, 0);
        ObjectAnimator animY = ObjectAnimator.ofFloat(targetView, "scaleY", 1, 0);

        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(targetView, "alpha", 1, 0);
        animAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                  // INVISIBLE rather than GONE keeps the view's layout space, so surrounding views
                  // do not shift when the lock disappears.
                  targetView.setVisibility(View.INVISIBLE);
              }
            });

        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.setDuration(200);
        animSetXY.playTogether(animX, animY, animAlpha);
        animSetXY.start();
    }
}
