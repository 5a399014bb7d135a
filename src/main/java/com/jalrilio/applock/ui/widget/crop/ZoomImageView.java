/*
 * Shows a bitmap behind a fixed crop frame and lets the user pan it with one finger and pinch-zoom
 * it with two. onLayout sizes the frame from a height margin resource and a shared aspect ratio,
 * then shrinks mWidth and mHeight to the frame's size. Touch handling only records deltas, finger
 * spacing and a status, then invalidates. onDraw uses that status to pick initBitmap, zoom or
 * move, which rebuild mMatrix and the stored offset, scale and scaled size; it then dims
 * everything outside the frame and outlines it. setImageBitmap sets the status to INIT, and it
 * stays INIT, so every draw refits the image until a touch changes the status.
 */
package com.jalrilio.applock.ui.widget.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.jalrilio.applock.R;
import com.jalrilio.applock.ui.GlobalSize;

/**
 * Bitmap zoom using matrix
 */
public class ZoomImageView extends View {
    private static final String TAG = "ZoomImageView";
    /**
     * These values choose which onDraw step rebuilds the matrix; ZOOM_OUT is set when the fingers
     * spread apart (the image grows), and ZOOM_IN when they close.
     */
    public static final int STATUS_INIT = 1;
    public static final int STATUS_ZOOM_OUT = 2;
    public static final int STATUS_ZOOM_IN = 3;
    public static final int STATUS_MOVE = 4;

    /**
     * Half of each margin is the frame's offset from the view's left and top edges; the integer
     * halving drops an odd pixel.
     */
    public int mWidthMargin;
    public int mHeightMargin;
    /**
     * View-space position of the scaled bitmap's top-left corner, kept in step with mMatrix by
     * each draw step.
     */
    public float mTotalTranslateX;
    public float mTotalTranslateY;
    /**
     * Bitmap-to-view scale applied in mMatrix; mCurrentBitmapWidth and mCurrentBitmapHeight are
     * the bitmap size times this ratio as of the last draw.
     */
    public float mTotalRatio;
    public float mCurrentBitmapWidth;
    public float mCurrentBitmapHeight;

    /**
     * Holds the whole view size until onLayout subtracts the margins, and the crop frame's width
     * and height after that.
     */
    private int mWidth;
    private int mHeight;

    /**
     * Factor from the last accepted pinch step, which zoom uses to keep the pinch center in place.
     */
    private float mScaledRatio;
    // 图片初始化时的缩放比例
    private float mInitRatio;
	
    private final Paint mOutlinePaint = new Paint();
    private final Paint mFocusPaint = new Paint();
    private Bitmap mBitmap;
    public Matrix mMatrix = new Matrix();
    /**
     * Stays zero until setImageBitmap, so onDraw takes its default branch before then.
     */
    private int mStatus;
    /**
     * onLayout gives both rectangles the frame bounds; only the path built from mCropRect is drawn
     * here.
     */
    public RectF mDrawRect = new RectF();
    public RectF mCropRect = new RectF();

    /**
     * -1 means no single-finger drag is in progress, so the first move event seeds the last
     * position and yields a zero delta.
     */
    private float mLastXMove = -1;
    private float mLastYMove = -1;
    private float mMovedDistanceX;
    private float mMovedDistanceY;

    // 两指的中心点坐标
    private float mCenterPointX;
    private float mCenterPointY;
    /**
     * The frame outline, which is clipped out of the dimming fill and then stroked white.
     */
    private Path mDrawPath = new Path();
    /**
     * Finger spacing at the last accepted pinch step; each new step ratio is measured against it.
     */
    private double mLastFingerDis;
    private GlobalSize mGlobalSize = GlobalSize.getInstance();


    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Semi-transparent black used to darken the area outside the frame.
        mFocusPaint.setARGB(125, 0, 0, 0);
        mOutlinePaint.setColor(Color.WHITE);
        mOutlinePaint.setStrokeWidth(5);
        mOutlinePaint.setStyle(Style.STROKE);
        mOutlinePaint.setAntiAlias(true);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mStatus = STATUS_INIT;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            mHeight = getHeight();
            mWidth = getWidth();
            mHeightMargin = getResources().getDimensionPixelSize(R.dimen.crop_image_height_margin);
            // The frame keeps height / width equal to sRatio: its height is the view height minus
            // the margin, its width is that height divided by the ratio, and the rest of the width
            // becomes the side margin. Example: a 1080x1920 view with a 200 px margin and ratio 2
            // gives an 860x1720 frame and a 220 px side margin.
            int height = (int) ((mHeight - mHeightMargin) / mGlobalSize.sRatio);
            mWidthMargin = getWidth() - height;
            mCropRect.left = mWidthMargin / 2;
            mCropRect.top = mHeightMargin / 2;
            mCropRect.right = mWidth - mCropRect.left;
            mCropRect.bottom = mHeight - mCropRect.top;
            mDrawPath.reset();
            mDrawPath.addRect(mCropRect, Direction.CW);
            mDrawRect.left = mWidthMargin / 2;
            mDrawRect.top = mHeightMargin / 2;
            mDrawRect.right = mWidth - mDrawRect.left;
            mDrawRect.bottom = mHeight - mDrawRect.top;
            // From here on mWidth and mHeight mean the frame size, which every bound check and fit
            // below relies on.
            mHeight -= mHeightMargin;
            mWidth -= mWidthMargin;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Records the starting spacing when the second finger lands, so the first pinch
                // move has a base to compare against.
                if (event.getPointerCount() == 2) {
                    //两点触碰时，两点间最后一刻的间距
					mLastFingerDis = distanceBetweenFingers(event);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() == 1) {
					float xMove = event.getX();
					float yMove = event.getY();
					// First move after a reset: seeding the last position makes the delta zero
					// instead of a jump from a stale point.
					if (mLastXMove == -1 && mLastYMove == -1) {
                        mLastXMove = xMove;
                        mLastYMove = yMove;
                    }
                    mStatus = STATUS_MOVE;
                    mMovedDistanceX = xMove - mLastXMove;
                    mMovedDistanceY = yMove - mLastYMove;
                    // 进行边界检查，不允许将图片拖出边界
                    //左边边界
					if (mTotalTranslateX + mMovedDistanceX > mWidthMargin / 2) {
						Log.d(TAG,"mTotalTranslateX" + mTotalTranslateX);
						mMovedDistanceX = 0;
						//右边边界
					} else if (mWidth + mWidthMargin/2 - (mTotalTranslateX + mMovedDistanceX) > mCurrentBitmapWidth) {
						mMovedDistanceX = 0;
                    }
                    //上边边界
                    if (mTotalTranslateY + mMovedDistanceY > mHeightMargin / 2) {
                    	Log.d(TAG,"mTotalTranslateY1" + mTotalTranslateY);
                        mMovedDistanceY = 0;
                    	//下边边界
					} else if (mHeight + mHeightMargin/2 - (mTotalTranslateY + mMovedDistanceY) > mCurrentBitmapHeight) {
						mMovedDistanceY = 0;
                        Log.d(TAG, "mTotalTranslateY2" + mTotalTranslateY);
					}
					// move in onDraw applies the delta; the last position still advances when the
					// delta was zeroed.
					invalidate();
					mLastXMove = xMove;
					mLastYMove = yMove;
				} else if (event.getPointerCount() == 2) {
					// 有两个手指按在屏幕上移动时，为缩放状态
					centerPointBetweenFingers(event);
					double fingerDis = distanceBetweenFingers(event);
					if (fingerDis > mLastFingerDis) {
						mStatus = STATUS_ZOOM_OUT;
					} else {
						mStatus = STATUS_ZOOM_IN;
					}
					// 进行缩放倍数检查，最大只允许缩放初始化倍数的2倍，最小为初始化倍数的一半
					if ((mStatus == STATUS_ZOOM_OUT && (mCurrentBitmapWidth < mWidth || mCurrentBitmapHeight < mHeight))
							|| (mStatus == STATUS_ZOOM_OUT && mTotalRatio < 2 * mInitRatio)
							|| (mStatus == STATUS_ZOOM_IN && mTotalRatio > mInitRatio / 2)) {
						// Example: fingers spreading from 200 to 300 px give a step of 1.5, taking
						// a total ratio of 0.5 to 0.75.
						mScaledRatio = (float) (fingerDis / mLastFingerDis);
						mTotalRatio = mTotalRatio * mScaledRatio;
						if (mCurrentBitmapWidth < mWidth || mCurrentBitmapHeight < mHeight) {
							if (mCurrentBitmapWidth > mWidth && mCurrentBitmapHeight > mHeight) {
								mTotalRatio = mTotalRatio * Math.max(mWidth / mCurrentBitmapWidth, mWidth / mCurrentBitmapWidth);
							}
						} else if (mStatus == STATUS_ZOOM_OUT && mTotalRatio > 2 * mInitRatio) {
							mTotalRatio = 2 * mInitRatio;
						} else if (mStatus == STATUS_ZOOM_IN && mTotalRatio < mInitRatio / 2) {
							mTotalRatio = mInitRatio / 2;
						}
						invalidate();
						mLastFingerDis = fingerDis;
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The pointer count still includes the finger being lifted, so 2 means one finger
				// remains; resetting the last position keeps that finger's next move from jumping.
				if (event.getPointerCount() == 2) {
					mLastXMove = -1;
					mLastYMove = -1;
				}
				break;
			case MotionEvent.ACTION_UP:
				mLastXMove = -1;
				mLastYMove = -1;
				break;
		}
        return true;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (mStatus) {
            // No break: after initBitmap sets mMatrix, control falls into default, which draws the
            // bitmap again with the same matrix. Default also handles status 0 before any bitmap
            // is set.
            case STATUS_INIT:
                initBitmap(canvas);
            default:
                if (mBitmap != null) {
                    canvas.drawBitmap(mBitmap, mMatrix, null);
                }
                break;
            case STATUS_ZOOM_OUT:
            case STATUS_ZOOM_IN:
                zoom(canvas);
                break;
            case STATUS_MOVE:
                move(canvas);
                break;
        }
        // The frame is clipped out so the translucent fill darkens only its surroundings;
        // restoring before stroking keeps the outline from being clipped away.
        canvas.save();
        try {
            canvas.clipPath(mDrawPath, Region.Op.DIFFERENCE);
        } catch (Exception e) {
            // Ignore clip failures; the overlay is still drawn.
        }
        canvas.drawRect(0, 0, getWidth(), getHeight(), mFocusPaint);
        canvas.restore();
        canvas.drawPath(mDrawPath, mOutlinePaint);
	}
    /**
     * 对图片进行缩放处理
     *
     * @param canvas
     */
    private void zoom(Canvas canvas) {
        if (mBitmap != null) {
            // The matrix is rebuilt from the totals, with the scale first so that the translation
            // is in view pixels.
            mMatrix.reset();
            mMatrix.postScale(mTotalRatio, mTotalRatio);
            float scaledWidth = mBitmap.getWidth() * mTotalRatio;
            float scaledHeight = mBitmap.getHeight() * mTotalRatio;
            float translateX = 0f;
            float translateY = 0f;

            // Uses the width from the previous draw: while the image was narrower than the frame,
            // it is centered horizontally in the frame.
            if (mCurrentBitmapWidth < mWidth) {
                translateX = (mWidth - scaledWidth) / 2f + mWidthMargin / 2f;
                Log.d(TAG, "translateX1" + " " + translateX);
            } else {
                // Scales the offset about the pinch center so the image point under it stays put.
                // With an offset of 100, a center of 300 and a step of 1.5, the new offset is 150
                // - 150 = 0, and the image point 200 px in ends at 0 + 200 * 1.5 = 300.
                translateX = mTotalTranslateX * mScaledRatio + mCenterPointX * (1 - mScaledRatio);
                // 进行边界检查，保证图片缩放后在水平方向上不会偏移出屏幕
                if (translateX > mWidthMargin / 2f) {
                    translateX = mWidthMargin / 2f;
                } else if (mWidth + mWidthMargin / 2f - translateX > scaledWidth) {
                    translateX = mWidth + mWidthMargin / 2f - scaledWidth;
                }
            }
            if (mCurrentBitmapHeight < mHeight) {
                translateY = (mHeight - scaledHeight) / 2f + mHeightMargin/2;
            } else {
                translateY = mTotalTranslateY * mScaledRatio + mCenterPointY * (1 - mScaledRatio);
                // 进行边界检查，保证图片缩放后在垂直方向上不会偏移出屏幕
                if (translateY > mHeightMargin/2) {
                    translateY = mHeightMargin/2;
                } else if (mHeight + mHeightMargin/2 - translateY > scaledHeight) {
                    translateY = mHeight + mHeightMargin/2 - scaledHeight;
                }
            }
            mMatrix.postTranslate(translateX, translateY);
            // The saved totals feed the next move, the next zoom and the touch bound checks.
            mTotalTranslateX = translateX;
            mTotalTranslateY = translateY;
            mCurrentBitmapWidth = scaledWidth;
            mCurrentBitmapHeight = scaledHeight;
            if (mBitmap != null && !mBitmap.isRecycled()) {
                canvas.drawBitmap(mBitmap, mMatrix, null);
            }
        }
    }

    /**
     * 对图片进行移动处理
     * 
     * @param canvas
     */
    private void move(Canvas canvas) {
        mMatrix.reset();
        // 根据手指移动的距离计算出总偏移值
        float translateX = mTotalTranslateX + mMovedDistanceX;
        float translateY = mTotalTranslateY + mMovedDistanceY;
        // 先按照已有的缩放比例对图片进行缩放
        mMatrix.postScale(mTotalRatio, mTotalRatio);
        // 再根据移动距离进行偏移
        mMatrix.postTranslate(translateX, translateY);
        mTotalTranslateX = translateX;
        mTotalTranslateY = translateY;
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, mMatrix, null);
        }
    }

    /**
     * 对图片进行初始化操作，包括让图片居中，以及当图片大于裁剪区域宽高时对图片进行压缩。
     * 
     * @param canvas
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private void initBitmap(Canvas canvas) {
        if (mBitmap != null) {
            mMatrix.reset();
            int bitmapWidth = mBitmap.getWidth();
            int bitmapHeight = mBitmap.getHeight();
            // A bitmap that fits the frame in both directions is centered at scale 1.
            if (bitmapWidth <= mWidth && bitmapHeight <= mHeight) {
                float translateX = (mWidth - bitmapWidth) / 2f;
                float translateY = (mHeight - bitmapHeight) / 2f;
                mTotalTranslateX = translateX + mWidthMargin / 2;
                mTotalTranslateY = translateY + mHeightMargin / 2;
                mMatrix.postTranslate(mTotalTranslateX, mTotalTranslateY);
                mInitRatio = 1f;
                mTotalRatio = mInitRatio;
                mCurrentBitmapWidth = bitmapWidth;
                mCurrentBitmapHeight = bitmapHeight;
            } else {
                // Otherwise the side that overflows the frame by more pixels is fitted exactly and
                // the other side is centered. Example: a 1200x1000 bitmap in a 600x800 frame
                // overflows by 600 vs 200, so ratio 0.5 gives 600x500, placed 150 px plus half the
                // height margin from the top.
                if (bitmapWidth - mWidth > bitmapHeight - mHeight) {
                    mInitRatio = mWidth / (bitmapWidth * 1.0f);
                    mMatrix.postScale(mInitRatio, mInitRatio);
                    float translateY = (mHeight - (bitmapHeight * mInitRatio)) / 2f + mHeightMargin / 2;
                    float translateX = mWidthMargin / 2;
                    mMatrix.postTranslate(translateX, translateY);
                    mTotalTranslateY = translateY;
                    mTotalTranslateX = translateX;
                    mTotalRatio = mInitRatio;
                } else {
                    mInitRatio = mHeight / (bitmapHeight * 1.0f);
                    mMatrix.postScale(mInitRatio, mInitRatio);
                    float translateX = (mWidth - (bitmapWidth * mInitRatio)) / 2f + mWidthMargin / 2;
                    float translateY = mHeightMargin / 2;
                    mMatrix.postTranslate(translateX, translateY);
                    mTotalTranslateX = translateX;
                    mTotalTranslateY = translateY;
                    mTotalRatio = mInitRatio;
                }
                mCurrentBitmapWidth = bitmapWidth * mInitRatio;
                mCurrentBitmapHeight = bitmapHeight * mInitRatio;
            }
            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, mMatrix, null);
            }
        }
    }

    /**
     * 计算两个手指之间的距离。
     * 
     * @param event
     * @return 两个手指之间的距离
     */
    private double distanceBetweenFingers(MotionEvent event) {
        // Reads pointer indices 0 and 1, so the event must hold at least two pointers.
        float disX = Math.abs(event.getX(0) - event.getX(1));
        float disY = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(disX * disX + disY * disY);
    }

    /**
     * 计算两个手指之间中心点的坐标。
     * 
     * @param event
     */
    private void centerPointBetweenFingers(MotionEvent event) {
		float xPoint0 = event.getX(0);
		float yPoint0 = event.getY(0);
		float xPoint1 = event.getX(1);
        float yPoint1 = event.getY(1);
        // The midpoint is stored for zoom, which scales around it.
        mCenterPointX = (xPoint0 + xPoint1) / 2;
		mCenterPointY = (yPoint0 + yPoint1) / 2;
	}
}
