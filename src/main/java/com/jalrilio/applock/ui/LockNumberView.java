/*
 * Draws a four-row, three-column keypad and reports which key is touched. The constructor reads
 * preferences (haptic feedback, shape id, digit colour), fills the key labels with setDigitNumber,
 * loads key bitmaps through reloadDigit and builds the tint filter in calcColors. onMeasure sizes
 * cells from GlobalSize.sNumberSize times mScale. On ACTION_DOWN, getRowHit and getColumnHit turn
 * the touch into a shared Cell, which is stored in mHitCell and whose label is passed to
 * OnDigitListener; ACTION_UP or ACTION_CANCEL clears it. onDraw draws the key bitmaps first (the
 * hit one at full alpha), then the labels on top.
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
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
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
import com.jalrilio.applock.util.ResourceUtil;
import com.jalrilio.applock.util.Utils;

import java.util.ArrayList;

/**
 * Display Number Pad pattern view for locking
 */
public class LockNumberView extends View {
    /**
     * Static and public, so every instance shares it; the constructor and reloadColor overwrite
     * it, and calcColors turns it into the tint filter.
     */
    public static int mDigitColor = 0xff555555;
    static final int STATUS_BAR_HEIGHT = 25;

    /**
     * Paint alpha for keys that are not pressed; ALPHA_UP_PAINT is used for the pressed key.
     */
    private static final int ALPHA_DOWN_PAINT = 153;
    private static final int ALPHA_UP_PAINT = 255;
    /**
     * Divisor in calcColors: a bitmap pixel of this colour is mapped to exactly mDigitColor.
     */
    private static final int NORMAL_BASE_COLOR = 0xfff0f0f0;

    /**
     * Shared by drawCircle and drawClear, which rebuild it from scratch for each bitmap.
     */
    private final Matrix mCircleMatrix = new Matrix();
    private int mDigitShapeId = 0;
    /**
     * Cell size in pixels, set only in onMeasure; hit testing and drawing read it, so both need a
     * measure pass first.
     */
    private float mSquareWidth;
    private float mSquareHeight;
    private Paint mPaint = new Paint();
    private Paint mTextPaint = new Paint();
    /**
     * Static base font size; setScale multiplies it to get the actual text size.
     */
    public static float mDigitSize = 30;
    private Bitmap mNormalBitmap, mPressedBitmap;
    private int mBitmapWidth;
    private int mBitmapHeight;
    /**
     * Fraction of each cell pitch that accepts touches; 1.0 makes the gaps between keys part of
     * the neighbouring key.
     */
    private float mHitFactor;
    private GlobalSize mGlobalSize;
    private BasedSharedPref mBasedSp;
    private float mScale;
    private Context mContext;
    /**
     * mTxtBaseY centres text vertically on a cell centre; mTxtFinalY adds a per-shape shift chosen
     * in reloadDigit.
     */
    private float mTxtBaseY, mTxtFinalY;
    private OnDigitListener mOnDigitListener;

    private AppLockerPreference mAppLockerPreference;

    private boolean isApplyThemeStyle;
    private ThemeDbManager mThemeDbManager;
    private ArrayList<String> mPackageNames;
    private String[] mRandomNums;

    /**
     * Currently pressed cell, or null when nothing is pressed; onDraw highlights it.
     */
    private Cell mHitCell;
    private Bitmap mClearBitmap;
    private float mSpaceWidth;
    private float mSpaceHeight;
    /**
     * Labels indexed [row][column]; [3][0] is never assigned and never read, because that position
     * is excluded from hits and drawing.
     */
    private String[][] mDigitNumber = new String[4][3];
    private boolean mInputEnabled;
    private boolean mEnableHapticFeedback;
    private ColorMatrixColorFilter mLightFilter;

    public LockNumberView(Context context) {
        this(context, null);
    }

    public LockNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHitFactor = 1.0f;
        mInputEnabled = true;
        mScale = 1.0f;
        mEnableHapticFeedback = false;
        isApplyThemeStyle = false;
        mPackageNames = new ArrayList<String>();
        mRandomNums = new String[10];

        // Keeps the application context, so the view holds no reference to the hosting screen.
        mContext = context.getApplicationContext();
        mGlobalSize = GlobalSize.getInstance();
        mBasedSp = BasedSharedPref.getInstance(mContext);
        mAppLockerPreference = new AppLockerPreference(mContext);

        PreferenceManagers manager = new PreferenceManagers(mContext);
        mEnableHapticFeedback = manager.getBooleanPref(
                mContext.getString(R.string.vibrate_feedback_preference), false);

        // Shape id chooses both the bitmap set and the text offset applied in reloadDigit.
        mDigitShapeId = mBasedSp.getIntPref("DIGIT_SHAPE_RESID", 0);

        setClickable(true);

        try {
            mClearBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.grid_delete);
        } catch (OutOfMemoryError e) {
        }

        // Read before the text paint is set up, because setTextSize below uses it.
        mDigitSize = mContext.getResources()
                .getDimension(R.dimen.digit_font_size);
        // Falls back to white when no colour has been stored.
        mDigitColor = mBasedSp.getIntPref("DIGIT_COLOR",
                context.getResources().getColor(android.R.color.white));
        /** Setup paint */
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setDither(true);

        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(mDigitSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(context.getResources().getColor(android.R.color.white));
        // CLEAR transfer mode erases destination pixels under each glyph instead of painting the
        // text colour, so labels show as holes cut into the key bitmaps.
        mTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Ascent is negative; with ascent -28 and bottom 8 this gives (8+28)/2-8 = 10, the
        // baseline offset below a centre point that centres the glyph box on it.
        mTxtBaseY = (fm.bottom - fm.ascent) / 2 - fm.bottom;

        setDigitNumber();
        // Must run after mTxtBaseY is computed, because reloadDigit derives mTxtFinalY from it.
        reloadDigit(mDigitShapeId);

        calcColors();
    }

    private void calcColors() {
        // 4x5 colour matrix with only the diagonal set (0=R, 6=G, 8-bit values) and no offsets, so
        // each channel is scaled independently. For colour 0xff555555, red becomes 85/240 ≈ 0.354,
        // so a 0xf0 red in the bitmap becomes 85, and alpha stays at 255/255 = 1.
        float[] blackMatrix1 = new float[20];
        blackMatrix1[0] = (float) Color.red(mDigitColor) / Color.red(NORMAL_BASE_COLOR);
        blackMatrix1[6] = (float) Color.green(mDigitColor) / Color.green(NORMAL_BASE_COLOR);
        blackMatrix1[12] = (float) Color.blue(mDigitColor) / Color.blue(NORMAL_BASE_COLOR);
        blackMatrix1[18] = (float) Color.alpha(mDigitColor) / Color.alpha(NORMAL_BASE_COLOR);
        mLightFilter = new ColorMatrixColorFilter(blackMatrix1);
        mPaint.setColorFilter(mLightFilter);
    }

    /**
     * Reload the color for Pattern images
     * 
     * @param color
     */
    public void reloadColor(int color, float scale) {
        // Unlike setScale, this leaves the text size unchanged.
        mDigitColor = color;
        mScale = scale;

        calcColors();

        invalidate();
    }

    /**
     * Reload digit shapes
     * 
     * @param digitShapeId
     */
    public void reloadDigit(int digitShapeId) {
        /* Set digit shape resource id */
        mDigitShapeId = digitShapeId;

        // recycle first, because we will match the new bitmap
        if (mNormalBitmap != null)
            mNormalBitmap.recycle();

        // Old bitmaps are recycled before the new ones are loaded; if loading fails, drawCircle
        // notices the recycled bitmaps and reloads them from the built-in shapes.
        if (mPressedBitmap != null)
            mPressedBitmap.recycle();

        SharedDbManager sharedDb = SharedDbManager.getInstace();
        sharedDb.init(LockApplication.getAppContext());
        // Boolean.valueOf is true only for the text "true" in any case; a missing value gives
        // false.
        isApplyThemeStyle = Boolean.valueOf(sharedDb
                .selectSharedPreferences("IS_APPLY_THEME_STYLE"));

        if (isApplyThemeStyle) {
            try {
                // The stored position counts from 1, hence get(themePosition - 1). A missing or
                // non-numeric value throws, and the catch below swallows it.
                int themePosition = Integer.valueOf(sharedDb
                        .selectSharedPreferences("THEME_LOCAL_STYLE_POSITION"));

                mThemeDbManager = ThemeDbManager.getInstace();
                mThemeDbManager.init(LockApplication.getAppContext());
                mPackageNames = mThemeDbManager.selectAllTheme();

                String pkgName = mPackageNames.get(themePosition - 1);
                // The theme's resources come from another installed package, looked up by name.
                Context themeContext = mContext.createPackageContext(pkgName,
                        Context.CONTEXT_IGNORE_SECURITY);
                mNormalBitmap = BitmapFactory.decodeResource(themeContext.getResources(),
                        ResourceUtil.getDrawableId(themeContext, "number_icon_normal"));
                // Both bitmaps come from the same named drawable, so under a theme a pressed key
                // differs only by paint alpha.
                mPressedBitmap = BitmapFactory.decodeResource(themeContext.getResources(),
                        ResourceUtil.getDrawableId(themeContext, "number_icon_normal"));
            } catch (Exception e) {
            }
        } else {
            // set new pattern
            mNormalBitmap = ComUtils.loadDigitShapeNormal(mContext.getResources(), mDigitShapeId);
            mPressedBitmap = ComUtils.loadDigitShapePressed(mContext.getResources(), mDigitShapeId);
        }

        // Vertical label shift per shape id: default 2, -2 for shape 1, 6 for shapes 2 and 5, 10
        // for shape 11. For shape 2, mTxtFinalY = mTxtBaseY + 6.
        float space = 2;
        switch (mDigitShapeId) {
            case 1:
                space = -2;
                break;
            case 2:
                space = 6;
                break;
            case 5:
                space = 6;
                break;
            case 11:
                space = 10;
                break;

            default:
                break;
        }

        mTxtFinalY = mTxtBaseY + space;

        invalidate();
    }

    public void setOnDigitListener(OnDigitListener listener) {
        mOnDigitListener = listener;
    }

    /**
     * Notify the listener of the digit under the hit cell.
     */
    private void notifyDigitDetected() {
        // Needs mHitCell set; it is called only after detectAndAddHit found a cell.
        if (mOnDigitListener != null)
            mOnDigitListener.onDigitDetected(mDigitNumber[mHitCell.row][mHitCell.column]);
    }

    /**
     * Clear the pattern.
     */
    public void resetDigit() {
        // Dropping the hit cell removes the pressed highlight on the next draw.
        mHitCell = null;
        invalidate();
    }

    private void setDigitNumber() {
        // Only the constructor calls this, so a random layout stays fixed for the life of the
        // view.
        if (mAppLockerPreference.isRandomKeyboard()) {
            mRandomNums = Utils.getRandomNums();
            for (int i = 0; i < 3; ++i) {
                for (int j = 0; j < 3; ++j) {
                    // Row-major fill: row 1, column 2 takes element 1*3+2 = 5. The tenth element
                    // goes to the bottom-middle key.
                    mDigitNumber[i][j] = mRandomNums[i * 3 + j];
                }
            }
            mDigitNumber[3][1] = mRandomNums[9];
        } else {
            for (int i = 0; i < 3; ++i) {
                for (int j = 0; j < 3; ++j) {
                    // Gives the phone-style order: row 0 is 1 2 3, and row 2, column 2 is 9.
                    mDigitNumber[i][j] = String.valueOf(i * 3 + j + 1);
                }
            }
            mDigitNumber[3][1] = "0";
        }

        // The bottom-right key reports this label. onDraw shows it as the clear bitmap and draws
        // no text for it.
        mDigitNumber[3][2] = "Cancel";
    }

    /**
     * Stop accepting touch input.
     */
    public void disableInput() {
        // While false, onTouchEvent returns false and ignores every touch.
        mInputEnabled = false;
    }

    /**
     * Accept touch input again.
     */
    public void enableInput() {
        mInputEnabled = true;
    }

    /**
     * Twelve instances are built once and shared through of, so cells for the same position are
     * the same object.
     */
    public static class Cell {
        int row;
        int column;
        static Cell[][] sCells = new Cell[4][3];
        static {
            // 直接初始化数字矩阵，注意Cell的构造器是私有化的
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 3; j++) {
                    sCells[i][j] = new Cell(i, j);
                }
            }
        }

        private Cell(int row, int column) {
            checkRange(row, column);
            this.row = row;
            this.column = column;
        }

        public static synchronized Cell of(int row, int column) {
            checkRange(row, column);
            // Returns the cached instance and creates none.
            return sCells[row][column];
        }

        private static void checkRange(int row, int column) {
            // Negative values, or values above 3, throw IllegalArgumentException.
            if (row < 0 || row > 3) {
                throw new IllegalArgumentException(row + "row must be in range 0-2");
            }
            if (column < 0 || column > 3) {
                throw new IllegalArgumentException(column + "column must be in range 0-2");
            }
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored. With sNumberSize 100 and scale 1, the cell is 100, the
        // horizontal gap 25 and the vertical gap 12.5.
        mSquareWidth = mGlobalSize.sNumberSize * mScale;
        mSquareHeight = mSquareWidth;

        mSpaceWidth = mSquareWidth / 4f;
        mSpaceHeight = mSquareHeight / 8F;

        int viewWidth = (int) mSquareWidth * 3 + (int) mSpaceWidth * 2;
        // Each gap is truncated before multiplying: width 300 + 25*2 = 350, height 400 + 12*3 =
        // 436. Padding is not added.
        int viewHeight = (int) mSquareWidth * 4 + (int) mSpaceHeight * 3;

        setMeasuredDimension(viewWidth, viewHeight);
    }

    private Cell detectAndAddHit(float x, float y) {
        final Cell cell = checkForNewHit(x, y);
        if (cell != null) {
            mHitCell = cell;
            if (mEnableHapticFeedback) {
                // Vibrates only when the vibrate-feedback preference was on when the view was
                // built.
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, 3);
            }
        } else {
            return null;
        }
        return cell;
    }

    private Cell checkForNewHit(float x, float y) {
        final int rowHit = getRowHit(y);
        if (rowHit < 0) {
            return null;
        }
        final int columnHit = getColumnHit(x);
        if (columnHit < 0) {
            return null;
        }
        // 此位置没有按键
        if (rowHit == 3 && columnHit == 0) {
            return null;
        }

        return Cell.of(rowHit, columnHit);
    }

    private int getRowHit(float y) {
        // Row pitch is cell plus gap. With 100 and 12.5 and no padding, y=230 falls in [225,
        // 337.5] and returns 2. Bounds are inclusive, so a shared edge goes to the lower index.
        final float squareHeight = mSquareHeight + mSpaceHeight;
        float hitSize = squareHeight * mHitFactor;

        float offset = getPaddingTop() + (squareHeight - hitSize) / 2f;
        for (int i = 0; i < 4; i++) {

            final float hitTop = offset + squareHeight * i;
            if (y >= hitTop && y <= hitTop + hitSize) {
                return i;
            }
        }

        return -1;
    }

    private int getColumnHit(float x) {
        // Column pitch is cell plus gap. With 100 and 25, x=260 lies in [250, 375] and returns
        // column 2.
        final float squareWidth = mSquareWidth + mSpaceWidth;
        float hitSize = squareWidth * mHitFactor;

        float offset = getPaddingLeft() + (squareWidth - hitSize) / 2f;
        for (int i = 0; i < 4; i++) {

            final float hitLeft = offset + squareWidth * i;
            if (x >= hitLeft && x <= hitLeft + hitSize) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mInputEnabled || !isEnabled()) {
            return false;
        }

        // Only down, up and cancel are handled. A key is reported as soon as the finger goes down,
        // and moves are not tracked.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleActionUp(event);
                return true;
        }
        return false;
    }

    private void handleActionUp(MotionEvent event) {
        // Releasing clears the highlight but sends no further event.
        if (mHitCell != null) {
            resetDigit();
            invalidate();
        }
    }

    private void handleActionDown(MotionEvent event) {
        // Clears any earlier highlight before testing the new touch.
        resetDigit();

        final float x = event.getX();
        final float y = event.getY();

        final Cell hitCell = detectAndAddHit(x, y);
        if (hitCell != null) {
            final float startX = getCenterXForColumn(hitCell.column);
            final float startY = getCenterYForRow(hitCell.row);

            final float widthOffset = mSquareWidth / 2f;
            final float heightOffset = mSquareHeight / 2f;

            // Redraws the square of the pressed cell, centred on its centre point.
            invalidate((int) (startX - widthOffset), (int) (startY - heightOffset),
                    (int) (startX + widthOffset), (int) (startY + heightOffset));

            notifyDigitDetected();
        }
    }

    private float getCenterXForColumn(int column) {
        // With cell 100, gap 25 and no padding, column 1 has its centre at 125 + 50 = 175.
        return getPaddingLeft() + column * (mSquareWidth + mSpaceWidth) + mSquareWidth / 2f;
    }

    private float getCenterYForRow(int row) {
        return getPaddingTop() + row * (mSquareHeight + mSpaceHeight) + mSquareHeight / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float squareWidth = mSquareWidth + mSpaceWidth;
        final float squareHeight = mSquareHeight + mSpaceHeight;

        final int paddingTop = getPaddingTop();
        final int paddingLeft = getPaddingLeft();

        // 1.画圆形图形
        for (int i = 0; i < 3; i++) {
            final float topY = paddingTop + i * squareHeight;
            for (int j = 0; j < 3; j++) {
                final float leftX = paddingLeft + j * squareWidth;
                if (mHitCell != null) {
                    if (mHitCell.row == i && mHitCell.column == j) {
                        drawCircle(canvas, (int) leftX, (int) topY, true);
                    } else {
                        drawCircle(canvas, (int) leftX, (int) topY, false);
                    }
                } else {
                    drawCircle(canvas, (int) leftX, (int) topY, false);
                }
            }
        }

        // Step 3.1 画最后一行中间的数字键
        float topY = paddingTop + 3 * squareHeight;
        float leftX = paddingLeft + 1 * squareWidth;
        if ((mHitCell != null) && (mHitCell.row == 3 && mHitCell.column == 1)) {
            drawCircle(canvas, (int) leftX, (int) topY, true);
        } else {
            drawCircle(canvas, (int) leftX, (int) topY, false);
        }

        // Step 3.2 画删除键
        topY = paddingTop + 3 * squareHeight;
        leftX = paddingLeft + 2 * squareWidth;
        if ((mHitCell != null) && (mHitCell.row == 3 && mHitCell.column == 2)) {
            drawClear(canvas, (int) leftX, (int) topY, true);
        } else {
            drawClear(canvas, (int) leftX, (int) topY, false);
        }

        // 2.画出数字键对应的文字
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                final float centerX = getCenterXForColumn(i);
                final float centerY = getCenterYForRow(j);

                canvas.drawText(mDigitNumber[j][i], centerX, mTxtFinalY + centerY, mTextPaint);
            }
        }

        // 最后一行中间数字键的文字
        final float centerX = getCenterXForColumn(1);
        final float centerY = getCenterYForRow(3);
        canvas.drawText(mDigitNumber[3][1], centerX, mTxtFinalY + centerY, mTextPaint);
    }

    private void drawCircle(Canvas canvas, int leftX, int topY, boolean hitted) {
        Bitmap outerCircle = null;

        if (hitted) {
            // Reloads lazily when the bitmap is missing or was recycled by recycle() or
            // reloadDigit.
            if (mPressedBitmap == null
                    || (mPressedBitmap != null && mPressedBitmap.isRecycled())) {
                mPressedBitmap = ComUtils.loadDigitShapePressed(mContext.getResources(),
                        mDigitShapeId);
            }

            outerCircle = mPressedBitmap;
            mPaint.setAlpha(ALPHA_UP_PAINT);
        } else {
            if (mNormalBitmap == null
                    || (mNormalBitmap != null && mNormalBitmap.isRecycled())) {
                mNormalBitmap = ComUtils.loadDigitShapeNormal(mContext.getResources(),
                        mDigitShapeId);
            }

            outerCircle = mNormalBitmap;
            mPaint.setAlpha(ALPHA_DOWN_PAINT);
        }

        if (outerCircle != null) {
            // Both sizes come from the bitmap height, so the bitmap is treated as square.
            mBitmapWidth = mBitmapHeight = outerCircle.getHeight();

            float squareWidth = mSquareWidth;
            float squareHeight = mSquareHeight;

            // Negative when the bitmap is larger than the cell, which moves its corner up and left
            // before scaling.
            final int offsetX = (int) ((squareWidth - mBitmapHeight) / 2.0f);
            final int offsetY = (int) ((squareHeight - mBitmapWidth) / 2.0f);

            // The scale is the fit ratio capped at mScale. For a 120 px bitmap in a 100 px cell at
            // scale 1, sx = 0.833 and the offset is -10.
            final float sx = Math.min(mSquareWidth / mBitmapWidth, mScale);
            final float sy = Math.min(mSquareHeight / mBitmapHeight, mScale);

            // Pre-operations apply first, so the bitmap is scaled about its own centre and then
            // moved. In the example, pixel 0 lands at leftX and pixel 120 at leftX+100, filling
            // the cell exactly.
            mCircleMatrix.setTranslate(leftX + offsetX, topY + offsetY);
            mCircleMatrix.preTranslate(mBitmapWidth / 2, mBitmapHeight / 2);
            mCircleMatrix.preScale(sx, sy);
            mCircleMatrix.preTranslate(-mBitmapWidth / 2, -mBitmapHeight / 2);

            canvas.drawBitmap(outerCircle, mCircleMatrix, mPaint);
        }
    }

    private void drawClear(Canvas canvas, int leftX, int topY, boolean hitted) {
        if (hitted) {
            mPaint.setAlpha(ALPHA_UP_PAINT);
        } else {
            mPaint.setAlpha(ALPHA_DOWN_PAINT);
        }

        int width = mClearBitmap.getWidth();
        int height = mClearBitmap.getHeight();
        float squareWidth = mSquareWidth;
        float squareHeight = mSquareHeight;

        final int offsetX = (int) ((squareWidth - width) / 2.0f);
        final int offsetY = (int) ((squareHeight - height) / 2.0f);

        // Capped at 1, so the clear bitmap is shrunk to fit but never enlarged, and mScale does
        // not affect it.
        final float sx = Math.min(mSquareWidth / width, 1);
        final float sy = Math.min(mSquareHeight / height, 1);

        mCircleMatrix.setTranslate(leftX + offsetX, topY + offsetY);
        mCircleMatrix.preTranslate(width / 2, height / 2);
        mCircleMatrix.preScale(sx, sy);
        mCircleMatrix.preTranslate(-width / 2, -height / 2);

        canvas.drawBitmap(mClearBitmap, mCircleMatrix, mPaint);
        // Restores full alpha after the clear key is drawn.
        mPaint.setAlpha(ALPHA_UP_PAINT);
    }

    public void setScale(float scale) {
        mScale = scale;
        // There is no new layout request, so mSquareWidth changes only at the next measure pass.
        mTextPaint.setTextSize(mDigitSize * scale);
        invalidate();
    }

    public void recycle() {
        // Nulls the fields after recycling; drawCircle reloads them if the view is drawn again.
        if (mPressedBitmap != null && !mPressedBitmap.isRecycled()) {
            mPressedBitmap.recycle();
            mPressedBitmap = null;
        }

        if (mNormalBitmap != null && !mNormalBitmap.isRecycled()) {
            mNormalBitmap.recycle();
            mNormalBitmap = null;
        }
    }

    /**
     * onDigitDetected receives the key's label, which is a digit string or "Cancel".
     */
    public interface OnDigitListener {
        /**
         * Called with the text of the key that was pressed.
         * 
         * @param id
         */
        void onDigitDetected(String id);
    }
}
