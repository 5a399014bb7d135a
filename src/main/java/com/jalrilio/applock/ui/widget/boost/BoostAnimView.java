/*
 * Draws a gray ring and, on each frame of a 1.5 s linear ValueAnimator from 0 to 1, a blue arc
 * grown to percent × fraction of the circle plus a 30° sweep that goes round twice. The update
 * listener stores the fraction, redraws and forwards it. Starting again cancels the previous
 * animation, and detaching cancels the running one.
 */
package com.jalrilio.applock.ui.widget.boost;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Boost effect: a ring that fills up to the free-memory percent while a sweep turns around it.
 * Each frame reports the animation fraction (0..1, ending at exactly 1) to the listener.
 */
public class BoostAnimView extends View {

    private static final long DURATION = 1500;

    public interface OnProgressChangedListener {
        void onFractionChanged(float fraction);
    }

    private OnProgressChangedListener mListener;
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private ValueAnimator mAnimator;
    private int mPercent;
    private float mFraction;

    public BoostAnimView(Context context) {
        this(context, null);
    }

    public BoostAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An 8 dp stroke in pixels, shared by the ring and both arcs.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(stroke);
        mRingPaint.setColor(Color.LTGRAY);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(stroke);
        mArcPaint.setColor(0xFF1E88E5);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        mListener = listener;
    }

    /**
     * @param percent free memory in percent, or -1 when nothing was cleaned (the sweep only)
     */
    public void startBoostEffect(int percent) {
        // Read by onDraw on every frame; values of 0 or below draw no fill arc.
        mPercent = percent;
        if (mAnimator != null) {
            // Cancelling the old animator keeps two animators from writing mFraction at once.
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(DURATION);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (Float) animation.getAnimatedValue();
                invalidate();
                if (mListener != null) {
                    mListener.onFractionChanged(mFraction);
                }
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the whole stroke inside the view bounds.
        float half = mRingPaint.getStrokeWidth() / 2;
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawOval(mRect, mRingPaint);
        if (mPercent > 0) {
            // Starts at the top (-90°); with percent 40 at fraction 0.5, the arc spans 360 × 40 /
            // 100 × 0.5 = 72°.
            canvas.drawArc(mRect, -90, 360f * mPercent / 100 * mFraction, false, mArcPaint);
        }
        if (mFraction < 1f) {
            // The sweep starts at the top and turns 720° over the animation; it is hidden once the
            // fraction reaches 1, so the final frame shows only the fill.
            canvas.drawArc(mRect, 720 * mFraction - 90, 30, false, mArcPaint);
        }
    }
}
