/*
 * Draws a keypad sized for three columns and four rows, with one picture per key, and reports the
 * keys a finger lands on or slides across to a listener. setMyPictureView must run before the view
 * can measure or draw anything useful. It reads the theme setting, maps each key index to a
 * reported value in mDigits, computes the square size and key origins, loads one bitmap per key
 * into mPmap, and invalidates. Touch handling hit-tests against a centred square inside each key,
 * counts entries in mDetectedCount and reports on down, on each new key during a move, and on up
 * or cancel. onDraw either draws the bitmaps itself or, when OnPicturePressed is set, hands each
 * key's geometry to callbacks.
 */
package com.jalrilio.applock.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.db.SharedDbManager;
import com.jalrilio.applock.db.ThemeDbManager;
import com.jalrilio.applock.manager.PreferenceManagers;
import com.jalrilio.applock.sharedpref.AppLockerPreference;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.util.ComUtils;
import com.jalrilio.applock.util.Env;
import com.jalrilio.applock.util.ResourceUtil;
import com.jalrilio.applock.util.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * You can tap the picture keypad.
 */
public class LockGridPictureView extends View {
    private static final String TAG = "LockLovePictureView";

    public final static int GRID_ILLEGAL = -1;

    /**
     * Matches the value mapped to index 9 in the default layout; notifyDigitDetected resets the
     * entry count when this value is hit.
     */
    public final static int GRID_BACK = 10;

    /**
     * Matches the value mapped to index 11; notifyDigitDetected lowers the entry count by one when
     * this value is hit.
     */
    public final static int GRID_DELETE = 12;

    /**
     * Number of keys, and the length of mPoint and mDigits.
     */
    private final static int GRID_COUNT = 12;

    private final Matrix mCircleMatrix = new Matrix();
    private int mPictureColor = 0xff555555;
    /**
     * Multiplies both the drawn picture size and the tappable square inside each key.
     */
    private float mPictureScale = 1.0f;
    /**
     * Scales the square size and the margin in initPointAndViewSize only.
     */
    private float mViewScale = 1.0f;
    /**
     * Index (0 to 11) of the highlighted key, or -1; detectAndAddHit only overwrites it on a hit,
     * so it keeps the last key touched in a gesture.
     */
    private int mHitNumber = -1;
    /**
     * Last key reported in the current gesture, so that moving within the same key is not reported
     * again.
     */
    private int mPreHitNumber = -1;
    /**
     * Allowed only four keystrokes.
     */
    private int mDetectedCount = 0;
    /**
     * The picture hit factor. Can be tapped effective painted actual picture.
     */
    private float mHitFactor = 0.8f;
    /**
     * Painter.
     */
    private Paint mPaint = new Paint();
    /**
     * The keyboard of various resources.
     */
    private SparseArray<Bitmap> mPmap = new SparseArray<Bitmap>();
    /**
     * Coordinate points.
     */
    private Point[] mPoint = new Point[GRID_COUNT];
    /**
     * Digit shown at each grid position.
     */
    private int[] mDigits = new int[GRID_COUNT];
    /**
     * Used only by the random branch of setDigitNumber, which parses its entries as integers.
     */
    private String[] mRandomNums = new String[10];
    /**
     * Read once in the constructor, so a later preference change needs a new view.
     */
    private boolean mEnableHapticFeedback = false;
    /**
     * When false, onTouchEvent returns false and the view ignores all touches.
     */
    private boolean mInputEnabled = true;
    private GlobalSize mGlobalSize;
    /** The size of the virtual keyboard grid. */
    private float mSquareWidth;
    /**
     * Always equal to mSquareWidth, which lets checkForNewHit use the height for both axes.
     */
    private float mSquareHeight;
    private int mViewWidth;
    private int mViewHeight;
    /**
     * Size of the bitmap last drawn; drawCircle overwrites it for every key.
     */
    private int mBitmapWidth;
    private int mBitmapHeight;
    private Context mContext;
    /**
     * Context of the selected theme package; it is only assigned when a theme applies.
     */
    private Context mThemeContext;
    private AppLockerPreference mAppLockerPreference;
    private OnGPictureListener mOnDigitListener;
    /**
     * When true, every key picture comes from the theme package's drawable named picture_add_<n>.
     */
    private boolean isApplyThemeStyle = false;
    private boolean isRandomKeyboard = false;
    /**
     * When true and no pressed callback is set, the highlighted key is drawn partly transparent.
     */
    private boolean mShowPress;
    /**
     * Chooses which stored theme position setTheme reads.
     */
    private boolean isPreview;
    private ThemeDbManager mThemeDbManager;
    private ArrayList<String> mPackageNames = new ArrayList<String>();
    private BasedSharedPref mBasedPref;
    /**
     * When set, drawCircle no longer draws bitmaps and reports through this callback and
     * mOnLDigitFirstDraw.
     */
    private OnPicturePressed mOnLDigitPressed;
    /**
     * Invoked for every key on each draw pass while mOnLDigitPressed is set, not only on the first
     * pass.
     */
    private OnPictureFirstDraw mOnLDigitFirstDraw;

    public LockGridPictureView (Context context) {
        this(context, null);
    }

    public LockGridPictureView (Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context.getApplicationContext();
        mGlobalSize = GlobalSize.getInstance();
        mAppLockerPreference = new AppLockerPreference(mContext);
        mBasedPref = BasedSharedPref.getInstance(mContext);
        // Vibration defaults to off when the preference is absent.
        mEnableHapticFeedback = new PreferenceManagers(mContext).getBooleanPref(
                "VIBRATE_FEEDBACK", false);
        setClickable(true);
    }

    /**
     * The grid picture load done, paint.
     */
    public void setMyPictureView(float viewScale, float pictureScale, int pictureColor,
            boolean showPress, boolean isPreview) {
        this.mPictureScale = pictureScale;
        this.mPictureColor = pictureColor;
        this.mViewScale = viewScale;
        this.mShowPress = showPress;
        this.isPreview = isPreview;
        // setTheme must run before init, because loadNumberBitmap branches on isApplyThemeStyle
        // and reads mThemeContext.
        setTheme();// Every time redraw grid picture need to re-set at a time.
        init();
    }

    /**
     * Unlike the other overload, this one skips setTheme and keeps the current view scale, press
     * and preview settings.
     */
    public void setMyPictureView(float pictureScale, int pictureColor) {
        this.mPictureScale = pictureScale;
        this.mPictureColor = pictureColor;
        init();
    }

    /**
     * Set the theme.
     */
    private void setTheme() {
        SharedDbManager mSharedDbManager = SharedDbManager.getInstace();
        mSharedDbManager.init(LockApplication.getAppContext());
        // Boolean.valueOf yields true only for the text "true" in any case; null or any other text
        // turns the theme off.
        this.isApplyThemeStyle = Boolean.valueOf(mSharedDbManager
                .selectSharedPreferences("IS_APPLY_THEME_STYLE"));
        try {
            if (isApplyThemeStyle) {
                int themePos = 0;
                if (isPreview) {
                    themePos = Integer.valueOf(mSharedDbManager
                            .selectSharedPreferences("THEME_PREVIEW_LOCAL_STYLE_POSITION"));
                } else {
                    themePos = Integer.valueOf(mSharedDbManager
                            .selectSharedPreferences("THEME_LOCAL_STYLE_POSITION"));
                }
                mThemeDbManager = ThemeDbManager.getInstace();
                mThemeDbManager.init(LockApplication.getAppContext());
                mPackageNames = mThemeDbManager.selectAllTheme();
                // Theme positions are stored 1-based. Any failure here, such as a missing or
                // non-numeric position, an index out of range or a package not found, is swallowed
                // and turns the theme off so the non-theme pictures are used.
                String packge = mPackageNames.get(themePos - 1);
                // The package context is what lets loadNumberBitmap look up the theme's drawables
                // by name.
                mThemeContext = mContext.createPackageContext(packge,
                        Context.CONTEXT_IGNORE_SECURITY);
            }
        } catch (Exception e) {
            this.isApplyThemeStyle = false;
        }
    }

    /**
     * Initialization.
     */
    private void init() {
        // Digits are set before bitmaps load because the random branch of loadNumberBitmap reads
        // mDigits.
        setDigitNumber();
        initPointAndViewSize();
        loadNumberBitmap();
        invalidate();
    }

    /**
     * Initialization coordinates and view.
     */
    private void initPointAndViewSize() {
        // For example, with a screen width of 1080 and a view scale of 1, the result is 1080 / 3 *
        // 2 / 3 = 240 per square.
        mSquareWidth = mGlobalSize.sScreenWidth / 3 * 2 / 3 * mViewScale;
        mSquareHeight = mSquareWidth;
        // If the limited density yields 3, the margin is 3 * 4 = 12, so the view is 240 * 3 + 12 *
        // 4 = 768 wide and 240 * 4 + 12 * 5 = 1020 tall.
        int margin = (int) ((int) Env.getLimitDensity(mGlobalSize.sDensity) * 4 * mViewScale);
        mViewWidth = (int) (mSquareWidth * 3 + margin * 4);
        mViewHeight = (int) (mSquareHeight * 4 + margin * 5);
        for (int row = 0; row < GRID_COUNT; row++) {
            // The loop variable is a key index, not a row; each key origin comes from
            // ComUtils.gridPoint using the truncated square size.
            mPoint[row] = ComUtils.gridPoint(row, (int) mSquareWidth, (int) mSquareHeight, margin);
        }
    }

    /**
     * According to the order of the keys in the different setting in order to
     * get numbers.
     */
    private void setDigitNumber() {
        if (mAppLockerPreference != null) {
            isRandomKeyboard = mAppLockerPreference.isRandomKeyboard();
            // The random keyboard is always turned off.
            isRandomKeyboard = false;
        }
        // Only the else branch runs, because the flag is forced off above.
        if (isRandomKeyboard) {
            mRandomNums = Utils.getRandomNums();
            for (int i = 0; i < GRID_COUNT; i++) {
                // In this layout, indices 9 and 11 keep the fixed values 10 and 12, index 10 takes
                // the tenth random entry, and the rest take the entry at their own index.
                if (i == 9 || i == 11) {
                    mDigits[i] = i + 1;
                } else if (i == 10) {
                    mDigits[i] = Integer.valueOf(mRandomNums[i - 1]);
                } else {
                    mDigits[i] = Integer.valueOf(mRandomNums[i]);
                }
            }
        } else {
            // This gives 1 to 9 at indices 0 to 8, 10 at index 9, 0 at index 10 and 12 at index
            // 11, so the key at index 10 reports 0.
            for (int row = 0; row < GRID_COUNT; row++) {
                mDigits[row] = row + 1;
            }
            mDigits[10] = 0;
        }
    }

    /**
     * According to the order of normal keys in the setting at different
     * acquired numerical resources.
     */
    private void loadNumberBitmap() {
        // Each key first looks for a file at the mask path, then at the normal path, and otherwise
        // falls back to a resource. When a theme applies, the theme drawable is decoded in all
        // three cases, so the files then only choose the branch.
        for (int index = 0; index < GRID_COUNT; index++) {
            try {
                String path = null;
                if (isRandomKeyboard) {
                    if (mDigits[index] == 0) {
                        path = ComUtils.getMaskGridNINPath(mContext, String.valueOf(10));
                    } else {
                        path = ComUtils.getMaskGridNINPath(mContext, String.valueOf(mDigits[index] - 1));
                    }
                } else {
                    // Without the random layout, file names use the key index, 0 to 11.
                    path = ComUtils.getMaskGridNINPath(mContext, String.valueOf(index));
                }
                File file = new File(path);
                if (file.exists()) {// Key press status
                    Bitmap bm = null;
                    if (isApplyThemeStyle) {// Theme resources
                        if (isRandomKeyboard) {
                            int id = 0;
                            if (mDigits[index] == 12) {
                                id = mDigits[index] - 1;
                            } else {
                                id = mDigits[index];
                            }
                            id = ResourceUtil.getDrawableId(mThemeContext, "picture_add_" + id);
                            bm = BitmapFactory.decodeResource(mThemeContext.getResources(), id);
                        } else {
                            int id = 0;
                            // This maps indices 0 to 9 to picture_add_1 to picture_add_10, index
                            // 10 to picture_add_0 and index 11 to picture_add_11. The random
                            // branch above yields the same names from the digit, since the digit
                            // 12 becomes 11.
                            if (index == 10) {
                                id = 0;
                            } else if (index == 11) {
                                id = index;
                            } else {
                                id = index + 1;
                            }
                            id = ResourceUtil.getDrawableId(mThemeContext, "picture_add_" + id);
                            bm = BitmapFactory.decodeResource(mThemeContext.getResources(), id);
                        }
                    } else {
                        // Without a theme, the file found at the path is decoded directly.
                        bm = BitmapFactory.decodeFile(path);// Picture resources
                    }
                    mPmap.put(index, bm);
                } else {
                    path = null;
                    if (isRandomKeyboard) {
                        if (mDigits[index] == 0) {
                            path = ComUtils.getGridNINPath(mContext, String.valueOf(10));
                        } else {
                            path = ComUtils.getGridNINPath(mContext, String.valueOf(mDigits[index] - 1));
                        }
                    } else {
                        path = ComUtils.getGridNINPath(mContext, String.valueOf(index));
                    }
                    file = new File(path);
                    if (file.exists()) {// Key normal state
                        Bitmap bm = null;
                        if (isApplyThemeStyle) {// Theme resources
                            if (isRandomKeyboard) {
                                int id = 0;
                                if (mDigits[index] == 12) {
                                    id = mDigits[index] - 1;
                                } else {
                                    id = mDigits[index];
                                }
                                id = ResourceUtil.getDrawableId(mThemeContext, "picture_add_" + id);
                                bm = BitmapFactory.decodeResource(mThemeContext.getResources(), id);
                            } else {
                                int id = 0;
                                if (index == 10) {
                                    id = 0;
                                } else if (index == 11) {
                                    id = index;
                                } else {
                                    id = index + 1;
                                }
                                id = ResourceUtil.getDrawableId(mThemeContext, "picture_add_" + id);
                                bm = BitmapFactory
                                        .decodeResource(mThemeContext.getResources(), id);
                            }
                        } else {
                            bm = BitmapFactory.decodeFile(path);// Picture
                                                                // resources
                        }
                        mPmap.put(index, bm);
                    } else {
                        if (isApplyThemeStyle) {// Theme resources
                            Bitmap bm = null;
                            if (isRandomKeyboard) {
                                int id = 0;
                                if (mDigits[index] == 12) {
                                    id = mDigits[index] - 1;
                                } else {
                                    id = mDigits[index];
                                }
                                id = ResourceUtil.getDrawableId(mThemeContext, "picture_add_" + id);
                                bm = BitmapFactory.decodeResource(mThemeContext.getResources(), id);
                            } else {
                                int id = 0;
                                if (index == 10) {
                                    id = 0;
                                } else if (index == 11) {
                                    id = index;
                                } else {
                                    id = index + 1;
                                }
                                id = ResourceUtil.getDrawableId(mThemeContext, "picture_add_" + id);
                                bm = BitmapFactory
                                        .decodeResource(mThemeContext.getResources(), id);
                            }
                            mPmap.put(index, bm);
                        } else {
                            // Used when there is no theme and neither file exists.
                            Bitmap bm = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.picture_add);// The default
                                                            // resources
                            mPmap.put(index, bm);
                        }
                    }
                }
            } catch (OutOfMemoryError e) {
                // When memory runs out, the key falls back to the default picture. If that also
                // fails, the key keeps whatever entry mPmap already held.
                try {
                    Bitmap bm = BitmapFactory.decodeResource(getResources(),
                            R.drawable.picture_add);// The default resources
                    mPmap.put(index, bm);
                } catch (Exception e1) {
                } catch (OutOfMemoryError e1) {
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Recycles the current bitmaps, then reloads them with the current digits and theme state. It
     * does not invalidate.
     */
    public void reLoadNumberBitmap() {
        for (int i = 0; i < GRID_COUNT; i++) {
            Bitmap bitmap = mPmap.get(i);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        loadNumberBitmap();
    }

    public void setOnGPictureListener(OnGPictureListener listener) {
        this.mOnDigitListener = listener;
    }

    public void setOnPicturePressed(OnPicturePressed pDigitPressed) {
        this.mOnLDigitPressed = pDigitPressed;
    }

    public void setOnPictureFirstDraw(OnPictureFirstDraw listener) {
        this.mOnLDigitFirstDraw = listener;
    }

    /**
     * Counts entries. The value 12 lowers the count with a floor of 0, 10 resets it, and any other
     * value raises it with a cap of 4. For example, counts of 3, 4 and 4 become 4, 4 and 3 after
     * hitting 5, 7 and 12. The listener is told the value in every case.
     */
    private void notifyDigitDetected() {
        if (mHitNumber != -1) {
            int digit = 0;
            digit = mDigits[mHitNumber];
            if (digit == 12) {
                mDetectedCount = (mDetectedCount > 0 ? (mDetectedCount - 1) : 0);
            } else if (digit == 10) {
                mDetectedCount = 0;
            } else {
                mDetectedCount = (mDetectedCount < 4 ? (mDetectedCount + 1) : 4);
            }
            if (null != mOnDigitListener) {
                mOnDigitListener.onPictureDetected(digit);
            }
        }
    }

    /**
     * Reports the value of the last key hit in the gesture, or -1 if no key was hit since the down
     * event reset it. Taking the count modulo 4 turns a full count of 4 back into 0.
     */
    private void onDigitDetectedFinshed() {
        int digit = -1;
        if (mHitNumber != -1) {
            digit = mDigits[mHitNumber];
        }
        mDetectedCount = mDetectedCount % 4;
        if (null != mOnDigitListener) {
            mOnDigitListener.onPictureDetectedFinshed(digit);
        }
    }

    public void resetDigit() {
        mHitNumber = -1;
        invalidate();
    }

    public void disableInput() {
        mInputEnabled = false;
    }

    public void enableInput() {
        mInputEnabled = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs. It adds half a square below the grid, so with 240-pixel
        // squares a height of 1020 becomes 1140.
        setMeasuredDimension(mViewWidth, mViewHeight + (int) (mSquareHeight / 2));
    }

    /**
     * Returns the index of the button under the finger, or -1 if none.
     */
    private int detectAndAddHit(float x, float y) {
        int hit = checkForNewHit(x, y);
        if (hit != -1) {
            mHitNumber = hit;
            hit = mHitNumber;
        }
        return hit;
    }

    /**
     * The tappable area is a square of side length, centred in each key. With a 240-pixel square,
     * a factor of 0.8 and a picture scale of 1, length is 192 and padding is 24, so a key at x =
     * 12 accepts x strictly between 36 and 228. If areas overlap, the later index wins.
     */
    private int checkForNewHit(float x, float y) {
        int hit = -1;
        float length = mSquareHeight * mHitFactor * mPictureScale;// Draw the
                                                                  // picture
                                                                  // actual
                                                                  // size.
        float padding = (mSquareHeight - length) / 2;// Can be pressed area and
                                                     // the actual area of the
                                                     // difference in size.
        for (int digit = 0; digit < GRID_COUNT; digit++) {
            Point p = mPoint[digit];
            if (x > p.x + padding && x < p.x + padding + length && y > p.y + padding
                    && y < p.y + padding + length) {
                hit = digit;
            }
        }
        return hit;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mInputEnabled || !isEnabled()) {
            return false;
        }
        boolean handled = false;
        final int action = event.getAction();
        // Any other action, such as a second pointer, is left unhandled and returns false.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown(event);
                handled = true;
                break;
            case MotionEvent.ACTION_MOVE:
                handleActionMove(event);
                handled = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                handleActionUpAndCancle();
                handled = true;
                break;
        }
        return handled;
    }

    private void handleActionUpAndCancle() {
        // Finishing must come before the reset, since onDigitDetectedFinshed reads mHitNumber; in
        // the other order it would always report -1.
        onDigitDetectedFinshed();
        resetDigit();
    }

    private void handleActionDown(MotionEvent event) {
        // Resetting first means a down event that misses every key leaves nothing highlighted.
        resetDigit();
        float x = event.getX();
        float y = event.getY();
        int hit = detectAndAddHit(x, y);
        if (hit == -1) {
            return;
        }
        mPreHitNumber = hit;
        float startX = mPoint[hit].x;
        float startY = mPoint[hit].y;
        // Only the touched key's square is redrawn.
        invalidate((int) startX, (int) startY, (int) (startX + mSquareWidth),
                (int) (startY + mSquareHeight));
        notifyDigitDetected();
        if (mEnableHapticFeedback) {
            // These flags make the feedback play whenever the app preference is on, regardless of
            // the view or system haptic settings.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                            | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    private void handleActionMove(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // The hit is tested before the cap check, so the highlight still follows the finger after
        // four entries; only reporting stops.
        int hit = detectAndAddHit(x, y);
        if (mDetectedCount >= 4 || hit == -1) {
            return;
        }
        if (mPreHitNumber == hit) {
            return;
        }
        float preX = 0;
        float preY = 0;
        // With no earlier key, the previous origin stays (0, 0), so the redraw area stretches to
        // the view's corner.
        if (mPreHitNumber != -1) {
            preX = mPoint[mPreHitNumber].x;
            preY = mPoint[mPreHitNumber].y;
        }
        mPreHitNumber = hit;
        if (hit == 12) {
            return;
        }
        float startX = mPoint[hit].x;
        float startY = mPoint[hit].y;
        // The redraw area covers both keys plus a margin. For example, keys at (12, 12) and (264,
        // 12) with 240-pixel squares give left -108, top -108, right 624 and bottom 372.
        int left = (int) (Math.min(preX, startX) - mSquareWidth * 0.5f);
        int top = (int) (Math.min(preY, startY) - mSquareHeight * 0.5f);
        int right = (int) (Math.max(preX, startX) + mSquareWidth * 1.5f);
        int bottom = (int) (Math.max(preY, startY) + mSquareHeight * 1.5f);
        invalidate(left, top, right, bottom);
        notifyDigitDetected();
        if (mEnableHapticFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                            | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    /**
     * Paint number key grid pictures.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Resetting every pass restores full opacity, which matters when mShowPress is false
            // and no key sets alpha.
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setFilterBitmap(true);
            mPaint.setDither(true);
            for (int index = 0; index < GRID_COUNT; index++) {
                if (mHitNumber == index) {
                    drawCircle(canvas, mPoint[index], true, index);
                } else {
                    drawCircle(canvas, mPoint[index], false, index);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Positions the bitmap centred in its square at natural size, then scales it about its own
     * centre by square size / bitmap size * mPictureScale. For example, a 120-pixel bitmap in a
     * 240-pixel square at scale 1 gets dx 60 and a scale of 2, so it fills the square exactly. The
     * pre-calls are applied to bitmap points in reverse order, which is what makes the scale pivot
     * on the centre.
     */
    private void drawCircle(Canvas canvas, Point point, boolean hit, int index) {
        Bitmap bitmap = mPmap.get(index);
        mBitmapWidth = bitmap.getWidth();
        mBitmapHeight = bitmap.getHeight();
        float width = mSquareWidth;
        float height = mSquareHeight;
        int dx = (int) ((width - mBitmapWidth) / 2);
        int dy = (int) ((height - mBitmapHeight) / 2);
        float scaleX = width / mBitmapWidth * mPictureScale;
        float scaleY = height / mBitmapHeight * mPictureScale;
        mCircleMatrix.setTranslate(point.x + dx, point.y + dy);
        mCircleMatrix.preTranslate(mBitmapWidth / 2, mBitmapHeight / 2);
        mCircleMatrix.preScale(scaleX, scaleY);
        mCircleMatrix.preTranslate(-mBitmapWidth / 2, -mBitmapHeight / 2);
        if (null == mOnLDigitPressed) {
            if (mShowPress) {
                if (hit) {
                    // 0x96 is 150 of 255, roughly 59% opacity.
                    mPaint.setAlpha(0x96);
                } else {
                    mPaint.setAlpha(0xff);
                }
            }
            canvas.drawBitmap(bitmap, mCircleMatrix, mPaint);
        } else {
            if (null != mOnLDigitFirstDraw) {
                // The position passed is the top-left of the centred, unscaled bitmap; sx and sy
                // are meant to be applied about its centre.
                mOnLDigitFirstDraw.onPictureFirstDraw(index, (point.x + dx), (point.y + dy),
                        mBitmapWidth, mBitmapHeight, scaleX, scaleY, bitmap);
            }
            if (hit && null != mOnLDigitPressed) {
                // This passes the key index, not the mapped value from mDigits, and repeats on
                // every redraw while the key stays highlighted.
                mOnLDigitPressed.onPicturePressed(index);
            }
        }
    }

    /**
     * The scale is only stored; squares and key origins are not recomputed until setMyPictureView
     * runs again.
     */
    public void setScale(float scale) {
        this.mViewScale = scale;
        invalidate();
    }

    /**
     * Release bitmap.
     */
    public void recycleBitmap() {
        // After this, mPmap is empty, so onDraw fails at the first key and draws nothing until the
        // bitmaps are loaded again.
        try {
            for (int i = 0; i < GRID_COUNT; i++) {
                Bitmap bitmap = mPmap.get(i);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            mPmap.clear();
        } catch (Exception e) {
        }
    }

    /**
     * A callback interface
     */
    public static interface OnPicturePressed {
        /**
         * Receives a key index from 0 to 11.
         */
        public void onPicturePressed(int digit);
    }

    /**
     * A callback interface
     */
    public static interface OnPictureFirstDraw {
        /**
         * Gets a key index, the top-left of its unscaled centred bitmap, its natural size, its
         * scale factors and the bitmap itself.
         */
        public void onPictureFirstDraw(int digit, int posX, int posY, int width, int height,
                float sx, float sy, Bitmap bitmap);
    }

    /**
     * A callback interface
     */
    public static interface OnGPictureListener {
        /**
         * Receives the mapped value, for example 0 for the key at index 10, once for each key
         * entered.
         */
        void onPictureDetected(int digit);

        /**
         * Receives the value of the gesture's last key, or -1 if no key was hit.
         */
        void onPictureDetectedFinshed(int digit);
    }
}
