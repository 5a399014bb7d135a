package com.jalrilio.applock.ui.anim.reveal;

import android.view.animation.Interpolator;

/**
 * Any class that wants a consistent API when animating uses this class.
 */
public abstract class SupportAnimator {

    /**
     * Returns true if this SupportAnimator is using a native one under the hood.
     *
     * @see #get()
     */
    public abstract boolean isNativeAnimator();

    public abstract void setDuration(int duration);

    public abstract void setInterpolator(Interpolator interpolator);

    /**
     * Returns the wrapped animator. Check isNativeAnimator before casting it.
     */
    public abstract Object get();

    public abstract boolean isRunning();

    public abstract void start();

    public abstract void addListener(AnimatorListener listener);

    public interface AnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }
}
