/*
 * Draws a numeric keypad laid out as four rows of three keys. Nine digit keys fill a 3x3 grid, a
 * tenth digit sits at the bottom centre, the bottom right is a delete key, and the bottom-left
 * slot is empty and ignores touches. Key shapes come either from built-in bitmaps or, when a theme
 * style is applied and the view is not a preview, from a drawable in another installed package; a
 * colour-matrix filter built from the digit colour tints them. A touch-down maps the point to a
 * Cell, highlights it and passes its label to the OnDigitListener; touch-up or cancel clears the
 * highlight. Square sizes are recomputed only in onMeasure, so a new scale from setMyView reaches
 * layout, hit-testing and drawing only after a measure pass.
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
 * 数字键盘的控件
 */
public class LockNumberDemo extends View {
    private GlobalSize mGlobalSize;
    static final int STATUS_BAR_HEIGHT = 25;

    /**
     * Pressed keys are drawn fully opaque; released keys and the idle delete key use 153, which is
     * 60% of 255.
     */
    private static final int ALPHA_UP_PAINT = 255;
    private static final int ALPHA_DOWN_PAINT = 153;


    /**
     * calcColors divides each channel of the digit colour by this colour's channel, so shape
     * bitmaps drawn in this near-white tone come out close to the digit colour.
     */
    private static final int NORMAL_BASE_COLOR = 0xfff0f0f0;
    private ColorMatrixColorFilter mLightFilter;



    /**
     * mTxtBaseY moves the text baseline below a key centre so the glyphs sit vertically centred;
     * mTxtFinalY adds a per-shape adjustment on top.
     */
    private float mTxtBaseY, mTxtFinalY;

    private Paint mPaint = new Paint();
    private Bitmap mClearBitmap;
    /**
     * Both bitmaps are recycled by recycle(); drawCircle reloads the built-in shape whenever one
     * is null or recycled.
     */
    private Bitmap mPressedBitmap, mNormalBitmap;

    /**
     * Pixel size of one key square, set in onMeasure from GlobalSize and mScale; width and height
     * are equal.
     */
    private float mSquareWidth,mSquareHeight;
    public int mViewHeight;
    /**
     * Horizontal gap is a quarter of a square and vertical gap an eighth; onMeasure and all layout
     * maths use square plus gap as the per-key pitch.
     */
    private float mSpaceWidth;
    private float mSpaceHeight;
    private Paint mTextPaint = new Paint();
    private Cell mHitCell;
    /**
     * These fields are static, so each constructor call overwrites them for every instance of this
     * view.
     */
    public static int mDigitColor = 0xFF555555;
    public static float mDigitSize = 30f;
    private float mScale = 1.0f;
    /**
     * When true, reloadDigit ignores any applied theme and loads the built-in shape bitmaps.
     */
    private boolean isPreview = true;
    private int mDigitShapeId = 0;

    /**
     * Key labels indexed [row][column]; [3][0] is never set, and [3][2] holds the label reported
     * when the delete key is pressed.
     */
    private String[][] mDigitNumber = new String[4][3];

    /**
     * Filled for indices 0 to 10 on each measure through ComUtils.dPicturePoint.
     */
    private Point[] mPoints = new Point[11];
    private boolean mInputEnabled = true;
    private OnDigitListener mOnDigitListener;

    /**
     * Only the central 60% of each key pitch along each axis counts as a hit, so touches near the
     * gaps between keys are ignored.
     */
    private float mHitFactor = 0.6f;

    private boolean mEnableHapticFeedback = false;
    /**
     * Receives the label of the touched key: a digit string, or "Cancel" for the delete key.
     */
    public interface OnDigitListener {
        void onDigitDetected(String digit);
    }

    private boolean isApplyThemeStyle=false;
    private ThemeDbManager mThemeDbManager;

    //テーマのパッケージ名を一覧する ArrayList
    private ArrayList<String> mPackageNames = new ArrayList<String>();

    private Context mContext;
    private BasedSharedPref mBasedSp;
    private AppLockerPreference mAppLockerPreference;
    private String[] mRandomNums = new String[10];

    public LockNumberDemo(Context context) {
        this(context, null);
    }

    /**
     * Order matters here: the text metrics must be set before reloadDigit derives mTxtFinalY, and
     * mDigitColor must be read before calcColors builds the filter.
     */
    public LockNumberDemo(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context.getApplicationContext();
        mGlobalSize = GlobalSize.getInstance();
        mBasedSp = BasedSharedPref.getInstance(context);
        mAppLockerPreference = new AppLockerPreference(context);
        // 触觉反馈
        mEnableHapticFeedback = new PreferenceManagers(mContext)
                .getBooleanPref(
                        mContext.getString(R.string.vibrate_feedback_preference),
                        false);

        // Falls back to white when no digit colour has been stored.
        mDigitColor = mBasedSp.getIntPref(
                "DIGIT_COLOR",
                context.getResources().getColor(android.R.color.white));

        mDigitShapeId = mBasedSp.getIntPref("DIGIT_SHAPE_RESID", 0);

        setClickable(true);
        mClearBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.grid_delete);

        // Overwrites the static default size with the dimension resource before the text paint
        // uses it.
        mDigitSize = mContext.getResources().getDimension(
                R.dimen.digit_demo_font_size);
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setDither(true);

        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(mDigitSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(context.getResources().getColor(
                android.R.color.white));
        // With CLEAR, each glyph erases the pixels already drawn beneath it instead of painting
        // the colour set above, so digits are cut out of the key shapes.
        mTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        final Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Half the span from ascent to bottom, minus bottom, moves the glyph's vertical midpoint
        // onto the y passed to drawText; with ascent -28 and bottom 8 this gives 18 - 8 = 10.
        mTxtBaseY = (((fm.bottom - fm.ascent) / 2) - fm.bottom);

        setDigitNumber();

        reloadDigit(mDigitShapeId);
        calcColors();
    }

    /**
     * f scales the text immediately and the key squares at the next onMeasure; labels are rebuilt,
     * so a random keyboard is reshuffled.
     */
    public void setMyView(float f,boolean isPreview) {
        this.isPreview = isPreview;
        mScale = f;
        mTextPaint.setTextSize(mDigitSize * f);
        final Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // The metrics are read after the new text size is applied above.
        mTxtBaseY = (((fm.bottom - fm.ascent) / 2) - fm.bottom);
        setDigitNumber();
        reloadDigit(mDigitShapeId);
        calcColors();
        invalidate();
    }

    /**
     * Builds a 4x5 colour matrix whose diagonal (entries 0, 6, 12 and 18) scales each channel by
     * the ratio of the digit colour to the base colour, with no offsets. For 0xFF555555 the red
     * factor is 85/240, about 0.354, and alpha stays 1.
     */
    private void calcColors() {
        float[] colorMatrix = new float[] { (float) Color.red(mDigitColor)
                / Color.red(NORMAL_BASE_COLOR), 0, 0, 0, 0, 0,
                (float) Color.green(mDigitColor) / Color.green(NORMAL_BASE_COLOR),
                0, 0, 0, 0, 0,
                (float) Color.blue(mDigitColor) / Color.blue(NORMAL_BASE_COLOR),
                0, 0, 0, 0, 0,
                (float) Color.alpha(mDigitColor) / Color.alpha(NORMAL_BASE_COLOR),
                0

        };
        mLightFilter = new ColorMatrixColorFilter(colorMatrix);

        mPaint.setColorFilter(mLightFilter);
    }

    /** 数字颜色（重置） */
    public void reloadColor(int color) {
        mDigitColor = color;
        calcColors();
        invalidate();
    }

    /** 重新加载DIGIT */
    public void reloadDigit(int digitResId) {
        // Old bitmaps are recycled before new ones are loaded; if a later step fails, drawCircle
        // finds them recycled and falls back to the built-in shape for mDigitShapeId.
        mDigitShapeId = digitResId;
        recycle();
        SharedDbManager sharedDbManager = SharedDbManager.getInstace();
        sharedDbManager.init(LockApplication.getAppContext());

        // The flag is stored as a string; Boolean.valueOf yields false for null or any text other
        // than "true".
        isApplyThemeStyle=Boolean.valueOf(sharedDbManager.selectSharedPreferences("IS_APPLY_THEME_STYLE"));
        if(!isApplyThemeStyle||isPreview){
            mNormalBitmap = ComUtils.loadDigitShapeNormal(mContext.getResources(), digitResId);
            mPressedBitmap = ComUtils.loadDigitShapePressed(mContext.getResources(), digitResId);
        }else{
            try {
                String useThemeStylePositionStr = sharedDbManager.selectSharedPreferences("THEME_PREVIEW_LOCAL_STYLE_POSITION");
                // The stored position is 1-based, hence the minus one. A non-numeric position, an
                // out-of-range index or a missing package all end in the catch below, which leaves
                // the previous bitmaps in place.
                int useThemeStylePosition = Integer.valueOf(useThemeStylePositionStr);

                mThemeDbManager = ThemeDbManager.getInstace();
                mThemeDbManager.init(LockApplication.getAppContext());
                mPackageNames = mThemeDbManager.selectAllTheme();
                //適用パッケージのpackageNameを取得する。
                String packageName = mPackageNames.get(useThemeStylePosition-1);
                //適用のパッケージのコンテキストを取得
                Context packageContext=mContext.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);

                // Normal and pressed bitmaps decode the same drawable here, so themed keys differ
                // only by paint alpha.
                String themePatterPointName = "number_icon_normal";
                mNormalBitmap = BitmapFactory.decodeResource(packageContext.getResources(), ResourceUtil.getDrawableId(packageContext, themePatterPointName));
                mPressedBitmap = BitmapFactory.decodeResource(packageContext.getResources(), ResourceUtil.getDrawableId(packageContext, themePatterPointName));
            } catch (Exception e) {
            }
        }

        // Shapes 2, 5 and 10 push the text down 6 px, shape 1 raises it by 2 px, and any other
        // shape uses 2 px. With a base of 10 and shape 5, mTxtFinalY is 16.
        float offset = 2;
        // The text offset is keyed on mDigitShapeId, which now holds the digitResId argument.
        switch (mDigitShapeId) {
            case 10:
                offset = 6;
                break;
            case 5:
                offset = 6;
                break;
            case 1:
                offset = -2;
                break;
            case 2:
                offset = 6;
                break;
            default:
                offset = 2;
                break;

        }
        // Uses whatever mTxtBaseY holds now, which is why setMyView recomputes the metrics before
        // calling reloadDigit.
        mTxtFinalY = mTxtBaseY + offset;

        invalidate();
    }

    /** 设置设置监听器 */
    public void setOnDigitListener(OnDigitListener onDigitListener) {
        mOnDigitListener = onDigitListener;
    }

    /**
     * Requires mHitCell to be non-null; it is only called after detectAndAddHit has returned a
     * cell.
     */
    private void notifyDigitDetected() {
        if (mOnDigitListener != null) {
            mOnDigitListener.onDigitDetected(mDigitNumber[mHitCell.row][mHitCell.column]);
        }
    }

    public void resetDigit() {
        mHitCell = null;
        invalidate();
    }

    /*
     * 设置数字的值
     */
    private void setDigitNumber() {
        // In random mode the first nine values fill the 3x3 grid row by row and the tenth goes to
        // the bottom centre. Otherwise [i][j] gets i*3+j+1, so [2][0] is "7", and the bottom
        // centre is "0".
        if (mAppLockerPreference.isRandomKeyboard()) {
            mRandomNums = Utils.getRandomNums();
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    mDigitNumber[i][j] = mRandomNums[i * 3 + j];
                }
            }
            mDigitNumber[3][1] = mRandomNums[9];
        } else {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    mDigitNumber[i][j] = String.valueOf(i * 3 + j + 1);
                }
            }
            mDigitNumber[3][1] = "0";
        }
        // The delete key has a label only for the listener; onDraw shows a bitmap there instead of
        // text.
        mDigitNumber[3][2] = "Cancel";
    }

    /** 数字输入禁用 */
    public void disableInput() {
        mInputEnabled = false;
    }

    /** 启用数字输入 */
    public void enableInput() {
        mInputEnabled = true;
    }

    /**
     * 图形单位
     */
    public static class Cell {

        int row, column;

        /**
         * A pool of all 12 cells, prefilled by the static block, so Cell.of hands out shared
         * instances instead of allocating new ones.
         */
        static Cell[][] sCells = new Cell[4][3];

        private Cell(int row, int column) {
            checkRange(row, column);
            this.row = row;
            this.column = column;
        }

        public static synchronized Cell of(int row, int column) {
            checkRange(row, column);
            return sCells[row][column];
        }

        /**
         * Rejects negative values and values above 3 for either index with an
         * IllegalArgumentException.
         */
        private static void checkRange(int row, int column) {
            if (row < 0 || row > 3) {
                throw new IllegalArgumentException(row
                        + "row must be in range 0-" + (3 - 1));
            }
            if (column < 0 || column > 3) {
                throw new IllegalArgumentException(column
                        + "column must be in range 0-" + (3 - 1));
            }
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }

        /**
         * 预填充，避免使用的时候创建新的对象
         */
        static {
            // Runs after sCells has been created, so every valid [row][column] slot holds its own
            // Cell.
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 3; j++) {
                    sCells[i][j] = new Cell(i, j);
                }
            }
        }
    }

    /*
     * @see
     * android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored: size comes only from GlobalSize and mScale. With
        // sSquaredSize 100 and scale 1, the gaps are 25 and 12.5, the width is 300+50 = 350, and
        // the height is 400+12*3 = 436, because each gap is truncated to int first.
        mSquareWidth = mGlobalSize.sSquaredSize * mScale;
        mSquareHeight = mSquareWidth;

        mSpaceWidth =mSquareWidth / 4f;
        mSpaceHeight = mSquareHeight / 8f;

        int viewWidth = (int)mSquareWidth * 3
                + (int)mSpaceWidth * 2;
        int viewHeight = (int)mSquareWidth * 4
                + (int)mSpaceHeight * 3;

        mViewHeight = viewHeight;

        setMeasuredDimension(viewWidth, viewHeight);
        for (int i = 0; i <= 10; i++) {
            mPoints[i] = ComUtils.dPicturePoint(i, viewWidth, viewHeight,(int) mSquareWidth, (int) mSquareHeight);
        }
    }

    /**
     * Stores the hit as the highlighted cell and, if enabled, vibrates regardless of global and
     * view haptic settings.
     */
    private Cell detectAndAddHit(float x, float y) {
        final Cell cell = checkForNewHit(x, y);
        if (cell != null) {
            mHitCell = cell;
            if (mEnableHapticFeedback) {
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                        HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
                                | HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
            }
            return mHitCell;
        } else {
            return null;
        }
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

        // The bottom-left slot has no key, so touches there are dropped.
        if (rowHit == 3 && columnHit == 0) {
            return null;
        }
        return Cell.of(rowHit, columnHit);
    }

    /**
     * Each row's hit band is hitFactor times the pitch, centred within the pitch. With square 100
     * and gap 12.5, the pitch is 112.5 and the band is 67.5, so row 0 spans 22.5..90 and row 1
     * spans 135..202.5; anything between bands returns -1.
     */
    private int getRowHit(final float y) {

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

    /**
     * Same scheme horizontally: with square 100 and gap 25, the pitch is 125 and the band is 75,
     * so column 0 spans 25..100.
     */
    private int getColumnHit(final float x) {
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

    /*
     * @see
     * android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed, so the touch passes on while input is
        // disabled.
        if (!mInputEnabled || !isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown(event);
                return true;
            case MotionEvent.ACTION_UP:
                handleActionUp(event);
                return true;
            case MotionEvent.ACTION_CANCEL:
                resetDigit();
                return true;
        }
        return false;
    }

    private void handleActionUp(MotionEvent event) {
        if (mHitCell != null) {
            resetDigit();
            invalidate();
        }
    }

    /**
     * The previous highlight is cleared first, so a touch that misses every key leaves nothing
     * highlighted. Only the hit key's square is repainted, and the listener is notified
     * afterwards.
     */
    private void handleActionDown(MotionEvent event) {
        resetDigit();
        final float x = event.getX();
        final float y = event.getY();
        final Cell hitCell = detectAndAddHit(x, y);
        if (hitCell != null) {
            final float startX = getCenterXForColumn(hitCell.column);
            final float startY = getCenterYForRow(hitCell.row);
            final float widthOffset = mSquareWidth / 2f;
            final float heightOffset = mSquareHeight / 2f;
            invalidate((int) (startX - widthOffset),
                    (int) (startY - heightOffset),
                    (int) (startX + widthOffset), (int) (startY + heightOffset));
            notifyDigitDetected();
        }
    }

    /**
     * Padding plus column times pitch plus half a square gives the key centre: column 2 with
     * square 100 and gap 25 lands at 250+50 = 300.
     */
    private float getCenterXForColumn(int column) {
        final float squareWidth = mSquareWidth + mSpaceWidth;
        return getPaddingLeft() + column * squareWidth + mSquareWidth / 2f;
    }

    private float getCenterYForRow(int row) {
        final float squareHeight = mSquareHeight + mSpaceHeight;
        return getPaddingTop() + row * squareHeight + mSquareHeight / 2f;
    }

    /*
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // All key backgrounds are drawn before any text, because the text paint clears pixels and
        // must cut into shapes that are already drawn.
        final float squareWidth = mSquareWidth + mSpaceWidth;
        final float squareHeight = mSquareHeight + mSpaceHeight;

        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();

        for (int i = 0; i < 3; i++) {
            final float topY = paddingTop + i * squareHeight;
            for (int j = 0; j < 3; j++) {
                final float leftX = paddingLeft + j * squareWidth;

                boolean hit = false;

                if (mHitCell != null) {
                    hit = (mHitCell.row == i && mHitCell.column == j);
                    if (hit) {
                        drawCircle(canvas, (int) leftX, (int) topY, true);
                    } else {
                        drawCircle(canvas, (int) leftX, (int) topY, false);
                    }
                } else {
                    drawCircle(canvas, (int) leftX, (int) topY, false);
                }
            }
        }

        // The bottom-centre key sits in column 1 of row 3.
        float topY = paddingTop + 3f * squareHeight;
        float leftX = paddingLeft + 1f * squareWidth;
        boolean hit = false;
        if (mHitCell != null) {
            hit = (mHitCell.row == 3 && mHitCell.column == 1);
            if (hit) {
                drawCircle(canvas, (int) leftX, (int) topY, true);
            } else {
                drawCircle(canvas, (int) leftX, (int) topY, false);
            }
        } else {
            drawCircle(canvas, (int) leftX, (int) topY, false);
        }

        // The delete key at row 3, column 2 uses mClearBitmap and gets no text.
        topY = paddingTop + 3f * squareHeight;
        leftX = paddingLeft + 2f * squareWidth;
        hit = false;
        if (mHitCell != null) {
            hit = (mHitCell.row == 3 && mHitCell.column == 2);
            if (hit) {

                drawClear(canvas, (int) leftX, (int) topY, true);
            } else {
                drawClear(canvas, (int) leftX, (int) topY, false);
            }
        } else {
            drawClear(canvas, (int) leftX, (int) topY, false);
        }

        // Here i walks columns and j walks rows, so labels are read as [j][i].
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                float centerX = getCenterXForColumn(i);
                float centerY = getCenterYForRow(j);

                canvas.drawText(mDigitNumber[j][i], centerX, mTxtFinalY
                        + centerY, mTextPaint);
            }
        }

        // Only the bottom-centre label is drawn in row 3; the delete key's label is never
        // rendered.
        float centerX = getCenterXForColumn(1);
        float centerY = getCenterYForRow(3);
        canvas.drawText(mDigitNumber[3][1], centerX, mTxtFinalY + centerY,
                mTextPaint);

    }

    /**
     * One matrix shared by drawCircle and drawClear; setTranslate resets it on every use.
     */
    private final Matrix mCircleMatrix = new Matrix();

    /**
     * partOfPattern selects the pressed bitmap at full alpha or the normal bitmap at 60% alpha. A
     * missing or recycled bitmap is reloaded from the built-in shape set first.
     */
    private void drawCircle(Canvas canvas, int left, int top, boolean partOfPattern) {
        Bitmap bitmap;
        if (partOfPattern) {
            if ((mPressedBitmap == null)
                    || ((mPressedBitmap != null) && mPressedBitmap.isRecycled())) {
                mPressedBitmap = ComUtils
                        .loadDigitShapePressed(mContext.getResources(),
                        mDigitShapeId);
            }
            bitmap = mPressedBitmap;
            mPaint.setAlpha(ALPHA_UP_PAINT);
        } else {
            if ((mNormalBitmap == null)
                    || ((mNormalBitmap != null) && mNormalBitmap.isRecycled())) {

                mNormalBitmap = ComUtils.loadDigitShapeNormal(
                        mContext.getResources(), mDigitShapeId);

            }
            bitmap = mNormalBitmap;
            mPaint.setAlpha(ALPHA_DOWN_PAINT);
        }

        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float squareWidth = mSquareWidth;
            float squareHeight = mSquareHeight;

            // 缩放
            int xCenter = (int) ((squareWidth - width) / 2f);
            int yCenter = (int) ((squareHeight - height) / 2f);

            // Scale factors are capped at 1, so bitmaps shrink to fit but never grow. A 150 px
            // bitmap in a 100 px square gets xCenter -25 and scale 0.667 about its centre at 75,
            // so it covers 0..100 of the square.
            float sx = Math.min(mSquareWidth / width, 1.0f);
            float sy = Math.min(mSquareHeight / height, 1.0f);
            mCircleMatrix.setTranslate(left + xCenter, top + yCenter);
            mCircleMatrix.preTranslate(width / 2, height / 2);
            mCircleMatrix.preScale(sx, sy);
            mCircleMatrix.preTranslate(-width / 2, -height / 2);
            canvas.drawBitmap(bitmap, mCircleMatrix, mPaint);
        }
    }

    /**
     * Lays out the delete bitmap with the same centring and scaling as drawCircle, then restores
     * full alpha on the shared paint.
     */
    private void drawClear(Canvas canvas, int left, int top, boolean partOfPattern) {
        if (partOfPattern) {
            mPaint.setAlpha(ALPHA_UP_PAINT);
        } else {
            mPaint.setAlpha(ALPHA_DOWN_PAINT);
        }

        int width = mClearBitmap.getWidth();
        int height = mClearBitmap.getHeight();
        float squareWidth = mSquareWidth;
        float squareHeight = mSquareHeight;

        // 缩放
        int xCenter = (int) ((squareWidth - width) / 2f);
        int yCenter = (int) ((squareHeight - height) / 2f);

        float sx = Math.min(mSquareWidth / width, 1.0f);
        float sy = Math.min(mSquareHeight / height, 1.0f);
        mCircleMatrix.setTranslate(left + xCenter, top + yCenter);
        mCircleMatrix.preTranslate(width / 2, height / 2);
        mCircleMatrix.preScale(sx, sy);
        mCircleMatrix.preTranslate(-width / 2, -height / 2);
        canvas.drawBitmap(mClearBitmap, mCircleMatrix, mPaint);
        mPaint.setAlpha(ALPHA_UP_PAINT);

    }

    /**
     * 释放bitmap资源
     */
    public void recycle() {
        if (mPressedBitmap != null && !mPressedBitmap.isRecycled()) {
            mPressedBitmap.recycle();
        }
        if (mNormalBitmap != null && !mNormalBitmap.isRecycled()) {
            mNormalBitmap.recycle();
        }
    }
}
