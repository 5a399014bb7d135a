/*
 * Shows one of two bundled indicator images, the input image when mHasPut is true and the output
 * image otherwise, centred in a view at least as large as the bigger image. Callers set the flag
 * through setmHasPut. The shared static digit colour is refreshed from preferences on every draw,
 * according to the stored unlock style.
 */
package com.jalrilio.applock.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.db.SharedDbManager;
import com.jalrilio.applock.sharedpref.BasedSharedPref;

public class PreviewInputView extends ImageView {
	
	private Paint mPaint = new Paint();
	
	private Bitmap mInputBitmap = null;
	private Bitmap mOutputBitmap = null;
	
	private boolean mHasPut;
	
	/**
	 * Static, so every instance shares the same value and a change from any instance affects all
	 * of them.
	 */
	public static int mDigitColor = 0xff555555;
	public static float mDigitSize = 20.0f;
	
	private static final int NORMAL_BASE_COLOR = 0xfff0f0f0;
	
	private int mViewWidth;
	private int mViewHeight;
	
	private Context mContext;
	private BasedSharedPref mBasedPref;
	
	private ColorMatrixColorFilter mLightFilter;
	
	private int mBitmapWidth;
	private int mBitmapHeight;
	
	public PreviewInputView(Context context) {
		this(context, null);
	}
	
	public PreviewInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setClickable(true);
		
		mContext = context.getApplicationContext();
		mBasedPref = BasedSharedPref.getInstance(mContext);
		mInputBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.input_number);
		mOutputBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.output_number);
		
		if (null != mInputBitmap) {
			mBitmapWidth = mInputBitmap.getWidth();
			mBitmapHeight = mInputBitmap.getHeight();
		}
		if (null != mOutputBitmap) {
			// Keeps the larger dimension of the two images, so either one fits and toggling the
			// flag never needs a new layout.
			mBitmapWidth = mBitmapWidth < mOutputBitmap.getWidth() ? mOutputBitmap.getWidth() : mBitmapWidth;
			mBitmapHeight = mBitmapHeight < mOutputBitmap.getHeight() ? mOutputBitmap.getHeight() : mBitmapHeight;
		}
    }

	/**
	 * @return the mHasPut
	 */
	public boolean ismHasPut() {
		return mHasPut;
	}

	/**
	 * @param hasPut the mHasPut to set
	 */
	public void setmHasPut(boolean hasPut) {
	    // invalidate only schedules a draw, so setting the flag right after still takes effect in
	    // that draw.
	    invalidate();
		mHasPut = hasPut;
	}

	/**
	 * @param color the mDigitColor to set
	 */
	public void reloadColor(int color) {
		mBasedPref = BasedSharedPref.getInstance(mContext);
		mDigitColor = color;
		invalidate();
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int minimumWidth = getSuggestedMinimumWidth();
        int minimumHeight = getSuggestedMinimumHeight();
        // Example: an AT_MOST spec of 200 with a minimum of 0 gives 0, which the next lines raise
        // to the image size.
        mViewWidth = resolveMeasured(widthMeasureSpec, minimumWidth);
        mViewHeight = resolveMeasured(heightMeasureSpec, minimumHeight);
        mViewWidth = Math.max(mViewWidth, mBitmapWidth);
        mViewHeight = Math.max(mViewHeight, mBitmapHeight);
        setMeasuredDimension(mViewWidth, mViewHeight);
    }
	
	/**
	 * UNSPECIFIED takes the desired size, AT_MOST takes the smaller of spec and desired, and
	 * EXACTLY or any other mode takes the spec size.
	 */
	private int resolveMeasured(int measureSpec, int desired) {
        int result = 0;
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (MeasureSpec.getMode(measureSpec)) {
        case MeasureSpec.UNSPECIFIED:
            result = desired;
            break;
        case MeasureSpec.AT_MOST:
            result = Math.min(specSize, desired);
            break;
        case MeasureSpec.EXACTLY:
        default:
            result = specSize;
        }
        return result;
    }

	@Override
	public void onDraw(Canvas canvas) {
		
		SharedDbManager sharedDbManager = SharedDbManager.getInstace();
		sharedDbManager.init(LockApplication.getAppContext());
		// The stored value must be a numeric string; otherwise, null included, Integer.valueOf
		// throws NumberFormatException.
		int unlockStyle = Integer.valueOf(sharedDbManager.selectSharedPreferences("UNLOCK_STYLE"));
		// Styles other than 1 and 2 leave mDigitColor unchanged.
		if (unlockStyle == 1) {
			mDigitColor = mBasedPref.getIntPref("DIGIT_COLOR", 0xffffffff);
		}else  if (unlockStyle == 2){
			mDigitColor = mBasedPref.getIntPref("PICTURE_FONT_COLOR", 0xffffffff);
		}
		
		Bitmap temp = mOutputBitmap;
		
		
		if (mHasPut) {
			
			temp = mInputBitmap;
		}
		
		// The measured size is never below the bitmap size, so these offsets are never negative.
		float left = (mViewWidth - mBitmapWidth) / 2.0f;
		float top = (mViewHeight - mBitmapHeight) / 2.0f;
		canvas.drawBitmap(temp, left, top, mPaint);
	}
	
	/**
	 * After this the view must not draw again, because Canvas throws when asked to draw a recycled
	 * bitmap.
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
