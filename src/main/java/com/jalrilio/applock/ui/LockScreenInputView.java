/*
 * Shows one keypad input slot: it draws a filled circle once a digit has been entered and a
 * centred bitmap before that. The constructor decodes two drawables and keeps the larger width and
 * the larger height, so onMeasure never makes the view smaller than either image. The constructor
 * also reads the stored unlock style to pick the fill colour. setmHasPut and reloadColor change
 * what onDraw shows and trigger a redraw, scaleAnim pulses the view's size, and recycle frees both
 * bitmaps.
 */
package com.jalrilio.applock.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.db.SharedDbManager;
import com.jalrilio.applock.sharedpref.BasedSharedPref;

/**
 * Keypad input indicator: draws a filled circle in mDigitColor once a digit is entered (mHasPut)
 * and the centred output bitmap otherwise.
 */
public class LockScreenInputView extends ImageView {
    private Paint mPaint = new Paint();
    private Paint mFillPaint = new Paint();
    private Bitmap mInputBitmap = null;
    private Bitmap mOutputBitmap = null;
    private boolean mHasPut;
    /**
     * Static, so the colour is shared by every instance: a reloadColor call or a later constructor
     * changes the circle colour of all input views the next time each one redraws.
     */
    public static int mDigitColor = 0xffffffff;
    public static float mDigitSize = 20f;
    /**
     * mBitmapWidth and mBitmapHeight hold the larger size of the two decoded bitmaps, or stay 0 if
     * both fail to decode. onMeasure stores the measured size in mViewWidth and mViewHeight, and
     * onDraw uses those for centring.
     */
    private int mViewWidth, mViewHeight, mBitmapWidth, mBitmapHeight;
    public LockScreenInputView(Context context) {
        this(context, null);
    }
    
    private Context mContext;
    private BasedSharedPref mBasedSp;
    
    public LockScreenInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClickable(true);
        mContext=context.getApplicationContext();
        mBasedSp=BasedSharedPref.getInstance(mContext);
        mInputBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.input_number);
        mOutputBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.output_number);
        
        if (mInputBitmap != null) {
            mBitmapWidth=mInputBitmap.getWidth();
            mBitmapHeight=mInputBitmap.getHeight();
        }
        if (mOutputBitmap != null) {
            // If the input bitmap failed to decode, the width starts at 0, so the output bitmap's
            // size wins here.
            mBitmapWidth=(mBitmapWidth < mOutputBitmap.getWidth() ? mOutputBitmap.getWidth(): mBitmapWidth);
            mBitmapHeight=(mBitmapHeight < mOutputBitmap.getHeight() ? mOutputBitmap.getHeight(): mBitmapHeight);
        }
        
        SharedDbManager sharedDbManager=SharedDbManager.getInstace();
        sharedDbManager.init(LockApplication.getAppContext());
        // The stored UNLOCK_STYLE value must be a numeric string; Integer.valueOf throws from the
        // constructor otherwise.
        int style=Integer.valueOf(sharedDbManager.selectSharedPreferences("UNLOCK_STYLE"));
        // Styles 1, 7 and 10 share the DIGIT_COLOR key; each other listed style has its own key,
        // all defaulting to white. Any unlisted style leaves the shared static colour as it
        // already was.
        if (style ==1||style ==10||style ==7) {
            mDigitColor=mBasedSp.getIntPref("DIGIT_COLOR", mContext.getResources().getColor(
                    android.R.color.white));
        }else if(style ==2){
            mDigitColor=mBasedSp.getIntPref("PICTURE_FONT_COLOR", mContext.getResources().getColor(
                    android.R.color.white));
        }else if(style ==4){
            mDigitColor=mBasedSp.getIntPref("LPICTURE_FONT_COLOR", mContext.getResources().getColor(
                    android.R.color.white));
        }else if(style ==5){
            mDigitColor=mBasedSp.getIntPref("CIRCLE_FONT_COLOR", mContext.getResources().getColor(
                    android.R.color.white));
        }
    }

    public boolean ismHasPut() {
        return mHasPut;
    }

    public void setmHasPut(boolean mHasPut) {
        // invalidate only schedules a later draw, so the field assigned next is already updated
        // when onDraw runs.
        this.invalidate();
        this.mHasPut = mHasPut;
    }

    /**
     * Both axes grow from 1x to 1.8x over 250 ms, then shrink back over another 250 ms that start
     * when the growth ends; with the 50 ms start delay the pulse lasts about 550 ms.
     */
    public void scaleAnim() {
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(this, "scaleX", 1F, 1.8f)
                .setDuration(250);
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(this, "scaleY", 1F, 1.8f)
                .setDuration(250);
        ObjectAnimator oa3 = ObjectAnimator.ofFloat(this, "scaleX", 1.8f, 1F)
                .setDuration(250);
        ObjectAnimator oa4 = ObjectAnimator.ofFloat(this, "scaleY", 1.8f, 1F)
                .setDuration(250);
        AnimatorSet set = new AnimatorSet();

        set.play(oa1).with(oa2);
        set.play(oa3).with(oa4).after(oa1);

        set.setStartDelay(50);
        set.start();
    }

    public void reloadColor(int color) {
        mDigitColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = getSuggestedMinimumWidth();
        int desiredHeight = getSuggestedMinimumHeight();
        mViewWidth = resolveMeasured(widthMeasureSpec, desiredWidth);
        mViewHeight = resolveMeasured(heightMeasureSpec, desiredHeight);
        // The bitmap size is a floor even over an EXACTLY or AT_MOST spec: under AT_MOST 100 with
        // a suggested minimum of 40 the spec gives 40, and a 60 px bitmap then raises it to 60.
        mViewWidth = Math.max(mViewWidth, mBitmapWidth);
        mViewHeight = Math.max(mViewHeight, mBitmapHeight);
        setMeasuredDimension(mViewWidth, mViewHeight);
    }

    /**
     * Standard spec resolution: UNSPECIFIED takes the desired size, AT_MOST caps it at the spec
     * size, and EXACTLY or any other mode takes the spec size.
     */
    private int resolveMeasured(int measureSpec, int desiredSize) {
        int result = 0;
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (MeasureSpec.getMode(measureSpec)) {
        case MeasureSpec.UNSPECIFIED:
            result = desiredSize;
            break;
        case MeasureSpec.AT_MOST:
            result = Math.min(specSize, desiredSize);
            break;
        case MeasureSpec.EXACTLY:
        default:
            result = specSize;
        }
        return result;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Any exception while drawing is swallowed, so that frame simply draws nothing.
        try {
        if (mHasPut) {
            mFillPaint.setStyle(Paint.Style.FILL);
            mFillPaint.setAntiAlias(true);
            mFillPaint.setColor(mDigitColor);
            // The circle is centred in the view with a radius of a quarter of the width: an 80 px
            // wide, 60 px tall view gets a circle centred at (40, 30) with radius 20.
            canvas.drawCircle(mViewWidth / 2f, mViewHeight / 2f, mViewWidth / 4f, mFillPaint);
        } else {
            Bitmap temp = mOutputBitmap;
            // Centres the bitmap: in an 80x60 view a 40x40 bitmap starts at (20, 10).
            float startX = (mViewWidth - mBitmapWidth) / 2f;
            float startY = (mViewHeight - mBitmapHeight) / 2f;
            canvas.drawBitmap(temp, startX, startY, mPaint);
        }
        } catch (Exception e) {
        }
    }

    /**
     * After this the view must not be drawn in the not-yet-entered state; drawing a recycled
     * bitmap throws, which onDraw's catch absorbs.
     */
    public void recycle() {
        if (mInputBitmap != null) {
            mInputBitmap.recycle();
        }
        if (mOutputBitmap != null) {
            mOutputBitmap.recycle();
        }
    }
}
