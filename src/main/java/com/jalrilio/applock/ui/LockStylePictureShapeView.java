/*
 * Draws ten tappable picture buttons for a lock screen, one per digit, each holding a user picture
 * or a bundled fallback cut to a chosen shape. Pictures are loaded into mPMap. makeFinalBitmap
 * then scales each one to borderWidth square, paints it through a BitmapShader inside the shape
 * path, optionally strokes the border and writes the digit, and stores the result in mMaskPMap.
 * onDraw only scales and places those cached bitmaps at the points from initPoint. setMyShapeView
 * has to run first, because it fills the points, pictures, paint and path that drawing and hit
 * testing read. A touch down selects the button under the finger, and the following touch up
 * reports that button's digit to the listener.
 */
package com.jalrilio.applock.ui;

import android.annotation.SuppressLint;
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
import com.jalrilio.applock.sharedpref.AppLockerPreference;
import com.jalrilio.applock.util.ComUtils;
import com.jalrilio.applock.util.ShapePathUtil;

import java.io.File;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class LockStylePictureShapeView extends View  {

    
    /**
     * Limit on delayed retries of reMakeFinalBitmap; once mExceptionTimes goes past it, retrying
     * stops and the counter resets.
     */
    private static final int EXCEPTION_MAX_TIMES = 10;
    static final int STATUS_BAR_HEIGHT = 25;
    
    /**
     * Message code that makes mHandler call reMakeFinalBitmap; it is posted with a delay after a
     * failed rebuild.
     */
    private static final int REMAKE_AFTER_EXCEPTION = 1;

    /**
     * This counter is static, so retries from every instance count towards the same limit. It is
     * cleared after a successful rebuild or once the limit is passed.
     */
    private static int mExceptionTimes = 0;
    
    private final static String TAG = "LockStyleCircleShapeView";
    
    private float mSpaceWidth;
    private float mSpaceHeight;
    
    private int mUnlockStyle;
    
    private int mBorderAlph;

    /**
     * Reused for every button in onDraw; setTranslate restarts it each time, so nothing carries
     * over from one button to the next.
     */
    private final Matrix mMatrix = new Matrix();
    private Paint mPaint = new Paint();
    private Paint mTextPaint = new Paint();
    
    /**
     * -1 means nothing is pressed; otherwise an index 0..9 into mDigits and mLPoint.
     */
    private int mHitNumber = -1; // 当前点击某一按钮

    private String[] mDigits = new String[10]; // 0 - 9 的数字
    private String[] mRandomNums = new String[10]; // 随机
    private boolean mInputEnabled = true;
    /**
     * Share of a square's side that counts as touchable: at 0.80 only the central 80% is active,
     * leaving a 10% margin on each side.
     */
    private float mHitFactor = 0.80f;
    private float mDigitSize = 30.0f;
    private float mScale = 1.0f;
    private boolean mShowDigit = false;  //是否显示数字
    private boolean mShowShadow = false;  //是否显示阴影
    private boolean mShowBorder = false; //是否显示边框
    private OnLDigitListener mOnDigitListener;
    private boolean mEnableHapticFeedback = false; // 触摸时是否需要震动反馈
    
    private float mStrokeWidth = 15;
    /**
     * Cleared at the start of each makeFinalBitmap and set again only when it completes; while it
     * is false, onDraw draws nothing and asks for another draw 100 ms later.
     */
    private boolean mIsPrepare;
    
    /**缓存背景Bitmap数据*/
    private HashMap<String, Bitmap> mPMap = new HashMap<String, Bitmap>();
    /**
     * Finished shaped button bitmaps keyed "0".."9", each borderWidth by borderHeight, built from
     * the mPMap picture with the same key.
     */
    private HashMap<String, Bitmap> mMaskPMap = new HashMap<String, Bitmap>();
    
    /**
     * Each point serves as the top-left corner of its square: hit testing and partial invalidation
     * add offsets and sizes to it.
     */
    private Point[] mLPoint = new Point[10]; // 按钮的坐标点数据
    
    private Context mContext;
    private GlobalSize mGlobalSize;
    private float mDensity;
    private AppLockerPreference mAppLockerPreference;

    /**
     * Side of the off-screen button bitmaps, kept larger than the on-screen square; onDraw shrinks
     * them by mSquareWidth / borderWidth.
     */
    private int borderWidth;
    private int borderHeight;
    
    private float mSquareWidth;
    private float mSquareHeight;
    
    private int mViewWidth;
    public int mViewHeight;
    
    private int mColor;
    
    private Path mShapePath;
    
    private float mTxtBaseY;
    
    /**
     * Used only below SDK 19 to ask for ARGB_4444 pixels when decoding bundled pictures.
     */
    BitmapFactory.Options opts;
    
    private Paint mBorderPaint;
    
    private PaintFlagsDrawFilter mPaintFlagsDrawFilter;
    
    private Bitmap.Config mConfig;
    
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * the view and redoes the full rebuild when a retry message arrives.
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
        };
    };

    public LockStylePictureShapeView(Context context){
        this(context, null);
    }
    
    public LockStylePictureShapeView(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context.getApplicationContext();
        mGlobalSize = GlobalSize.getInstance();
        mDensity = context.getApplicationContext().getResources().getDisplayMetrics().density;
        
        mAppLockerPreference = new AppLockerPreference(context);
        // Read once here; a later change to the vibrate preference is not seen by an existing
        // instance.
        mEnableHapticFeedback = new PreferenceManagers(mContext).getBooleanPref(mContext.getString(R.string.vibrate_feedback_preference), false);

        setClickable(true);
        mDigitSize = mContext.getResources().getDimension(R.dimen.shape_digit_size);
        mStrokeWidth = mGlobalSize.sDensity * 5;
        
        // Worked sizes: with sLoveSquaredSize 100, borderWidth is 150, the on-screen square is
        // about 60, and the view measures about 330 by 360.
        borderWidth = (int)(mGlobalSize.sLoveSquaredSize * 1.5f);
        borderHeight =  borderWidth;
        mSquareWidth = (mGlobalSize.sLoveSquaredSize * 3 / 5);
        mSquareHeight = mSquareWidth;
        
        mViewWidth = (int)(mSquareWidth * 5.5f);
        mViewHeight = (int)(mSquareWidth * 6);
        
        mColor = 0xffffffff;
        
        mShowDigit = false;
        mShowShadow = false;
        
        mShapePath = new Path();

        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setDither(true);
        
        
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(mDigitSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(mColor);
        
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Distance from the vertical centre down to the baseline: half the glyph height (bottom
        // minus the negative ascent) minus the descent. With ascent -28 and bottom 7 it is 35/2 -
        // 7 = 10.5, so drawing at centre + 10.5 centres the digit.
        mTxtBaseY = ((fm.bottom - fm.ascent)/2-fm.bottom);
        
        opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
        
        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeJoin(Paint.Join.ROUND);
        // DST_OVER puts the stroke behind pixels already drawn, so where the shaped picture is
        // opaque it hides the stroke and only the outer half of the border shows.
        mBorderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        mBorderPaint.setStrokeWidth(mStrokeWidth);
        
        // Adds anti-aliasing and bitmap filtering to every paint drawn through a canvas that uses
        // this filter.
        mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
        

        if (mGlobalSize.sDensity > 2 ){
            /**16位，4444占用内存小，但是失真严重，8888比较清晰，内存占用多，其中以8888为标准，内存减半即一个16位，因此这里使用此模式*/
            mConfig = Bitmap.Config.ARGB_4444;
        }else{
            // 32位，包含透明度
            mConfig = Bitmap.Config.ARGB_8888;
        }
    }
    
    /**
     * Setup order matters: the points and the picture file paths depend on mUnlockStyle, and
     * colour, digits, pictures, border paint and path must all be set before reMakeFinalBitmap
     * renders the ten buttons.
     */
    public void setMyShapeView(int unLockStyle, int shapeNumber, boolean showDigit, boolean showShadow, boolean showBoeder, int color, int mBorderAlph, float scale) {
        mUnlockStyle = unLockStyle;
    	mShowDigit = showDigit;
        mShowShadow = showShadow;
        mShowBorder = showBoeder;
        this.mBorderAlph = mBorderAlph;
        mScale = scale;
        initPoint();
        setColor(color);
        setDigitNumber();
        loadNumberBitmap();
        setBorderPaint();
        setShapePath(shapeNumber);
        
        reMakeFinalBitmap();
        
    }
    
    private void initPoint() {
    	// Styles other than 2, 4 and 5 leave mLPoint as it was.
    	switch (mUnlockStyle) {
    	case 2:// 9格图案解锁
    		for (int i = 0; i < 10; i++) {
                mLPoint[i] = ComUtils.dPicturePointOfStyle(i, mViewWidth, mViewHeight, (int) mSquareWidth, (int) mSquareHeight);
            }
    		break;
		case 4:// 9宫格
			 for (int i = 0; i < 10; i++) {
	                mLPoint[i] = ComUtils.calPoint(i, mViewWidth, mViewHeight, (int) mSquareWidth, (int) mSquareHeight);
	            }
			break;
		case 5: // 圆形
			 for (int i = 0; i < 10; i++) {
	                mLPoint[i] = ComUtils.circlePoint(i, mViewWidth, mViewHeight, (int) mSquareWidth, (int) mSquareHeight);
	            }
			break;

		default:
			break;
		}
    }
    
    /**
     * The shape is baked into the cached bitmaps instead of being applied at draw time, so a new
     * path needs a full rebuild.
     */
    public void changeShape(int shapeNumber) {
        setShapePath(shapeNumber);
        
        reMakeFinalBitmap();
    }
    
    public void setBorderAlph(int mBorderAlph) {
        this.mBorderAlph = mBorderAlph;
        setBorderPaint();
        reMakeFinalBitmap();
    }
    
    /**
     * Border, digit and colour are baked into mMaskPMap, so each of these setters ends with a full
     * rebuild.
     */
    public void showBorder(boolean isBorderShow) {
        mShowBorder = isBorderShow;
        
        reMakeFinalBitmap();
    }
    
   public void showDigit(boolean showDigit) {
       mShowDigit = showDigit;
       /**重新生成*/
       reMakeFinalBitmap();
   }
   
   public void showShadow(boolean show){
       mShowShadow = show;
       reMakeFinalBitmap();
   }
   
   public void changeBorderColor(int color) {
       setColor(color);
       reMakeFinalBitmap();
   }
    
    /**
     * No rebuild happens here; the cached buttons keep their old colour until reMakeFinalBitmap
     * runs, as changeBorderColor does.
     */
    public void setColor(int fontColor) {
        mColor = fontColor;
        mTextPaint.setColor(fontColor);
        setBorderPaint();
    }
    
    /**
     * Scale is applied only through onDraw's matrix, so a redraw is enough; 1.0 fills the square
     * exactly.
     */
    public void setScale(float mScale) {
        this.mScale = mScale;
        invalidate();
    }
    
    /**
     * 初始化边框画笔
     */
    private void setBorderPaint() {
        mBorderPaint.setColor(mColor);
        // Overrides the alpha taken from mColor, so the border is always fully opaque.
        mBorderPaint.setAlpha(255);
    }
    
    /**
     * 设置 
     * @param shapeNumber 设置shape形状
     */
    private void setShapePath(int shapeNumber) {
        mShapePath.rewind();
        // The path comes back sized for borderWidth by borderHeight, which matches the PathShape
        // size used in makeFinalBitmap, so no rescaling happens there.
        mShapePath = ShapePathUtil.getPath(getContext(), shapeNumber, borderWidth, borderHeight);
    }


    /**
     * 初始化背景Bitmap
     */
    private void loadNumberBitmap() {
    	// On OutOfMemoryError or any other exception, the bundled picture for that index is
    	// used instead. The outer catch swallows failures of the fallback itself.
    	for (int i = 0; i < 10; i++) {
    		try {
    			try {

    				// Keys are the digit strings "0".."9", which are also the keys of mMaskPMap.
    				Bitmap temp = loadNumberBitmap(String.valueOf(i));
    				mPMap.put(String.valueOf(i),temp);
    			} catch (Exception e) {
    				mPMap.put(String.valueOf(i), decodeDefaultBitmap(i));
    			} catch (OutOfMemoryError e) {
    				Bitmap temp = decodeDefaultBitmap(i);
    				mPMap.put(String.valueOf(i), temp);
    			}
    		} catch (Exception e) {
    		} catch (OutOfMemoryError e) {
    		}
    		
    	}
    }
    
    
    /**
     * Generic placeholder that reLoadNumberBitmap falls back to when a reload fails.
     */
    private Bitmap decodeDefaultBitmap() {
    	Bitmap temp = null;
    	if (Build.VERSION.SDK_INT >= 19) {
    		temp = BitmapFactory.decodeResource(getResources(), R.drawable.picture_add);
    	}else {
    		temp = BitmapFactory.decodeResource(getResources(), R.drawable.picture_add,opts);
    	}
    	return temp;
    }
    
    /**
     * picture_index must lie inside AppConfig.LOCK_PICTURE_ADD; callers pass 0..9.
     */
    private Bitmap decodeDefaultBitmap(int picture_index) {
    	Bitmap temp = null;
    	if (Build.VERSION.SDK_INT >= 19) {
    		temp = BitmapFactory.decodeResource(getResources(), AppConfig.LOCK_PICTURE_ADD[picture_index]);
    	}else {
    		temp = BitmapFactory.decodeResource(getResources(), AppConfig.LOCK_PICTURE_ADD[picture_index],opts);
    	}
    	
    	return temp;
    }
    
    
    /**
     * The picture path depends on the unlock style. For any other style the path stays empty, no
     * such file exists, and the bundled default is used. key must parse as an integer for that
     * fallback.
     */
    private Bitmap loadNumberBitmap(String key) {
		String path = "";
		switch (mUnlockStyle) {
		case 2:
			path = ComUtils.getPNINPath(mContext, key);
			break;
		case 4:
			path = ComUtils.getLNINPath(mContext, key);
			break;
		case 5:
			path = ComUtils.getCNINPath(mContext, key);
			break;

		default:
			break;
		}

		Bitmap temp;
		File file = new File(path);
		if (file.exists()) {
			temp = BitmapFactory.decodeFile(path);
		} else {
			temp = decodeDefaultBitmap(Integer.valueOf(key));
		}

		return temp;
	}
    
    /**
     * @param key 重载某一个Bitmap
     */
    public void reLoadNumberBitmap(String key) {
        // Recycles the old picture and its shaped bitmap, reloads the picture, then rebuilds only
        // that button. If the rebuild throws, a full rebuild is queued for 100 ms later; if
        // loading fails, the generic placeholder is stored.
        Bitmap temp = mPMap.get(key);
         try {
             recycle(temp);
             temp = loadNumberBitmap(key);
             mPMap.put(key,temp);
             
             Bitmap tempFinal = mMaskPMap.get(key);
             recycle(tempFinal);
             
             try {
                 makeFinalBitmap(Integer.valueOf(key));
                 invalidate();
            } catch (Exception e) {
                /**稍后重新生成*/
                mHandler.sendEmptyMessageDelayed(REMAKE_AFTER_EXCEPTION, 100L);    
            }
           
        } catch (Exception e) {
            // After recycle(temp) has run, temp is recycled or null, so a loading failure installs
            // the placeholder.
            if (temp == null || temp.isRecycled()) {
                try {
                    mPMap.put(key, decodeDefaultBitmap());
                    invalidate();
                } catch (Exception e2) {
                } catch (OutOfMemoryError e1) {
                }
            }
        } catch (OutOfMemoryError e) {
        	try {
        		temp = decodeDefaultBitmap();
        		mPMap.put(String.valueOf(key), temp);
        		invalidate();
        	} catch (Exception e2) {
        	} catch (OutOfMemoryError e1) {
        	}
            
        }
    }

    /**
     * set/get listener for detected digit
     */
    public interface OnLDigitListener {
        /**
         * detect digit and return number of digit
         */
        void onLDigitDetected(String digitNumber);

    }

    /**
     * set listener digit
     */
    public void setOnLDigitListener(OnLDigitListener onDigitListener) {
        mOnDigitListener = onDigitListener;
    }

    /**
     * notify digit detected
     */
    private void notifyDigitDetected() {
        if (mOnDigitListener != null) {
            // mHitNumber is checked as not -1 by the only caller, and mDigits[i] is "i", so the
            // listener gets the pressed digit as text.
            mOnDigitListener.onLDigitDetected(mDigits[mHitNumber]);
        }
    }

    /**
     * reset digit
     */
    public void resetDigit() {
        mHitNumber = -1;
        invalidate();
    }
    

    /**
     * Fills mDigits[i] with the string of i, so index and digit always match.
     */
    private void setDigitNumber() {
        for (int i = 0; i < 10; i++) {
            mDigits[i] = String.valueOf(i);
        }
    }

    /**
     * disable input
     */
    public void disableInput() {
        mInputEnabled = false;
    }

    /**
     * enable input
     */
    public void enableInput() {
        mInputEnabled = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints and always asks for the fixed size worked out in the
        // constructor.
        setMeasuredDimension(mViewWidth, mViewHeight);
    }

    private int detectAndAddHit(float x, float y) {
        final int hit = checkForNewHit(x, y);
        if (hit != -1) {
            mHitNumber = hit;
            if (mEnableHapticFeedback) {
                // These flags make the vibration happen even when the view or system haptic
                // setting is off; only the app preference gates it.
                performHapticFeedback(
                        HapticFeedbackConstants.VIRTUAL_KEY,
                        HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                        | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
            return mHitNumber;
        } else {
            return -1;
        }
    }

    /**
     * Example: for a 60-pixel square, validSize is 48 and validOffset is 6, so a button at (100,
     * 200) accepts x in (106, 154) and y in (206, 254), with the bounds excluded. If squares
     * overlap, the highest matching index wins.
     */
    private int checkForNewHit(float x, float y) {
    	float validSize = mSquareHeight * mHitFactor;
    	float validOffset = (mSquareHeight - validSize) / 2;
        int result = -1;
        for (int i = 0; i < 10; i++) {
            final Point mSquareCenter = mLPoint[i];
            if (x > mSquareCenter.x + validOffset
                    && x < mSquareCenter.x + validOffset + validSize && y > mSquareCenter.y + validOffset
                    && y < mSquareCenter.y + validOffset + validSize) {
                result = i;
            }
        }
        return result;
    }

    /**
     * Handles touch down, up and cancel
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch pass on to other views while input is off.
        if (!mInputEnabled || !isEnabled()) {
            return false;
        }
        boolean handled = false;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            handleActionDown(event);
            handled = true;
            break;
        case MotionEvent.ACTION_UP:
            handleActionUp(event);
            handled = true;
            break;
        case MotionEvent.ACTION_CANCEL:
            resetDigit();
            handled = true;
            break;
        // Moves are not handled, so a slide onto another button does not change the selection.
        case MotionEvent.ACTION_MOVE:

        }
        return handled;
    }

    /**
     * Only the down position picks the button; the digit is reported wherever the finger lifts.
     */
    private void handleActionUp(MotionEvent event) {
        if (mHitNumber != -1) {
            notifyDigitDetected();
            invalidate();
        }
    }

    private void handleActionDown(MotionEvent event) {
        resetDigit();
        final float x = event.getX();
        final float y = event.getY();
        final int hitNumber = detectAndAddHit(x, y);
        if (hitNumber != -1) { 
            final float startX = mLPoint[hitNumber].x;
            final float startY = mLPoint[hitNumber].y;
            // Redraws only the pressed square's rectangle.
            invalidate((int) (startX), 
            		(int) (startY), 
                    (int) (startX + mSquareWidth),
                    (int) (startY + mSquareHeight));
        }
    }
   
    @Override
    protected void onDraw(Canvas canvas) {
    	if (mIsPrepare) {
    		canvas.setDrawFilter(mPaintFlagsDrawFilter);
    		mPaint.reset();
    		mPaint.setAntiAlias(true);
    		mPaint.setXfermode(null);
    		
    		// Worked ratio: a 60-pixel square over a 150-pixel bitmap gives 0.4, times mScale.
    		float ratioX = (((mSquareWidth / (borderWidth * 1.0f)) * mScale));
    		float ratioY = (((mSquareHeight / (borderHeight * 1.0f)) * mScale));
    		// With those sizes this is -45, which lines up the bitmap's centre with the square's
    		// centre.
    		int translateX = (int) ((mSquareWidth - borderWidth) / 2);
    		int translateY = (int) ((mSquareHeight - borderHeight) / 2);
    		mSpaceHeight = mSquareWidth /4;
    		for (int i = 0; i < 10; i++) {
                // The pre steps act first on bitmap coordinates: move the centre (75, 75) to the
                // origin, scale, move back, then shift. Scaling therefore happens around the
                // centre, which lands at point + 30, the middle of the 60-pixel square.
                mMatrix.setTranslate(mLPoint[i].x + translateX, mLPoint[i].y + translateY);
                mMatrix.preTranslate(borderWidth / 2, borderHeight / 2);
                mMatrix.preScale(ratioX, ratioY);
                mMatrix.preTranslate(-borderWidth / 2, -borderHeight / 2);
                drawCircle(canvas, mLPoint[i], mDigits[i],i);
    		}
		}else {
			postInvalidateDelayed(100);
		}

    }

    /**
     * Rebuilds a missing or recycled button on demand; if it still cannot be built, that button is
     * skipped for this draw.
     */
    private void drawCircle(Canvas canvas, Point point, String digitNumber, int i) {
        try {
            Bitmap mBitmap = mMaskPMap.get(digitNumber);
            if (mBitmap == null || (null != mBitmap && mBitmap.isRecycled())) {
                makeFinalBitmap(i);
                mBitmap = mMaskPMap.get(digitNumber);
                if (mBitmap == null || (null != mBitmap && mBitmap.isRecycled())){
                    return;
                }
            }
            
            if (mShowShadow) {
                // The shadowed result is used for this draw only and is not stored in mMaskPMap.
                mBitmap = ComUtils.addShadow(mBitmap,mBitmap.getHeight(), mBitmap.getWidth(), Color.BLACK, (int)(3 * mDensity),1f,3f);;
            }
            canvas.drawBitmap(mBitmap, mMatrix, mPaint);
            
        } catch (Exception e) {
        }
    }
    
    /**
     * Each cached button is recycled, then rebuilt. Success resets the shared counter. Failures 1
     * through 10 in a row each queue a retry after 50 ms; the 11th gives up and resets the
     * counter.
     */
    public void reMakeFinalBitmap() {
        try {
            for (int m = 0; m < 10; m++) {
                Bitmap temp = mMaskPMap.get(String.valueOf(m));
                if (null != temp && !temp.isRecycled()){
                    temp.recycle();
                }
                
                makeFinalBitmap(m);
            }
            mExceptionTimes = 0;
            invalidate();
        } catch (Exception e1) {
            /**稍后重试，超过最大次数则放弃*/
            mExceptionTimes ++;
            if(mExceptionTimes <= EXCEPTION_MAX_TIMES){
                mHandler.sendEmptyMessageDelayed(REMAKE_AFTER_EXCEPTION, 50);    
            }else{
                mExceptionTimes = 0;
            }
        }
    }
    
    /**
     * OutOfMemoryError is caught here and leaves mIsPrepare false, so onDraw keeps rescheduling.
     * Other exceptions reach the caller, which retries or ignores them.
     */
    private void makeFinalBitmap(int number) {
        try {
            mIsPrepare = false;
            
            int width = borderWidth;
            int height = borderHeight;
            
            Bitmap mBitmap = mPMap.get(String.valueOf(number));
            mBitmap = BitmapCacheManager.zoomImg(mBitmap, width, height);
            
            Bitmap bmp1 = Bitmap.createBitmap(width, height, mConfig);
            Canvas canvas1 = new Canvas(bmp1); 
            canvas1.setDrawFilter(mPaintFlagsDrawFilter);
            
            ShapeDrawable mShapeDrawable = new ShapeDrawable(new PathShape(mShapePath, width, height));
            // CLAMP repeats the edge pixels if the scaled picture does not cover the whole path.
            Shader bitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mShapeDrawable.getPaint().setShader(bitmapShader);
            mShapeDrawable.setBounds(0, 0, width, height);
            mShapeDrawable.draw(canvas1);
            if (mShowBorder) {
                canvas1.drawPath(mShapePath, mBorderPaint);
            }
            
            if (mShowDigit) {
                // Centres the digit in the bitmap; for a 150 bitmap that is x 75 and baseline 75 +
                // mTxtBaseY.
                float digitWidth = borderWidth / 2;
                float digitHeight = borderWidth / 2;
                canvas1.drawText(mDigits[number], digitWidth, mTxtBaseY + digitHeight, mTextPaint);
            }
            recycle(mBitmap);
            
            mMaskPMap.put(String.valueOf(number),bmp1);
            mIsPrepare = true;
        } catch (OutOfMemoryError e) {
        }

    }
    
    private void recycle(Bitmap bitmap){
        if (null != bitmap && !bitmap.isRecycled()){
            bitmap.recycle();
        }
    }
    
    /**
     * release
     */
    public void recycleBitmap() {
        // Frees every picture and shaped button and empties both maps.
        try {
            for (int m = 0; m < 10; m++) {
                Bitmap temp = mPMap.get(String.valueOf(m));
                if (null != temp && !temp.isRecycled()){
                    temp.recycle();
                }
                Bitmap maskTemp = mMaskPMap.get(String.valueOf(m));
                if (null != maskTemp && !maskTemp.isRecycled()){
                    maskTemp.recycle();
                }
            }
            mPMap.clear();
            mMaskPMap.clear();
        } catch (Exception e) {
        }
    }
    
    /**
     * Writes the ten shaped buttons to data files named by a style prefix plus the index; an
     * unknown style gives an empty prefix.
     */
    public void saveBitmap() {
    	String picturePath = "";
    	switch (mUnlockStyle) {
    	case 2:
    		picturePath = "pnin_mask_";
    		break;
    	case 4:
    		picturePath = "lnin_mask_";
    		break;
    	case 5:
    		picturePath = "cnin_mask_";
    		break;
    	default:
    		break;
    	}
    	
    	for (int i = 0; i < 10; i++) {
    		ComUtils.saveBitmap(ComUtils.getDataFilePath(mContext,picturePath + i + ".jpg"), mMaskPMap.get(String.valueOf(i)), Bitmap.CompressFormat.PNG);
		}
    }
    
}
