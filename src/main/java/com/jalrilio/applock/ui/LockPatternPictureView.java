package com.jalrilio.applock.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.jalrilio.applock.AppConfig;
import com.jalrilio.applock.util.ComUtils;

import java.io.File;

/**
 * The picture pattern (style 3): the same 3x3 input as {@link LockPatternView}, each cell drawn
 * with the picture the user shaped for it (ppin_mask_1..9.jpg in the data folder) or the
 * default picture.
 */
public class LockPatternPictureView extends LockPatternView {
    private final Bitmap[] mPictures = new Bitmap[9];
    private float mPictureScale = 1f;
    private boolean mShowPress = true;
    private final RectF mPictureDst = new RectF();

    public LockPatternPictureView(Context context) {
        super(context);
    }

    public LockPatternPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param viewScale    share of the width the grid takes
     * @param pictureScale size of each picture within its cell
     * @param showPress    ring the cells the finger has passed
     */
    public void setMyView(float viewScale, float pictureScale, boolean showPress) {
        mScale = viewScale;
        mPictureScale = pictureScale;
        mShowPress = showPress;
        recycleBitmap();
        for (int i = 0; i < 9; i++) {
            try {
                File file = new File(ComUtils.getMaskPPINPath(getContext(), String.valueOf(i + 1)));
                mPictures[i] = file.exists() ? BitmapFactory.decodeFile(file.getPath())
                        : BitmapFactory.decodeResource(getResources(), AppConfig.LOCK_PICTURE_ADD[i + 1]);
            } catch (OutOfMemoryError e) {
                mPictures[i] = null;
            }
        }
        requestLayout();
        invalidate();
    }

    public void recycleBitmap() {
        for (int i = 0; i < 9; i++) {
            if (mPictures[i] != null && !mPictures[i].isRecycled()) {
                mPictures[i].recycle();
            }
            mPictures[i] = null;
        }
    }

    @Override
    protected void drawCell(Canvas canvas, float cx, float cy, float radius, int index,
                            boolean selected, boolean wrong) {
        Bitmap picture = mPictures[index];
        if (picture == null || picture.isRecycled()) {
            super.drawCell(canvas, cx, cy, radius, index, selected, wrong);
            return;
        }
        float r = radius * mPictureScale;
        mPictureDst.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawBitmap(picture, null, mPictureDst, mCirclePaint);
        if (selected && (mShowPress || wrong)) {
            mCirclePaint.setStyle(Paint.Style.STROKE);
            mCirclePaint.setColor(wrong ? Color.RED : Color.WHITE);
            canvas.drawCircle(cx, cy, r, mCirclePaint);
        }
    }
}
