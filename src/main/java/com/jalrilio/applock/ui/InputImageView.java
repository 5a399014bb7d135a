/*
 * Draws one input indicator for the unlock screen: a bitmap until a digit is entered, then a
 * filled circle in the shared digit color. setmHasPut switches between these two states and
 * requests a redraw, and scaleAnim pulses the view. onMeasure keeps the view at least as large as
 * the larger of the two decoded bitmaps, so the centred bitmap fits, and recycle frees both
 * bitmaps.
 */
package com.jalrilio.applock.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalrilio.applock.R;

/**
 * 解锁界面输入数字时显示的圆点
 */
public class InputImageView extends ImageView {
	
	/**
	 * This field is static, so a color set through reloadColor is used by every instance on its
	 * next draw, though only the calling view is invalidated.
	 */
	public static int mDigitColor = Color.WHITE;
	public static float mDigitSize = 20;

	private Paint mPaint = new Paint();
	private Paint mFillPaint = new Paint();
	private Bitmap mInputBitmap = null, mOutputBitmap = null;
	private int mBitmapWidth, mBitmapHeight;
	private boolean mHasPut;
	private int mViewWidth;
	private int mViewHeight;

	public boolean ismHasPut() {
		return mHasPut;
	}

	public void setmHasPut(boolean mHasPut) {
		// Invalidating before the assignment still works because the redraw runs later, after the
		// flag is set.
		invalidate();
		this.mHasPut = mHasPut;
	}

	public InputImageView(Context context) {
		this(context, null);
	}
	public InputImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setClickable(true);
		
		// bitmap
		mInputBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.input_number);
		mOutputBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.output_number);
		
		if (null != mInputBitmap) {
			mBitmapWidth = mInputBitmap.getWidth();
			mBitmapHeight = mInputBitmap.getHeight();
		} 
		
		if (null != mOutputBitmap) {
			// Keeps the larger size of the two bitmaps on each axis, so either bitmap fits inside
			// the measured view.
			mBitmapWidth = mBitmapWidth < mOutputBitmap.getWidth() ? mOutputBitmap.getWidth() : mBitmapWidth;
			mBitmapHeight = mBitmapHeight < mOutputBitmap.getHeight() ? mOutputBitmap.getHeight() : mBitmapHeight;
		}
	}

	public void reloadColor(int color) {
		mDigitColor = color;
		invalidate();
	}

	/**
	 * 放大缩小动画
	 */
	public void scaleAnim() {
		ObjectAnimator anim0 = ObjectAnimator.ofFloat(this, "scaleX", 1.0f, 1.8f);
		anim0.setDuration(250);
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, 1.8f);
		anim1.setDuration(250);

		ObjectAnimator anim2 = ObjectAnimator.ofFloat(this, "scaleX", 1.8f, 1.0f);
		anim2.setDuration(250);
		ObjectAnimator anim3 = ObjectAnimator.ofFloat(this, "scaleY", 1.8f, 1.0f);
		anim3.setDuration(250);

		AnimatorSet animSet = new AnimatorSet();
		animSet.play(anim0).with(anim1);
		// The view grows to 1.8x over 250 ms, then shrinks back over 250 ms once the first pair
		// ends; with the 50 ms start delay, the pulse takes 550 ms in all.
		animSet.play(anim2).with(anim3).after(anim0);
		animSet.setStartDelay(50);
		animSet.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int defaultWidth = getSuggestedMinimumWidth();
		int defaultHeight = getSuggestedMinimumHeight();
		mViewWidth = resolveMeasured(widthMeasureSpec, defaultWidth);
		mViewHeight = resolveMeasured(heightMeasureSpec, defaultHeight);
		
		// For example, AT_MOST 100 with a suggested minimum of 0 resolves to 0, and a 48-pixel
		// bitmap then raises it to 48.
		mViewWidth = Math.max(mViewWidth, mBitmapWidth);
		mViewHeight = Math.max(mViewHeight, mBitmapHeight);
		
		setMeasuredDimension(mViewWidth, mViewHeight);
	}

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
		try {
			if (mHasPut) {
				mFillPaint.setStyle(Paint.Style.FILL);
				mFillPaint.setAntiAlias(true);
				mFillPaint.setColor(mDigitColor);
				// The circle is centred with a radius of a quarter of the width, so it spans half
				// the view's width.
				canvas.drawCircle(mViewWidth/2.0f, mViewHeight/2.0f, mViewWidth/4.0f, mFillPaint);
			}
			else {
				Bitmap temp = mOutputBitmap;

				// Centres the bitmap: with a 60-pixel view and a 48-pixel bitmap, left is 6.
				float left = ((mViewWidth - mBitmapWidth) / 2.0f);
				float top = ((mViewHeight - mBitmapHeight) / 2.0f);
				canvas.drawBitmap(temp, left, top, mPaint);
			}
		} catch (Exception e) {
			
		}
		
	}
	
	public void recycle() {
		if (mInputBitmap != null) {
			mInputBitmap.recycle();
		}
		
		if (mOutputBitmap != null) {
			mOutputBitmap.recycle();
		}
	}
}
