/*
 * Draws the bitmap through an image matrix that scales it to fit the padded view, never above 3×,
 * and centres it. The same matrix is given to the public mHighlightView, which maps its frame into
 * view coordinates, so the frame is refitted whenever the bitmap changes or a layout changes the
 * size. Touches go to the frame: a down asks it which mode applies, each move passes the change
 * since the previous event, and any other action ends the gesture.
 */
package com.jalrilio.applock.ui.widget.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a picture fitted and centred in the view, with the crop frame {@link #mHighlightView}
 * drawn over it and moved or resized by touch.
 */
public class CropImageView extends ImageView {

    public HighlightView mHighlightView;

    private Bitmap mBitmap;
    private int mMotionMode = HighlightView.GROW_NONE;
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /** Shows the bitmap and fits it to the view; the frame, if any, follows the new fit. */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        mBitmap = bitmap;
        setImageBitmap(bitmap);
        fitBitmap();
    }

    private void fitBitmap() {
        Matrix m = new Matrix();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no bitmap, or before the view has a size, the identity matrix is applied; onLayout
        // refits once a size is known.
        if (mBitmap != null && vw > 0 && vh > 0) {
            float bw = mBitmap.getWidth();
            float bh = mBitmap.getHeight();
            // Fits without cropping, capped at 3×; a 200×100 bitmap in a 400×400 view gives min(2,
            // 4, 3) = 2, drawn 400×200 and moved down by 100.
            float scale = Math.min(Math.min(vw / bw, vh / bh), 3f);
            m.postScale(scale, scale);
            m.postTranslate(getPaddingLeft() + (vw - bw * scale) / 2,
                    getPaddingTop() + (vh - bh * scale) / 2);
        }
        setImageMatrix(m);
        if (mHighlightView != null) {
            mHighlightView.setMatrix(m);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            fitBitmap();
        }
    }

    /** Drops the picture and the frame. */
    public void clear() {
        mHighlightView = null;
        mBitmap = null;
        setImageBitmap(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mHighlightView != null) {
            mHighlightView.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a frame the view claims no touches.
        if (mHighlightView == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMotionMode = mHighlightView.getHit(event.getX(), event.getY());
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMotionMode != HighlightView.GROW_NONE) {
                    mHighlightView.handleMotion(mMotionMode, event.getX() - mLastX,
                            event.getY() - mLastY);
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                break;
            default:
                // Up, cancel and any other action end the drag.
                mMotionMode = HighlightView.GROW_NONE;
                break;
        }
        // Consumes the whole gesture so move events keep arriving after the down.
        return true;
    }
}
