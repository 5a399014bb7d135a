/*
 * Wraps another RecyclerView adapter and hands the base AnimationAdapter, per item view, two
 * animators that scale it up on both axes.
 */
package com.jalrilio.applock.ui.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Items grow from half size to full size as they appear.
 */
public class ScaleInAnimationAdapter extends AnimationAdapter {

    /**
     * Starting scale of both axes; each animator runs from here to 1, the normal size.
     */
    private static final float FROM = 0.5f;

    public ScaleInAnimationAdapter(RecyclerView.Adapter adapter) {
        super(adapter);
    }

    @Override
    protected Animator[] getAnimators(View view) {
        return new Animator[]{ObjectAnimator.ofFloat(view, "scaleX", FROM, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", FROM, 1f)};
    }
}
