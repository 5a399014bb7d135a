/*
 * Draws a static three-by-three preview of the pattern-lock style, with the centre cell shown
 * pressed and the other eight shown normal. Either reloadPattern overload recycles the old
 * bitmaps, loads a normal and a pressed bitmap, and sets mSquaredSize to the larger of
 * GlobalSize.sSquaredSize and the normal bitmap's width. onMeasure sizes each cell from
 * mSquaredSize times mScale, so until a load succeeds the view measures to its padding only.
 * Neither overload requests layout or a redraw.
 */
package com.jalrilio.applock.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jalrilio.applock.util.ComUtils;

/**
 * Display Pattern view for locking
 */
public class LockPatternDemo extends View {
    private static final String TAG = "LockPatternDemo";
    private final Matrix mCircleMatrix = new Matrix();
    private float mSquareWidth;
    /**
     * Last measured height including padding, public for callers that size containers around the
     * preview.
     */
    public int mViewHeight;
    private float mSquareHeight;
    private Paint mPaint = new Paint();
    /**
     * Zero until a reloadPattern call succeeds.
     */
    private int mSquaredSize;
    private GlobalSize mGlobalSize;
    private float mScale = 1;
    private int mBitmapHeight;
    private int mBitmapWidth;
    private Bitmap mBitmapPressed;
    private Bitmap mBitmapNormal;
    private Context mContext;

    public LockPatternDemo(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context.getApplicationContext();
        mGlobalSize = GlobalSize.getInstance();
    }

    /**
     * Reload pattern
     * 
     * @param scale
     */
    public void reloadPattern(float scale) {
        try {
            mScale = scale;
            recycle();
            // Bitmaps load from paths supplied by ComUtils. Any exception, including a null bitmap
            // at the width read, is swallowed and leaves mSquaredSize unchanged.
            mBitmapNormal = ComUtils.loadPatternStyle(ComUtils.getPtNormalPath(mContext));
            mBitmapPressed = ComUtils.loadPatternStyle(ComUtils.getPtPressedPath(mContext));
            // With sSquaredSize 80 and a 96 px bitmap, cells use 96.
            mSquaredSize = Math.max(mGlobalSize.sSquaredSize, mBitmapNormal.getWidth());
        } catch (Exception e) {
        }
    }

    /**
     * Same as the other overload, but decodes the bitmaps from resource ids.
     */
    public void reloadPattern(float scale, int normalID, int pressedID) {
        try {
            mScale = scale;
            recycle();

            mBitmapNormal = BitmapFactory.decodeResource(mContext.getResources(), normalID);
            mBitmapPressed = BitmapFactory.decodeResource(mContext.getResources(), pressedID);
            mSquaredSize = Math.max(mGlobalSize.sSquaredSize, mBitmapNormal.getWidth());
        } catch (Exception e) {
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With mSquaredSize 96 and scale 1.5, each cell is 144 and the view is 432 plus padding on
        // each axis.
        mBitmapWidth = (int) (mSquaredSize * mScale);
        mBitmapHeight = (int) (mSquaredSize * mScale);
        mSquareWidth = mBitmapWidth;
        mSquareHeight = mBitmapHeight;
        int width = (int) mSquareWidth * 3 + getPaddingLeft() + getPaddingRight();
        int height = (int) mSquareHeight * 3 + getPaddingTop() + getPaddingBottom();
        mViewHeight = height;

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float squareWidth = mSquareWidth;
        final float squareHeight = mSquareHeight;

        final int paddingTop = getPaddingTop();
        final int paddingLeft = getPaddingLeft();

        for (int i = 0; i < 3; i++) {
            final float topY = paddingTop + i * squareHeight;
            for (int j = 0; j < 3; j++) {
                final float leftX = paddingLeft + j * squareWidth;
                // Only the centre cell (row 1, column 1) is drawn pressed.
                if ((i == 1) && j == 1) {
                    drawCircle(canvas, (int) leftX, (int) topY, true);
                } else {
                    drawCircle(canvas, (int) leftX, (int) topY, false);
                }
            }
        }
    }

    private void drawCircle(Canvas canvas, int leftX, int topY, boolean drawPress) {
        try {
            Bitmap outerCircle;
            if (drawPress)
                outerCircle = mBitmapPressed;
            else
                outerCircle = mBitmapNormal;

            int width = outerCircle.getWidth();
            int height = outerCircle.getHeight();
            float squareWidth = mSquareWidth;
            float squareHeight = mSquareHeight;

            // Centres the bitmap in its cell before scaling.
            final int offsetX = (int) ((squareWidth - width) / 2.0f);
            final int offsetY = (int) ((squareHeight - height) / 2.0f);

            // mSquareWidth equals mBitmapWidth after measuring, so this is min(1, mScale): scale
            // 0.8 shrinks the bitmap, and 1.5 leaves it at its natural size.
            final float sx = Math.min(mSquareWidth / mBitmapWidth, mScale);
            final float sy = Math.min(mSquareHeight / mBitmapHeight, mScale);

            // Pre-operations apply first, so scaling happens about the bitmap's own centre.
            mCircleMatrix.setTranslate(leftX + offsetX, topY + offsetY);
            mCircleMatrix.preTranslate(width / 2f, height / 2f);
            mCircleMatrix.preScale(sx, sy);
            mCircleMatrix.preTranslate(-width / 2f, -height / 2f);

            // A missing or recycled bitmap throws into the catch below, and that cell is skipped.
            canvas.drawBitmap(outerCircle, mCircleMatrix, mPaint);
        } catch (Exception e) {
        }
    }

    public void recycle() {
        // Also runs at the start of each reloadPattern call, before the new bitmaps are decoded.
        if (mBitmapNormal != null && !mBitmapNormal.isRecycled()) {
            mBitmapNormal.recycle();
            mBitmapNormal = null;
        }

        if (mBitmapPressed != null && !mBitmapPressed.isRecycled()) {
            mBitmapPressed.recycle();
            mBitmapPressed = null;
        }
    }
}
