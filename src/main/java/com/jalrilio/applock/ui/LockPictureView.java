/*
 * Draws an on-screen keypad of eleven picture keys, ten digit images plus a delete key, and
 * reports which key is pressed. setMyPictureView picks a layout style (2, 4 or 5) and may first
 * read theme settings. init then fills mDigits, loads each key image into mPmap and places keys
 * through ComUtils, and onMeasure sizes the view from one square unit and recomputes the key
 * corners in mLPoint. On ACTION_DOWN the touch is tested against those corners, mHitNumber is set
 * and the listener receives the key's string; ACTION_UP or ACTION_CANCEL clears it. With a random
 * keyboard, drawing and notification both map screen position p to slot p-1, with position 0
 * mapped to slot 9.
 */
package com.jalrilio.applock.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.jalrilio.applock.AppConfig;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.db.SharedDbManager;
import com.jalrilio.applock.db.ThemeDbManager;
import com.jalrilio.applock.manager.PreferenceManagers;
import com.jalrilio.applock.sharedpref.AppLockerPreference;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.util.ComUtils;
import com.jalrilio.applock.util.LogWrapper;
import com.jalrilio.applock.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class LockPictureView extends View {

    /**
     * Chooses the preview rather than the live theme keys in setTheme.
     */
    private boolean isPreview;
    /**
     * Reused for every key in each draw, so drawCircle rebuilds it fully with setTranslate before
     * the pre-operations.
     */
    private final Matrix mCircleMatrix = new Matrix();
    private OnPictureListener mOnDigitListener;
    private OnPicturePressed mOnLDigitPressed;
    private OnPictureFirstDraw mOnLDigitFirstDraw;

    /**
     * Only setClearColor reads this, to tint the delete icon.
     */
    private int mPictureColor = 0xff555555;
    private float mPictureScale = 1.0f;

    /**
     * Multiplies the base square size in onMeasure and caps the bitmap scale in drawCircle.
     */
    private float mViewScale = 1.0f;

    private Paint mPaint = new Paint();

    /**
     * Pressed screen position from 0 to 10, or -1 when nothing is pressed.
     */
    private int mHitNumber = -1;
    /**
     * Pressed-state image for digit keys, built in loadNumberBitmap from the last digit image
     * decoded.
     */
    private Bitmap mDownBitmap;
    private Context mContext;

    private int mUnlockStyle;
    /**
     * Entries 0 to 9 hold digit strings, shuffled when the keyboard is random; entry 10 is
     * "Cancel", which is also the mPmap key of the delete icon.
     */
    private String[] mDigits = new String[11];
    /**
     * Top-left corner of each key's square, one per position 0 to 10; checkForNewHit and
     * drawCircle both offset from it.
     */
    private Point[] mLPoint;
    private String[] mRandomNums = new String[10];
    private BasedSharedPref mBasedPref;
    private boolean mInputEnabled = true;
    /**
     * Fraction of a square's side that counts as touchable, centred in the square.
     */
    private float mHitFactor = 0.8f;
    private boolean mEnableHapticFeedback = false;
    
    private float mDensity;
    
    private boolean isApplyThemeStyle = false;
    private String mThemePath;
    private ThemeDbManager mThemeDbManager;
    /**
     * When false, drawCircle skips the delete key, but position 10 is still hit-tested.
     */
    private boolean mDrawClear = true;
    private ArrayList<String> mPackageNames = new ArrayList<String>();
	private GlobalSize mGlobalSize;
	/**
	 * Key images stored under "0" to "9" (slot numbers) and "Cancel".
	 */
	private HashMap<String, Bitmap> mPmap = new HashMap<String, Bitmap>();

    private static final String TAG = "LockLovePictureView";

    static final int STATUS_BAR_HEIGHT = 25;

    private int mBitmapWidth;
    private int mBitmapHeight;

    /**
     * Side of one key square in pixels, set in onMeasure; width and height are always equal.
     */
    private float mSquareWidth;
    private float mSquareHeight;

    private int mViewWidth;
    private int mViewHeight;
    
    private AppLockerPreference mAppLockerPreference;
    public int mPictureFontColor;
    /**
     * The random keyboard takes effect only while this is true; setDigitNumber reads it per style.
     */
    boolean isShowDigit = true;
    public boolean isPictureShowShadow;
    /**
     * When true and no press listener is set, drawCircle swaps in a pressed image for the hit key.
     */
    private boolean mShowPress;

    public LockPictureView(Context context) {
        this(context, null);
    }

    public LockPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context.getApplicationContext();
        mLPoint = new Point[11];

        mGlobalSize = GlobalSize.getInstance();

        // Read once here, so a later change to the vibration setting is not seen by this instance.
        mEnableHapticFeedback = new PreferenceManagers(mContext)
                .getBooleanPref(mContext.getString(R.string.vibrate_feedback_preference), false);
        setClickable(true);
        
        mBasedPref = BasedSharedPref.getInstance(mContext);
        mAppLockerPreference = new AppLockerPreference(context);
        
        // Used to turn the 3-unit shadow radius into pixels in loadNumberBitmap.
        mDensity = context.getApplicationContext().getResources().getDisplayMetrics().density;
    }

    /**
     * setTheme must run before init, because it may replace mUnlockStyle and sets mThemePath,
     * which loadNumberBitmap builds file paths from.
     */
    public void setMyPictureView(int unLockStyle, float viewScale, float pictureScale, int color, boolean showPress, boolean isPreview) {
        mUnlockStyle = unLockStyle;
        mPictureScale = pictureScale;
        mPictureColor = color;
        mViewScale = viewScale;
        mShowPress = showPress;
        this.isPreview = isPreview;

        setTheme();
        init();
    }

    /**
     * Skips setTheme, so isApplyThemeStyle, mThemePath, mViewScale and mShowPress keep whatever
     * values they had before.
     */
    public void setMyPictureView(int unLockStyle, float pictureScale, int color) {
        mUnlockStyle = unLockStyle;
        mPictureScale = pictureScale;
        mPictureColor = color;
        init();
    }
    
    private void setTheme() {
    	SharedDbManager sharedDbManager = SharedDbManager.getInstace();
    	sharedDbManager.init(LockApplication.getAppContext());
    	// Boolean.valueOf yields true only for the text "true", ignoring case, so a missing value
    	// leaves theming off.
    	isApplyThemeStyle = Boolean.valueOf(sharedDbManager.selectSharedPreferences("IS_APPLY_THEME_STYLE"));
    	
    	if (isApplyThemeStyle) {
            String packageName = null;
            try{
            	int themePosition;
            	if (isPreview) {
            		// Integer.valueOf throws on a missing or non-numeric value; the catch below
            		// then takes the fallback path.
            		themePosition = Integer.valueOf(sharedDbManager.selectSharedPreferences("THEME_PREVIEW_LOCAL_STYLE_POSITION"));
            		mUnlockStyle = Integer.valueOf(sharedDbManager.selectSharedPreferences("THEME_PREVIEW_UNLOCK_STYLE"));
            	} else {
            		themePosition = Integer.valueOf(sharedDbManager.selectSharedPreferences("THEME_LOCAL_STYLE_POSITION"));
            		mUnlockStyle = Integer.valueOf(sharedDbManager.selectSharedPreferences("THEME_UNLOCK_STYLE"));
            	}

    			mThemeDbManager = ThemeDbManager.getInstace();
    			mThemeDbManager.init(LockApplication.getAppContext());
        		mPackageNames = mThemeDbManager.selectAllTheme();
        		// The stored theme position is 1-based: position 1 selects the first package
        		// returned by selectAllTheme.
        		packageName = mPackageNames.get(themePosition - 1);
        		// A context for the theme package gives that package's external pictures
        		// directory; the trailing slash lets file names be appended directly.
        		Context context = mContext.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
    			mThemePath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/";
    			
    			LogWrapper.e(TAG, mThemePath);
            } catch(Exception e) {
            	// Fall back to guessing the theme's picture dir from our own path
            	try {
            		// If the failure came before packageName was set, replace throws on the null
            		// argument, that is swallowed, and mThemePath stays this app's own pictures
            		// directory.
            		mThemePath = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/";
        			mThemePath = mThemePath.replace(mContext.getPackageName(), packageName);
            	} catch(Exception e2) {
            		
            	}
            	
            }
    	}
    }

    private void init() {
 
        // Before the first measure pass mViewWidth, mViewHeight and the square sizes are still
        // zero, so onMeasure repeats this placement with real sizes. Any other style leaves
        // mLPoint entries null.
        switch (mUnlockStyle) {
            case 4: {
                for (int i = 0; i <= 10; i++) {
                    mLPoint[i] = ComUtils.calPoint(i, mViewWidth, mViewHeight, (int) mSquareWidth,
                            (int) mSquareHeight);
                }
            }
            break;
            case 2: {
                for (int i = 0; i <= 10; i++) {
                    mLPoint[i] = ComUtils.dPicturePointOfStyle(i, mViewWidth, mViewHeight, (int) mSquareWidth,
                            (int) mSquareHeight);
                }
            }
            break;

            case 5: {
                for (int i = 0; i <= 10; i++) {
                    mLPoint[i] = ComUtils.circlePoint(i, mViewWidth, mViewHeight, (int) mSquareWidth,
                            (int) mSquareHeight);
                }
            }
            break;
            default:
                break;
        }

        // setDigitNumber must precede loadNumberBitmap, whose paths use mDigits. setClearColor
        // must precede the icon copy below, whose tint comes from mPaint's filter.
        setClearColor();
        setDigitNumber();
        loadNumberBitmap();

        try {
            // Drawing the icon into an ARGB_4444 copy through the filtered mPaint bakes the tint
            // into the bitmap. onDraw resets mPaint every frame, so the filter would not apply
            // there. The source bitmap is recycled once copied.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.grid_delete);
            Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap2);
            canvas.drawBitmap(bitmap, 0, 0, mPaint);
            
            bitmap.recycle();
            
            mPmap.put("Cancel", bitmap2);
		} catch (Exception e) {
			
		} catch (OutOfMemoryError e) {
			// On memory exhaustion the plain clear drawable is stored instead, without the tint.
			try {
        		mPmap.put("Cancel", BitmapFactory.decodeResource(getResources(), R.drawable.clear));
			} catch (OutOfMemoryError e2) {
			}
		}

        invalidate();
    }

    public void setClearColor() {
        // Scales each channel so the base color maps to mPictureColor
        int NORMAL_BASE_COLOR = 0xfff0f0f0;
        float matrix[] = new float[20];
        matrix[0] = (float) Color.red(mPictureColor) / Color.red(NORMAL_BASE_COLOR);
        matrix[6] = (float) Color.green(mPictureColor) / Color.green(NORMAL_BASE_COLOR);
        matrix[12] = (float) Color.blue(mPictureColor) / Color.blue(NORMAL_BASE_COLOR);
        matrix[18] = (float) Color.alpha(mPictureColor) / Color.alpha(NORMAL_BASE_COLOR);
        ColorMatrixColorFilter mLightFilter = new ColorMatrixColorFilter(matrix);
        mPaint.setColorFilter(mLightFilter);
    }

    /**
     * For each slot, a themed or app-stored mask image is tried first, then a plain image, then
     * the bundled AppConfig.LOCK_PICTURE_ADD resource. Shadow and font-color settings are read per
     * style beforehand.
     */
    private void loadNumberBitmap() {
    	Bitmap temp = null, tempDown = null;
        if (mUnlockStyle == 2) {
            isPictureShowShadow = mBasedPref.getBooleanPref("PICTURE_SHOW_SHADOW", false);
            mPictureFontColor = mBasedPref.getIntPref("PICTURE_FONT_COLOR", -1);
        } else if (mUnlockStyle == 4) {
            isPictureShowShadow = mBasedPref.getBooleanPref("LPICTURE_SHOW_SHADOW", false);
            mPictureFontColor = mBasedPref.getIntPref("LPICTURE_FONT_COLOR", -1);
        } else if (mUnlockStyle == 5) {
            isPictureShowShadow = mBasedPref.getBooleanPref("CIRCLE_SHOW_SHADOW", false);
            mPictureFontColor = mBasedPref.getIntPref("CIRCLE_FONT_COLOR", -1);
        }

        // Only slots 0 to 9 are loaded here; the delete icon is loaded in init.
        for (int i = 0; i < 10; i++) {
        	String path = "";
            try {
                switch (mUnlockStyle) {
                    case 2:
                        // In random mode slot i receives the picture of the digit mDigits[i], so a
                        // slot's image follows the shuffle while its key stays the slot number.
                        if (mAppLockerPreference != null && mAppLockerPreference.isRandomKeyboard() && isShowDigit) {
                        	if (isApplyThemeStyle) {
                            	path = mThemePath + "pnin_mask_" + mDigits[i] + ".jpg";
                            } else {
    							path = ComUtils.getMaskPNINPath(mContext, mDigits[i]);
                            }
                        } else {
                        	if (isApplyThemeStyle) {
                        		path = mThemePath + "pnin_mask_" + String.valueOf(i) + ".jpg";
                        	} else {
    							path = ComUtils.getMaskPNINPath(mContext, String.valueOf(i));
                        	}
                        }
                        break;
                    case 4:
                        if (mAppLockerPreference != null && mAppLockerPreference.isRandomKeyboard() && isShowDigit){
                        	if (isApplyThemeStyle) {
                            	path = mThemePath + "lnin_mask_" + mDigits[i] + ".jpg";
                            } else {
                            	path = ComUtils.getMaskLNINPath(mContext, mDigits[i]);
                            }
                        } else {
                        	if (isApplyThemeStyle) {
                        		path = mThemePath + "lnin_mask_" + String.valueOf(i) + ".jpg";
                        	} else {
                        		path = ComUtils.getMaskLNINPath(mContext, String.valueOf(i));
                        	}
                        }
                        break;
                    case 5:
                        if (mAppLockerPreference != null && mAppLockerPreference.isRandomKeyboard() && isShowDigit) {
                        	if (isApplyThemeStyle) {
                            	path = mThemePath + "cnin_mask_" + mDigits[i] + ".jpg";
                            } else {
                            	path = ComUtils.getMaskCNINPath(mContext, mDigits[i]);
                            }
                        } else {
                        	if (isApplyThemeStyle) {
                        		path = mThemePath + "cnin_mask_" + String.valueOf(i) + ".jpg";
                        	} else {
                        		path = ComUtils.getMaskCNINPath(mContext, String.valueOf(i));
                        	}
                        }
                        break;
                    default:
                        break;
                }

                // temp and tempDown are decoded separately from the same source, so tempDown can
                // be recycled later without touching the bitmap stored in mPmap.
                File file = new File(path);
                if (file.exists()) {
                    temp = BitmapFactory.decodeFile(path);
                    tempDown = BitmapFactory.decodeFile(path);
                } else {
                    switch (mUnlockStyle) {
                        case 2:
                            if (mAppLockerPreference != null && mAppLockerPreference.isRandomKeyboard() && isShowDigit){
                            	if (isApplyThemeStyle) {
                                	path = mThemePath + "pnin_" + mDigits[i] + ".jpg";
                                } else {
        							path = ComUtils.getPNINPath(mContext, mDigits[i]);
                                }
                            } else {
                            	if (isApplyThemeStyle) {
                            		path = mThemePath + "pnin_" + String.valueOf(i) + ".jpg";
                            	} else {
        							path = ComUtils.getPNINPath(mContext, String.valueOf(i));
                            	}
                            }
                            break;
                        case 4:
                            if (mAppLockerPreference != null && mAppLockerPreference.isRandomKeyboard() && isShowDigit){
                            	if (isApplyThemeStyle) {
                                	path = mThemePath + "lnin_" + mDigits[i] + ".jpg";
                                } else {
        							path = ComUtils.getLNINPath(mContext, mDigits[i]);
                                }
                            } else {
                            	if (isApplyThemeStyle) {
                            		path = mThemePath + "lnin_" + String.valueOf(i) + ".jpg";
                            	} else {
        							path = ComUtils.getLNINPath(mContext, String.valueOf(i));
                            	}
                            }
                            break;
                        case 5:
                            if (mAppLockerPreference != null && mAppLockerPreference.isRandomKeyboard() && isShowDigit) {
                            	if (isApplyThemeStyle) {
                                	path = mThemePath + "cnin_" + mDigits[i] + ".jpg";
                                } else {
        							path = ComUtils.getCNINPath(mContext, mDigits[i]);
                                }
                            } else {
                            	if (isApplyThemeStyle) {
                            		path = mThemePath + "cnin_" + String.valueOf(i) + ".jpg";
                            	} else {
        							path = ComUtils.getCNINPath(mContext, String.valueOf(i));
                            	}
                            }
                            break;
                        default:
                            break;
                    }

                    file = new File(path);
                    if (file.exists()) {
                        temp = BitmapFactory.decodeFile(path);
                        tempDown = BitmapFactory.decodeFile(path);
                    } else {
                    	// The bundled fallback is chosen by slot index i, not by mDigits[i].
                    	temp = BitmapFactory.decodeResource(this.getResources(), AppConfig.LOCK_PICTURE_ADD[i]);  
                    	tempDown = BitmapFactory.decodeResource(this.getResources(), AppConfig.LOCK_PICTURE_ADD[i]);  
                    }
                }
                // The shadow radius is 3 density units; for example, density 2.0 gives (int)(3 *
                // 2.0) = 6 px.
                if (isPictureShowShadow && temp != null) {
                    temp = ComUtils.
                    		addShadow(
                    				temp, 
                    				temp.getHeight(), 
                    				temp.getWidth(), 
                    				Color.BLACK, 
                    				(int)(3 * mDensity), 
                    				1f, 
                    				3f);
                }
                mPmap.put(String.valueOf(i), temp);
                
            } catch (Exception e1) {
            	
            } catch (OutOfMemoryError e) {
            	// On memory exhaustion the slot is retried from the bundled resource; a second
            	// failure leaves the slot's previous map entry in place.
            	try {
                	 temp = BitmapFactory.decodeResource(this.getResources(), AppConfig.LOCK_PICTURE_ADD[i]);  
                	 tempDown = BitmapFactory.decodeResource(this.getResources(), AppConfig.LOCK_PICTURE_ADD[i]);  
                     if (isPictureShowShadow && temp != null) {
                         temp = ComUtils.
                         		addShadow(
                         				temp, 
                         				temp.getHeight(), 
                         				temp.getWidth(), 
                         				Color.BLACK, 
                         				(int)(3 * mDensity), 
                         				1f, 
                         				3f);
                     }
                     
                     mPmap.put(String.valueOf(i), temp);
				} catch (Exception e1) {
					
				} catch (OutOfMemoryError e1) {
					
				}
            }
        }
        
        // After the loop tempDown holds the last image decoded, normally slot 9's. The pressed
        // image drawn from it with the font color is shown for every digit key.
        if (tempDown != null) {
        	try {
        		mDownBitmap = ComUtils.drawCupBitmap(mPictureFontColor, tempDown);
			} catch(Exception e) {
				
			} catch (OutOfMemoryError e) {
				
			}
        }
        // Only the derived mDownBitmap is kept, so its source is recycled here.
        if (tempDown != null && !tempDown.isRecycled()) {
        	tempDown.recycle();
        }
    }

    /**
     * Reapplies the current shadow, font-color and image-file settings. setDigitNumber is not
     * called, so the digit order is not reshuffled, and the "Cancel" bitmap is neither recycled
     * nor reloaded.
     */
    public void reLoadNumberBitmap() {
        for (int i=0; i < 10; i ++) {
        	Bitmap mBitmap = mPmap.get(String.valueOf(i));
        	if (mBitmap != null && !mBitmap.isRecycled()) {
        		mBitmap.recycle();
        	}
        }
        
        if (mDownBitmap != null && !mDownBitmap.isRecycled()) {
    		mDownBitmap.recycle();
    	}
        loadNumberBitmap();
    }

    public void setOnPictureListener(OnPictureListener listener) {
        mOnDigitListener = listener;
    }

    public void setOnPicturePressed(OnPicturePressed listener) {
        mOnLDigitPressed = listener;
    }

    public void setOnPictureFirstDraw(OnPictureFirstDraw listener) {
        mOnLDigitFirstDraw = listener;
    }

    private void notifyDigitDetected() {
        // Examples: in random mode position 1 reports mDigits[0] and position 0 reports
        // mDigits[9]; otherwise position 3 reports "3". Position 10 reports "Cancel" in both
        // cases.
        if (mOnDigitListener != null) {
        	// With a random keyboard, position 0 shows mDigits[9] and position n shows mDigits[n - 1]
        	if (mAppLockerPreference != null && mAppLockerPreference.isRandomKeyboard() && isShowDigit) {
            	if (mHitNumber == 0) {
            		mOnDigitListener.onPictureDetected(mDigits[9]);	
            	} else if (mHitNumber == 10) {
            		mOnDigitListener.onPictureDetected(mDigits[mHitNumber]);
            	} else {
            		mOnDigitListener.onPictureDetected(mDigits[mHitNumber - 1]);
            	}
            } else {
            	mOnDigitListener.onPictureDetected(mDigits[mHitNumber]);
            }
        }
    }

    /**
     * Clears the press and redraws the whole view.
     */
    public void resetDigit() {
        mHitNumber = -1;
        invalidate();
    }

    private void setDigitNumber() {
    	BasedSharedPref sharedPref = BasedSharedPref.getInstance(mContext);
    	
    	// Only styles 2, 4 and 5 read a setting; any other style keeps the previous isShowDigit.
    	if (mUnlockStyle == 5) {
    		isShowDigit = sharedPref.getBooleanPref("CIRCLE_SHOW_DIGIT", true);
    	} else if (mUnlockStyle == 4) {
    		isShowDigit = sharedPref.getBooleanPref("LPICTURE_SHOW_DIGIT", true);
    	} else if (mUnlockStyle == 2) {
    		isShowDigit = sharedPref.getBooleanPref("PICTURE_SHOW_DIGIT", true);
    	}
    	
        // Only the first ten entries of the shuffled array are copied into mDigits.
        if (mAppLockerPreference.isRandomKeyboard() && isShowDigit) {
            mRandomNums = Utils.getRandomNums();
            for (int i = 0; i < 10; i++) {
                mDigits[i] = mRandomNums[i];
            }
        } else {
        	for (int i = 0; i < 10; i++) {
                mDigits[i] = String.valueOf(i);
            }
        }
        // Set on every call, because drawCircle and the listener both rely on this exact key.
        mDigits[10] = "Cancel";
    }
    
    public void disableInput() {
        // Checked in onTouchEvent; drawing is unaffected.
        mInputEnabled = false;
    }
    
    public void enableInput() {
        mInputEnabled = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
 
        // Measure specs are ignored: the size is always 5.5 by 6 squares. For example, a 100 px
        // square gives a 550 x 600 view. Key corners are recomputed because init may have placed
        // them with zero sizes.
        mSquareWidth = mGlobalSize.sLoveSquaredSize * mViewScale;
        mSquareHeight = mSquareWidth;
        mViewWidth = (int) (mSquareWidth * 5.5f);
        mViewHeight = (int) (mSquareWidth * 6f);
 
        setMeasuredDimension(mViewWidth, mViewHeight);
        
        switch (mUnlockStyle) {
            case 4: {
                for (int i = 0; i <= 10; i++) {
                    mLPoint[i] = ComUtils.calPoint(i, mViewWidth, mViewHeight, (int) mSquareWidth,
                            (int) mSquareHeight);
                }
            }
            break;
            case 2: {
                for (int i = 0; i <= 10; i++) {
                    mLPoint[i] = ComUtils.dPicturePointOfStyle(i, mViewWidth, mViewHeight, (int) mSquareWidth,
                            (int) mSquareHeight);
                }
            }
            break;
            
            case 5: {
                for (int i = 0; i <= 10; i++) {
                    mLPoint[i] = ComUtils.circlePoint(i, mViewWidth, mViewHeight, (int) mSquareWidth,
                            (int) mSquareHeight);
                }
            }
            break;
            default:
                break;
        }
    }

    private int detectAndAddHit(float x, float y) {
        final int hit = checkForNewHit(x, y);

        if (hit != -1) {
            mHitNumber = hit;
            if (mEnableHapticFeedback) {
                // Both flags make the feedback fire regardless of the view's own haptic setting
                // and the system-wide setting.
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                        | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
            return mHitNumber;
        }
        return -1;
    }

    private int checkForNewHit(float x, float y) {
        // The scan covers all eleven positions and keeps the last match, so where squares overlap
        // the higher index wins.
        int columnHit = -1;

        // Worked example with a 100 px square: the touchable side is 80 px and the padding is 10
        // px. A key cornered at (0, 0) is hit for 10 < x < 90 and 10 < y < 90, edges excluded.
        final float squareHalf = mSquareHeight * mHitFactor;
        final float padding = (mSquareHeight - squareHalf) / 2;
        for (int i = 0; i < 11; i++) {
            if (x > (mLPoint[i].x + padding) && x < (mLPoint[i].x + padding + squareHalf)
                    && y > (mLPoint[i].y + padding) && y < (mLPoint[i].y + padding + squareHalf))
                columnHit = i;
        }

        return columnHit;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (mInputEnabled && isEnabled()) {
            // Only these actions are handled. Move events and other actions return false, and
            // nothing is handled while input is disabled or the view is disabled.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    handleActionDown(event);
                    handled = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    handleActionUp(event);
                    handled = true;
                    break;
            }
        }
        return handled;
    }

    private void handleActionUp(MotionEvent event) {
        // The press state lasts only while the finger is down; release or cancel clears it.
        if (mHitNumber != -1) {
            resetDigit();
            invalidate();
        }
    }

    private void handleActionDown(MotionEvent event) {
        // Clears any earlier press first, so a touch outside every key leaves nothing highlighted.
        resetDigit();
        final float x = event.getX();
        final float y = event.getY();
        final int hitNumber = detectAndAddHit(x, y);

        if (hitNumber != -1) {
 
            final float startX = mLPoint[hitNumber].x;
            final float startY = mLPoint[hitNumber].y;
            // Redraws just the hit key's square, from its corner out by one square.
            invalidate((int) startX, (int) startY, (int) (startX + mSquareWidth),
                    (int) (startY + mSquareHeight));
            // Runs after detectAndAddHit, because notifyDigitDetected reads mHitNumber.
            notifyDigitDetected();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // The reset drops the color filter and any alpha left by the previous frame's
            // drawCircle calls.
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setFilterBitmap(true);
            mPaint.setDither(true);
            for (int i = 0; i < 11; i++) {
                if (mHitNumber == i) {
                    // Position i draws slot i-1's image and position 0 draws slot 9's, matching
                    // the digit that notifyDigitDetected reports for the same position.
                    if (mAppLockerPreference != null && mAppLockerPreference.isRandomKeyboard() && isShowDigit) {
                    	if (i == 0) {
                			drawCircle(canvas, mLPoint[i], true, String.valueOf(9), i);
                		} else if (i == 10) {
                			drawCircle(canvas, mLPoint[i], true, String.valueOf(mDigits[i]), i);	
                		} else {
                			drawCircle(canvas, mLPoint[i], true, String.valueOf(i-1), i);
                		}
                    } else {
                    	drawCircle(canvas, mLPoint[i], true, mDigits[i], i);
                    }
                    
                } else {
                	if (mAppLockerPreference != null && mAppLockerPreference.isRandomKeyboard() && isShowDigit) {
                		if (i == 0) {
                			drawCircle(canvas, mLPoint[i], false, String.valueOf(9), i);
                		} else if (i == 10) {
                			drawCircle(canvas, mLPoint[i], false, String.valueOf(mDigits[i]), i);	
                		} else {
                			drawCircle(canvas, mLPoint[i], false, String.valueOf(i-1), i);
                		}
                	} else {
                		drawCircle(canvas, mLPoint[i], false, mDigits[i], i);
                	}
                }
            }

        } catch (Exception e) {
        }
    }

    private void drawCircle(Canvas canvas, Point point, boolean hit, String mText, int index) {
    	// Hidden after doNotShowClear; the key is skipped both for drawing and for the listener
    	// callbacks below.
    	if ("Cancel".equals(mText) && !mDrawClear) {
    		return;
    	}
    	
        Bitmap mBitmap = mPmap.get(mText);

        mBitmapWidth = mBitmap.getWidth();
        mBitmapHeight = mBitmap.getHeight();

        final float squareWidth = mSquareWidth;
        final float squareHeight = mSquareHeight;
 
        // Centres the bitmap in its square; for example, a 100 px square and a 60 px bitmap give
        // an offset of 20.
        int drawOffsetX = (int) ((squareWidth - mBitmapWidth) / 2f);
        int drawOffsetY = (int) ((squareHeight - mBitmapHeight) / 2f);

        // Scale is capped by mViewScale before mPictureScale applies: 100/60 ≈ 1.67 with
        // mViewScale 1 and mPictureScale 1 gives 1, so the bitmap keeps its size.
        float scaleX = Math.min(mSquareWidth / (mBitmapWidth), mViewScale) * mPictureScale;
        float scaleY = Math.min(mSquareHeight / (mBitmapHeight), mViewScale) * mPictureScale;
 
        mCircleMatrix.setTranslate(point.x + drawOffsetX, point.y + drawOffsetY);

        // The pre-operations move the origin to the bitmap's centre, scale there and move back, so
        // scaling keeps the image centred in its square.
        mCircleMatrix.preTranslate(mBitmapWidth / 2, mBitmapHeight / 2);
        mCircleMatrix.preScale(scaleX, scaleY);
        mCircleMatrix.preTranslate(-mBitmapWidth / 2, -mBitmapHeight / 2);

        // Re-read on every draw, so a changed font color shows up in the pressed look without a
        // reload.
        if (mUnlockStyle == 2) {
            mPictureFontColor = mBasedPref.getIntPref("PICTURE_FONT_COLOR", -1);
        } else if (mUnlockStyle == 4) {
        	mPictureFontColor = mBasedPref.getIntPref("LPICTURE_FONT_COLOR", -1);
        } else if (mUnlockStyle == 5) {
            mPictureFontColor = mBasedPref.getIntPref("CIRCLE_FONT_COLOR", -1);
        }

        if (mOnLDigitPressed == null) {
            if (mShowPress) {
                if (hit) {
                	// "Cancel" always gets a pressed image built on the spot from its own bitmap,
                	// since mDownBitmap shows a digit image.
                	if (mDownBitmap == null || "Cancel".equals(mText)) {
                		mBitmap = ComUtils.drawCupBitmap(mPictureFontColor, mBitmap);
                	} else {
                		mBitmap = mDownBitmap;
                	}
                } else {
                    // Restores full opacity for keys that are not pressed.
                    mPaint.setAlpha(255 * 1);
                }
            }
            canvas.drawBitmap(mBitmap, mCircleMatrix, mPaint);
        } else {
            // With a press listener set, nothing is drawn here. Geometry is handed out for every
            // key on every frame, and the press is reported by screen position, not by digit.
            if (mOnLDigitFirstDraw != null)
                mOnLDigitFirstDraw.onPictureFirstDraw(index, point.x + drawOffsetX, point.y
                        + drawOffsetY, mBitmapWidth, mBitmapHeight, scaleX, scaleY, mBitmap);
            if (hit && mOnLDigitPressed != null){
                mOnLDigitPressed.onPicturePressed(index);
            }
        }
    }

    public interface OnPictureListener {
        /**
         * Receives a digit string, or "Cancel" for position 10.
         */
        void onPictureDetected(String mNumber);
    }

    public interface OnPicturePressed {
        void onPicturePressed(int index);
    }

    public interface OnPictureFirstDraw {
        /**
         * drawX and drawY are the centred top-left corner before scaling; scaleX and scaleY are
         * the factors drawCircle would apply around the bitmap's centre.
         */
        void onPictureFirstDraw(int index, int drawX, int drawY, int bitmapWidth, int bitmapHeight,
                float scaleX, float scaleY, Bitmap bitmap);
    }

    public void setScale(float scale) {
        // onMeasure reads mViewScale, so square and view sizes change only at the next measure
        // pass; this redraw applies the new cap in drawCircle.
        this.mViewScale = scale;
        invalidate();
    }

    public void doNotShowClear() {
        // There is no call that sets this back to true.
        mDrawClear = false;
    }
    
    public void recycleBitmap() {
    	try {
        	for (int i=0; i < 10; i ++) {
            	Bitmap mBitmap = mPmap.get(String.valueOf(i));
            	if (mBitmap != null && !mBitmap.isRecycled()) {
            		mBitmap.recycle();
            	}
            }
            // Clearing the map also drops the "Cancel" entry without recycling it; only init puts
            // that entry back.
            mPmap.clear();
            
            if (mDownBitmap != null && !mDownBitmap.isRecycled()) {
    			mDownBitmap.recycle();
    		}
		} catch (Exception e) {
			
		}
    }
}
