/*
 * Shows nine picture tiles in a grid, each picture clipped to a selectable shape path, and reports
 * which tile the user taps. setMyShapeView loads the nine source pictures into mPMap, from a
 * stored file or a default resource. It then builds the shaped copies in mMaskPMap through
 * reMakeFinalBitmap and makeFinalBitmap. onDraw scales each shaped bitmap into its grid cell with
 * a matrix. A touch down hit-tests the cell corners in mLPoint, and the matching touch up passes
 * that tile's digit string to the listener. Failed rebuilds are retried through mHandler, limited
 * by a static counter that all instances share.
 */
package com.jalrilio.applock.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.jalrilio.applock.AppConfig;
import com.jalrilio.applock.R;
import com.jalrilio.applock.cache.BitmapCacheManager;
import com.jalrilio.applock.manager.PreferenceManagers;
import com.jalrilio.applock.util.ComUtils;
import com.jalrilio.applock.util.ShapePathUtil;

import java.io.File;
import java.util.HashMap;

public class LockStylePPictureShapeView extends View {
	@SuppressWarnings("unused")
	private static final String TAG = LockStylePPictureShapeView.class.getSimpleName();
	/**
	 * Listener for the event that the user has entered the stored digit.
	 */
	public interface OnLDigitListener {
		/**
		 * Called when a {@link OnLDigitListener} was added to this
		 * {@link LockStylePPictureShapeView} and the user has entered the
		 * stored digit.
		 * 
		 * @param digit
		 *            the digit the user entered
		 */
		void onLDigitDetected(String digit);
	}

	/**
	 * remake bitmap again after an exception
	 */
	private final static int REMAKE_AFTER_EXCEPTION = 1;

	/**
	 * Retry limit for the delayed rebuilds scheduled after an exception. The static counter is
	 * shared by every instance of this view and is reset to 0 after a full successful rebuild.
	 */
	private final static int EXCEPTION_MAX_TIMES = 10;
	private static int mExceptionTimes = 0;

	/**
	 * The listener for the stored digit event.
	 */
	private OnLDigitListener mOnDigitListener;
	private Matrix mMatrix = new Matrix();
	/**
	 * Holds -1 when no tile is hit; otherwise the tile number 1 to 9, so mDigits[mHitNumber - 1]
	 * is its digit.
	 */
	private int mHitNumber = -1;
	/**
	 * Filled with "1" to "9" only by setDigitNumber, which setMyShapeView calls. These strings are
	 * the keys drawCircle uses for mMaskPMap, and the listener receives them.
	 */
	private String[] mDigits = new String[9];
	private boolean mInputEnabled = true;
	/**
	 * Hit rectangle factor for checking screen collision of view
	 */
	private float mHitFactor = 0.6f;
	/**
	 * Applied only in the onDraw matrix, so changing it never needs the shaped bitmaps rebuilt.
	 */
	private float mScale = 1f;
	private boolean mShowBorder = false;
	private boolean mShowShadow = false;
	private boolean mEnableHapticFeedback = false;
	private float mDensity;
	private Context mContext;
	private float mStrokeWidth = 15f;
	/**
	 * Both maps use the keys "1" to "9". mPMap holds the source pictures, and mMaskPMap holds the
	 * shaped results sized borderWidth by borderHeight.
	 */
	private HashMap<String, Bitmap> mPMap = new HashMap<String, Bitmap>();
	private HashMap<String, Bitmap> mMaskPMap = new HashMap<String, Bitmap>();
	private int mColor, mBorderAlph;
	/**
	 * Used only below API 19, where default resources are decoded as ARGB_4444.
	 */
	BitmapFactory.Options opts;
	/**
	 * Mask bitmaps use ARGB_4444 when density is above 2 and ARGB_8888 otherwise.
	 */
	private Bitmap.Config mConfig;

	private int borderWidth, borderHeight;

	private float mSquareWidth, mSquareHeight;

	private int mViewWidth, mViewHeight;
	private GlobalSize mGlobalSize;

	private Path mShapePath;
	private Paint mPaint, mBorderPaint;
	private PaintFlagsDrawFilter mPaintFlagsDrawFilter;
	private Point[] mLPoint = new Point[9];
	/**
	 * makeFinalBitmap clears this on entry and sets it after a tile is stored, so it reflects only
	 * the most recent tile built. onDraw draws nothing while it is false.
	 */
	private boolean mIsPrepare;
	private ShapePathUtil mShapePathUtil;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the view.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REMAKE_AFTER_EXCEPTION:
				reMakeFinalBitmap();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	public LockStylePPictureShapeView(Context context) {
		this(context, null);
	}

	@SuppressWarnings("deprecation")
	public LockStylePPictureShapeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context.getApplicationContext();
		mGlobalSize = GlobalSize.getInstance();
		mEnableHapticFeedback = new PreferenceManagers(mContext)
				.getBooleanPref("VIBRATE_FEEDBACK", false);
		mDensity = context.getApplicationContext().getResources()
				.getDisplayMetrics().density;
		setClickable(true);
		mColor = Color.WHITE;
		// Worked sizes for sLoveSquaredSize = 100: the bitmaps and path are 150 px, each cell is
		// 60 px, and the view is 330 by 300 (330 by 330 once measured).
		borderWidth = (int) (1.5f * mGlobalSize.sLoveSquaredSize);
		borderHeight = borderWidth;
		mStrokeWidth = 5 * mGlobalSize.sDensity;
		mSquareWidth = mGlobalSize.sLoveSquaredSize * 3 / 5;
		mSquareHeight = mSquareWidth;
		mViewWidth = (int) (mSquareWidth * 5.5f);
		mViewHeight = (int) (mSquareHeight * 5f);
		// Cell corners are computed once from these fixed sizes. Hit testing and drawing both read
		// them, so they must stay in step with mViewWidth and mViewHeight.
		for (int i = 1; i < 10; i++) {
			mLPoint[i - 1] = ComUtils.pPicturePoint(i, mViewWidth, mViewHeight,
					(int) mSquareWidth, (int) mSquareHeight);
		}
		mShowShadow = false;

		mShapePath = new Path();
		mPaint = new Paint();

		mBorderPaint = new Paint();
		mBorderPaint.setAntiAlias(true);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeJoin(Paint.Join.ROUND);

		// DST_OVER puts the stroke under pixels already drawn. Only the part of the border over
		// transparent areas shows, and the picture stays on top.
		mBorderPaint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.DST_OVER));

		mBorderPaint.setStrokeWidth(mStrokeWidth);

		mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
		mConfig = mGlobalSize.sDensity > 2f ? Bitmap.Config.ARGB_4444
				: Bitmap.Config.ARGB_8888;
		mShapePathUtil = new ShapePathUtil();
	}

	/**
	 * set my shape lock number view
	 * 
	 * @param unLockStyle
	 * @param shapeIndex
	 * @param showDigit
	 * @param showShadow
	 * @param showBoeder
	 * @param color
	 * @param borderAlph
	 * @param scale
	 */
	public void setMyShapeView(int unLockStyle, int shapeIndex,
			boolean showDigit, boolean showShadow, boolean showBoeder,
			int color, int borderAlph, float scale) {
		// The border paint is set before the masks are built because makeFinalBitmap strokes with
		// it. The sources and the path must also exist before reMakeFinalBitmap runs.
		mShowBorder = showBoeder;
		mShowShadow = showShadow;
		mColor = color;
		mBorderAlph = borderAlph;
		mScale = scale;

		setBorderPaint();
		setDigitNumber();
		loadNumberBitmap();
		setShapePath(shapeIndex);
		reMakeFinalBitmap();
	}

	/**
	 * Rebuilds all nine masks from the pictures already held in mPMap; no files are read again.
	 */
	public void changeShape(int shapeIndex) {
		setShapePath(shapeIndex);

		reMakeFinalBitmap();
	}

	public void setBorderAlph(int borderAlph) {
		mBorderAlph = borderAlph;
		setBorderPaint();

		reMakeFinalBitmap();
	}

	public void showBorder(boolean isBorderShow) {
		mShowBorder = isBorderShow;
		reMakeFinalBitmap();
	}

	public void showShadow(boolean showShadow) {
		mShowShadow = showShadow;
		reMakeFinalBitmap();
	}

	public void changeBorderColor(int color) {
		mColor = color;
		setBorderPaint();
		reMakeFinalBitmap();
	}

	public void setScale(float scale) {
		mScale = scale;
		this.invalidate();
	}

	private void setBorderPaint() {
		mBorderPaint.setColor(mColor);
		mBorderPaint.setAlpha(mBorderAlph);
	}

	private void setShapePath(int shapeIndex) {
		// Replaces the path with a new one sized borderWidth by borderHeight, which matches the
		// mask bitmaps so the path maps to them 1:1.
		mShapePath.rewind();
		mShapePath = ShapePathUtil.getPath(getContext(), shapeIndex,
				borderWidth, borderHeight);

	}

	/**
	 * loading num bitmap to memory
	 */
	private void loadNumberBitmap() {
		Bitmap temp = null;
		// For each tile, a stored picture file wins over the default resource. After an
		// OutOfMemoryError the default is tried instead. Any other exception leaves that key
		// unchanged.
		for (int i = 1; i < 10; i++) {
			try {
				String path = ComUtils
						.getPPINPath(mContext, String.valueOf(i));

				File file = new File(path);
				if (file.exists()) {
					temp = BitmapFactory.decodeFile(path);
				} else {

					temp = decodeDefaultBitmap(i);

				}
				mPMap.put(String.valueOf(i), temp);
			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
				try {
					temp = decodeDefaultBitmap(i);
					mPMap.put(String.valueOf(i), temp);
				} catch (Exception e1) {
				} catch (OutOfMemoryError e1) {
				}
			}
		}

	}

	@SuppressWarnings("deprecation")
	private Bitmap decodeDefaultBitmap() {
		Bitmap temp;
		if (Build.VERSION.SDK_INT >= 19) {
			temp = BitmapFactory.decodeResource(getResources(),
					R.drawable.picture_add);
		} else {
			temp = BitmapFactory.decodeResource(getResources(),
					R.drawable.picture_add, opts);
		}
		return temp;
	}

	@SuppressWarnings("deprecation")
	private Bitmap decodeDefaultBitmap(int picture_index) {
		Bitmap temp;
		// The tile number 1 to 9 indexes AppConfig.LOCK_PICTURE_ADD directly.
		if (Build.VERSION.SDK_INT >= 19) {
			temp = BitmapFactory.decodeResource(getResources(),
					AppConfig.LOCK_PICTURE_ADD[picture_index]);
		} else {
			temp = BitmapFactory.decodeResource(getResources(),
					AppConfig.LOCK_PICTURE_ADD[picture_index], opts);
		}
		return temp;
	}

	/**
	 * remake bitmap
	 */
	public void reMakeFinalBitmap() {
		// Each old mask is recycled before its rebuild. An exception schedules another full
		// rebuild in 100 ms while the shared counter is at most 10. An OutOfMemoryError is caught
		// inside makeFinalBitmap and never reaches this catch.
		try {
			for (int i = 1; i < 10; i++) {
				Bitmap temp = mMaskPMap.get(String.valueOf(i));
				if (temp != null && !temp.isRecycled()) {
					temp.recycle();
				}

				makeFinalBitmap(i);
			}
			invalidate();
			mExceptionTimes = 0;
		} catch (Exception e) {
			mExceptionTimes++;
			if (mExceptionTimes <= EXCEPTION_MAX_TIMES) {
				mHandler.sendEmptyMessageDelayed(REMAKE_AFTER_EXCEPTION, 100);
			}
		}

	}

	private void makeFinalBitmap(int number) {

		try {
			mIsPrepare = false;
			int width = borderWidth;
			int height = borderHeight;
			Bitmap mBitmap = mPMap.get(String.valueOf(number));
			// The source is first scaled to the mask size so the CLAMP shader below covers the
			// shape without tiling.
			mBitmap = BitmapCacheManager.zoomImg(mBitmap, width, height);

			Bitmap maskBitmap = Bitmap.createBitmap(width, height, mConfig);
			Canvas canvas2 = new Canvas(maskBitmap);
			canvas2.setDrawFilter(mPaintFlagsDrawFilter);

			// The PathShape's standard size equals the drawable bounds, so the path is drawn
			// unscaled and filled with the picture through the shader.
			ShapeDrawable drawable = new ShapeDrawable(new PathShape(mShapePath,
					width, height));

			Shader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP);
			drawable.getPaint().setShader(shader);
			drawable.setBounds(0, 0, width, height);
			drawable.draw(canvas2);
			if (mShowBorder) {
				canvas2.drawPath(mShapePath, mBorderPaint);
			}
			/* recycle the zoomed source bitmap */
			recycle(mBitmap);
			mMaskPMap.put(String.valueOf(number), maskBitmap);
			// Reached only when every step succeeded; an OutOfMemoryError leaves this false, so
			// onDraw keeps retrying.
			mIsPrepare = true;
		} catch (OutOfMemoryError e) {

		}
	}

	/**
	 * reload number bitmap
	 */
	public void reLoadNumberBitmap(String key) {
		// Acts only when the picture file for key exists. It recycles and replaces that one source
		// and its mask, leaving the other eight tiles untouched.
		Bitmap temp = mPMap.get(key);
		try {
			String path = ComUtils.getPPINPath(mContext, key);
			File file = new File(path);
			if (file.exists()) {
				if (temp != null && !temp.isRecycled()) {
					temp.recycle();
				}
				temp = BitmapFactory.decodeFile(path);
				mPMap.put(key, temp);
				/* remake bitmap */
				Bitmap tempFinal = mMaskPMap.get(key);
				if (tempFinal != null && !tempFinal.isRecycled()) {
					tempFinal.recycle();
				}

				try {
					// The key must be a number; a NumberFormatException lands in this catch and
					// schedules a full rebuild instead.
					makeFinalBitmap(Integer.valueOf(key));
					invalidate();
				} catch (Exception e) {
					mHandler.sendEmptyMessageDelayed(REMAKE_AFTER_EXCEPTION,
							100);
				}
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			try {
				// On out-of-memory the generic picture replaces the source, but no mask is rebuilt
				// here; drawCircle rebuilds it only if the mask is missing or recycled.
				temp = decodeDefaultBitmap();
				mPMap.put(String.valueOf(key), temp);
				invalidate();
			} catch (Exception e1) {
			} catch (OutOfMemoryError e2) {
			}
		}
	}

	/**
	 * Sets the listener to be told when the user has stored a digit.
	 * 
	 * @param onDigitListener
	 *            the listener to be told
	 */
	public void setOnLDigitListener(OnLDigitListener onDigitListener) {
		this.mOnDigitListener = onDigitListener;
	}

	/**
	 * Informs the listener, if there is one, that a digit has been detected.
	 */
	private void notifyDigitDetected() {
		if (mOnDigitListener != null) {
			// Only reached from handleActionUp after mHitNumber was checked, so the index is 0 to
			// 8.
			mOnDigitListener.onLDigitDetected(mDigits[mHitNumber - 1]);
		}
	}

	/**
	 * Clears the currently hit digit.
	 */
	public void resetDigit() {
		mHitNumber = -1;
		invalidate();
	}

	private void setDigitNumber() {
		for (int i = 1; i < 10; i++) {
			mDigits[i - 1] = String.valueOf(i);
		}
	}

	/**
	 * Disables the shape view to prevent further input
	 */
	public void disableInput() {
		mInputEnabled = false;
	}

	/**
	 * Enables the shape view to enable further input
	 * 
	 */
	public void enableInput() {
		mInputEnabled = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored; the height gets an extra half cell below the grid.
		setMeasuredDimension(mViewWidth, (int) (mViewHeight + mSquareHeight
				/ 2.0f));
	}

	/**
	 * Checks if the the event hit a dot with the specified event.
	 */
	private int detectAndAddHit(float x, float y) {
		int hit = checkForNewHit(x, y);
		if (hit != -1) {
			mHitNumber = hit;
			if (mEnableHapticFeedback) {
				performHapticFeedback(
						HapticFeedbackConstants.VIRTUAL_KEY,
						HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
								| HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
			}
			return mHitNumber;
		}
		return -1;
	}

	/**
	 * Helper method to check whether the the event hits a new dot.
	 */
	private int checkForNewHit(float x, float y) {
		// The hit box is a centered square covering mHitFactor of the cell. For a 60 px cell,
		// hitOffset is 36 and rectOffset 12, so x must lie strictly between p.x + 12 and p.x + 48.
		// If boxes overlap, the higher tile number wins.
		float hitOffset = mSquareHeight * mHitFactor;
		float rectOffset = (mSquareHeight - hitOffset) / 2.0f;
		int hit = -1;
		for (int i = 1; i < 10; i++) {
			// Get the current dot
			Point p = mLPoint[i - 1];
			// Check if the event's coordinates are inside the "hit rectangle"
			if (x > p.x + rectOffset && x < p.x + rectOffset + hitOffset
					&& y > p.y + rectOffset && y < p.y + rectOffset + hitOffset) {
				hit = i;
			}
		}
		return hit;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		if (mInputEnabled && isEnabled()) {
			// Only down, up and cancel are handled, so a move never changes the hit tile. When
			// input is disabled, false is returned.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				handleActionDown(event);
				handled = true;
				break;
			case MotionEvent.ACTION_UP:
				handleActionUp(event);
				handled = true;
				break;

			// Cancel the current touch
			case MotionEvent.ACTION_CANCEL: {
				resetDigit();
				handled = true;
			}
				break;
			}
		}
		return handled;
	}

	/**
	 * Detects the digit on event.
	 */
	private void handleActionUp(MotionEvent event) {
		// Reports the tile chosen at touch down, wherever the finger is lifted.
		if (mHitNumber != -1) {
			notifyDigitDetected();
			invalidate();
		}
	}

	/**
	 * Detects the digit on event.
	 */
	private void handleActionDown(MotionEvent event) {
		// Any previous hit is cleared first, and only the hit tile's cell is invalidated.
		resetDigit();
		float eventX = event.getX();
		float eventY = event.getY();
		int hitNumber = detectAndAddHit(eventX, eventY);
		if (hitNumber != -1) {
			float left = mLPoint[hitNumber - 1].x;
			float top = mLPoint[hitNumber - 1].y;
			invalidate((int) left, (int) top, (int) (left + mSquareWidth),
					(int) (top + mSquareHeight));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mIsPrepare) {
			canvas.setDrawFilter(mPaintFlagsDrawFilter);
			mPaint.reset();
			mPaint.setAntiAlias(true);

			// For a 60 px cell, 150 px masks and scale 1, the ratio is 0.4 × 1.1 = 0.44, so each
			// tile draws 66 px wide, slightly larger than its cell.
			float ratioX = mSquareWidth / (borderWidth * 1f) * mScale * 1.1f;
			float ratioY = mSquareHeight / (borderHeight * 1f) * mScale * 1.1f;

			// The pre-translations scale each mask about its own center. With a 150 px mask and a
			// 60 px cell, the translate is -45, so the center at 75 lands at p.x - 45 + 75 = p.x +
			// 30, the middle of the cell.
			int translateWidth = (int) ((mSquareWidth - borderWidth) / 2f);
			int translateHeight = (int) ((mSquareHeight - borderHeight) / 2f);

			for (int i = 1; i < 10; i++) {
				mMatrix.setTranslate(mLPoint[i - 1].x + translateWidth,
						mLPoint[i - 1].y + translateHeight);
				mMatrix.preTranslate(borderWidth / 2, borderHeight / 2);
				mMatrix.preScale(ratioX, ratioY);
				mMatrix.preTranslate(-borderWidth / 2, -borderHeight / 2);
				drawCircle(canvas, mMatrix, mDigits[i - 1], i);
			}
		} else {
			// Polls every 100 ms until makeFinalBitmap reports a tile ready.
			this.postInvalidateDelayed(100);
		}
	}

	private void drawCircle(Canvas canvas, Matrix matrix, String digitNumber,
			int i) {
		try {
			Bitmap mBitmap = mMaskPMap.get(digitNumber);

			// A missing or recycled mask is rebuilt on demand. If that still fails, the tile is
			// skipped for this frame.
			if (mBitmap == null || (mBitmap != null && mBitmap.isRecycled())) {
				makeFinalBitmap(i);
				mBitmap = mMaskPMap.get(digitNumber);

				if (mBitmap == null
						|| (mBitmap != null && mBitmap.isRecycled())) {
					return;
				}
			}
			if (mShowShadow) {
				// The shadow is applied at draw time to the bitmap being drawn, on every frame,
				// and is not stored in mMaskPMap.
				mBitmap = ComUtils.addShadow(mBitmap, mBitmap.getHeight(),
						mBitmap.getWidth(), Color.BLACK, (int) (3 * mDensity),
						1.0f, 3.0f);
			}
			canvas.drawBitmap(mBitmap, matrix, mPaint);
		} catch (Exception e1) {
			// Unlike reMakeFinalBitmap, this path resets the shared counter after the limit is
			// passed, so later draw failures can schedule retries again.
			mExceptionTimes++;
			if (mExceptionTimes <= EXCEPTION_MAX_TIMES) {
				mHandler.sendEmptyMessageDelayed(REMAKE_AFTER_EXCEPTION, 50);
			} else {
				mExceptionTimes = 0;
			}
		}
	}

	private void recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * recycle the bitmaps from mPMap and mMaskPMap
	 */
	public void recycleBitmap() {
		// Recycles and then empties both maps. Until sources are loaded again, no tile can be
		// rebuilt from mPMap.
		try {
			for (int i = 1; i < 10; i++) {
				Bitmap temp = mPMap.get(String.valueOf(i));
				if (temp != null && !temp.isRecycled()) {
					temp.recycle();
				}

				Bitmap maskTemp = mMaskPMap.get(String.valueOf(i));
				if (maskTemp != null && !maskTemp.isRecycled()) {
					maskTemp.recycle();
				}
			}
			mPMap.clear();
			mMaskPMap.clear();
		} catch (Exception e) {
		}
	}

	/**
	 * Writes each of the nine shaped bitmaps to its file in the app data path, compressed as PNG.
	 */
	public void saveBitmap() {
		for (int i = 1; i < 10; i++) {
			ComUtils.saveBitmap(
					ComUtils.getDataFilePath(mContext, "ppin_mask_" + i
							+ ".jpg"), mMaskPMap.get(String.valueOf(i)),
					Bitmap.CompressFormat.PNG);
		}
	}
}
