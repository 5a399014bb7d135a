/*
 * Tracks a finger over a 3x3 grid and turns the gesture into an ordered list of cells. Touch
 * events go through moveTo and detectAndAddHit, which test hits against circles sized from the
 * measured squares, fill in skipped middle cells and keep mPattern and mPatternDrawLookup in step.
 * The listener gets copies of the list at start, on each added cell and when the finger lifts.
 * onDraw reads the same state to draw the trail, then each cell through drawCell, which subclasses
 * override. reloadPattern and resetPatternColor read storage only when called, so later changes to
 * those settings show only after another call.
 */
package com.jalrilio.applock.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalrilio.applock.R;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.util.ComUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 pattern the user draws to set or enter the lock pattern. Cells are drawn with the
 * chosen pattern style pictures (ptnormal.png / ptpressed.png in the data folder) or, without
 * them, as plain circles; the trail uses DRAW_LINE_COLOR and DRAW_LINE_ALPHA.
 */
public class LockPatternView extends View {

    /** One cell of the 3x3 grid; instances are shared, so they compare by identity. */
    public static class Cell {
        /**
         * Built once in the static block; of() hands out these same nine objects, which is why
         * identity comparison works.
         */
        private static final Cell[][] sCells = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    sCells[i][j] = new Cell(i, j);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Anything outside 0-2 throws IllegalArgumentException instead of returning null.
         */
        public static Cell of(int row, int column) {
            if (row < 0 || row > 2 || column < 0 || column > 2) {
                throw new IllegalArgumentException("row and column must be 0-2");
            }
            return sCells[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Trail alpha out of 255, about half opaque; used unless the stored setting is followed.
     */
    private static final int DEFAULT_LINE_ALPHA = 128;

    private OnPatternListener mOnPatternListener;
    /**
     * Cells in the order they were entered; capacity 9, since no cell can be added twice.
     */
    private final ArrayList<Cell> mPattern = new ArrayList<>(9);
    /**
     * True for each cell already in mPattern; addCellToPattern and resetPattern keep it in step,
     * so hit tests skip used cells without searching the list.
     */
    private final boolean[][] mPatternDrawLookup = new boolean[3][3];
    /**
     * True from the first hit of a gesture until lift or cancel; while set, onDraw extends the
     * trail to the finger.
     */
    private boolean mPatternInProgress = false;
    private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
    /**
     * Last finger position, -1 until the first touch.
     */
    private float mInProgressX = -1;
    private float mInProgressY = -1;

    /**
     * Share of the smaller available side that the square view takes; set by reloadPattern or a
     * subclass.
     */
    protected float mScale = 1f;
    protected float mSquareWidth;
    protected float mSquareHeight;
    private int mLineColor;
    private int mLineAlpha = DEFAULT_LINE_ALPHA;
    protected Bitmap mBitmapNormal;
    protected Bitmap mBitmapPressed;

    protected final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mCurrentPath = new Path();
    private final RectF mDst = new RectF();

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        // A 3dp ring width converted to pixels, e.g. 9px at density 3.
        mCirclePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        // Loads the trail colour before the first draw.
        resetPatternColor();
    }

    /**
     * Loads the pattern style pictures and sets the size (the grid takes scale of the width).
     *
     * @param lockSetting true to follow the user's trail setting (DRAW_LINE_ALPHA, 0 hides the
     *                    trail); false always shows the trail, as when a new pattern is chosen
     */
    public void reloadPattern(boolean lockSetting, float scale) {
        mScale = scale;
        // Frees the previous pictures before loading new ones, so repeated reloads do not keep old
        // bitmaps alive.
        recycle();
        mBitmapNormal = ComUtils.loadPatternStyle(ComUtils.getPtNormalPath(getContext()));
        mBitmapPressed = ComUtils.loadPatternStyle(ComUtils.getPtPressedPath(getContext()));
        // With lockSetting true a stored 0 makes the trail fully transparent, while selected cells
        // are still marked.
        mLineAlpha = lockSetting
                ? BasedSharedPref.getInstance(getContext()).getIntPref(BasedSharedPref.DRAW_LINE_ALPHA, DEFAULT_LINE_ALPHA)
                : DEFAULT_LINE_ALPHA;
        // requestLayout is needed because mScale changes the measured size, not only the look.
        requestLayout();
        invalidate();
    }

    /** Back to the trail colour the user chose (DRAW_LINE_COLOR). */
    public void resetPatternColor() {
        // Falls back to the plugin_calendar_color resource when no colour is stored.
        mLineColor = BasedSharedPref.getInstance(getContext()).getIntPref(BasedSharedPref.DRAW_LINE_COLOR,
                getResources().getColor(R.color.plugin_calendar_color));
        invalidate();
    }

    public void recycle() {
        if (mBitmapNormal != null && !mBitmapNormal.isRecycled()) {
            mBitmapNormal.recycle();
        }
        if (mBitmapPressed != null && !mBitmapPressed.isRecycled()) {
            mBitmapPressed.recycle();
        }
        // Nulled so drawCell falls back to plain circles instead of using recycled bitmaps.
        mBitmapNormal = null;
        mBitmapPressed = null;
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        mOnPatternListener = onPatternListener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        // Wrong turns the trail and the selected dots red; it lasts until resetPattern, which
        // every new touch down runs.
        mPatternDisplayMode = displayMode;
        invalidate();
    }

    /**
     * Clears without calling the listener, unlike a cancelled gesture.
     */
    public void clearPattern() {
        resetPattern();
    }

    private void resetPattern() {
        mPattern.clear();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                mPatternDrawLookup[i][j] = false;
            }
        }
        // A fresh pattern always starts in Correct mode.
        mPatternDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // UNSPECIFIED carries no usable size, so the screen width stands in for the width, and the
        // width for the height.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = width;
        }
        // E.g. 1080 wide, 1600 high, mScale 0.8: side = 1080 * 0.8 = 864; the view is always
        // square.
        int side = (int) (Math.min(width, height) * mScale);
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Each cell gets a third of the padded area; with 864 and no padding that is 288 per
        // square.
        mSquareWidth = (w - getPaddingLeft() - getPaddingRight()) / 3f;
        mSquareHeight = (h - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float getCenterXForColumn(int column) {
        return getPaddingLeft() + column * mSquareWidth + mSquareWidth / 2f;
    }

    private float getCenterYForRow(int row) {
        return getPaddingTop() + row * mSquareHeight + mSquareHeight / 2f;
    }

    /** The cell whose inner circle (70% of the square) holds the point, or null. */
    private Cell checkForNewHit(float x, float y) {
        // Radius is 0.35 of the square, e.g. 0.35 * 288 = 100.8px; points in the gaps between
        // circles hit nothing.
        float radius = Math.min(mSquareWidth, mSquareHeight) * 0.35f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float dx = x - getCenterXForColumn(column);
                float dy = y - getCenterYForRow(row);
                // Used cells are skipped, so the first unused circle that holds the point wins and
                // no cell repeats.
                if (dx * dx + dy * dy <= radius * radius && !mPatternDrawLookup[row][column]) {
                    return Cell.of(row, column);
                }
            }
        }
        return null;
    }

    /** Adds the hit cell, and first the cell jumped over on a straight line, as users expect. */
    private Cell detectAndAddHit(float x, float y) {
        final Cell cell = checkForNewHit(x, y);
        if (cell == null) {
            return null;
        }
        if (!mPattern.isEmpty()) {
            final Cell last = mPattern.get(mPattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            // Fills only when neither delta is ±1, so both are 0 or ±2: from (0,0) to (0,2) the
            // deltas are 0 and 2 and (0,1) is added first; from (0,0) to (2,1) the column delta is
            // 1 and nothing is filled.
            if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
                // Halving ±2 gives ±1, the middle row or column; halving 0 keeps it as it is.
                int fillRow = last.row + dRow / 2;
                int fillColumn = last.column + dColumn / 2;
                // A middle cell already in the pattern is passed over rather than added twice.
                if (!mPatternDrawLookup[fillRow][fillColumn]) {
                    addCellToPattern(Cell.of(fillRow, fillColumn));
                }
            }
        }
        addCellToPattern(cell);
        return cell;
    }

    private void addCellToPattern(Cell newCell) {
        mPatternDrawLookup[newCell.getRow()][newCell.getColumn()] = true;
        mPattern.add(newCell);
        if (mOnPatternListener != null) {
            // The listener gets a copy, so it may keep the list while mPattern goes on changing.
            mOnPatternListener.onPatternCellAdded(new ArrayList<>(mPattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view reports every touch as unhandled.
        if (!isEnabled()) {
            return false;
        }
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every new touch drops the previous pattern, including a Wrong display.
                resetPattern();
                if (detectAndAddHit(x, y) != null) {
                    mPatternInProgress = true;
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternStart();
                    }
                } else if (mPatternInProgress) {
                    mPatternInProgress = false;
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternCleared();
                    }
                }
                mInProgressX = x;
                mInProgressY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Batched historical points are replayed in order, so a fast swipe still hits
                // cells that lie between two reported positions.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                moveTo(x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A lift with no cell hit reports nothing.
                if (!mPattern.isEmpty()) {
                    mPatternInProgress = false;
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternDetected(new ArrayList<>(mPattern));
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                mPatternInProgress = false;
                // resetPattern also redraws, so no separate invalidate is needed here.
                resetPattern();
                if (mOnPatternListener != null) {
                    mOnPatternListener.onPatternCleared();
                }
                return true;
        }
        return false;
    }

    private void moveTo(float x, float y) {
        int before = mPattern.size();
        Cell hit = detectAndAddHit(x, y);
        // A gesture that began outside the grid starts at its first hit, so onPatternStart is sent
        // then rather than at touch down.
        if (hit != null && before == 0) {
            mPatternInProgress = true;
            if (mOnPatternListener != null) {
                mOnPatternListener.onPatternStart();
            }
        }
        mInProgressX = x;
        mInProgressY = y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final boolean wrong = mPatternDisplayMode == DisplayMode.Wrong;
        final float radius = Math.min(mSquareWidth, mSquareHeight) * 0.35f;

        if (!mPattern.isEmpty()) {
            mPathPaint.setColor(wrong ? Color.RED : mLineColor);
            // Alpha is set after the colour, because setColor also replaces the alpha.
            mPathPaint.setAlpha(mLineAlpha);
            // Trail width is 0.3 of the cell radius, about 30px for a radius of 100.8.
            mPathPaint.setStrokeWidth(radius * 0.3f);
            // rewind empties the reused path for each frame.
            mCurrentPath.rewind();
            for (int i = 0; i < mPattern.size(); i++) {
                Cell cell = mPattern.get(i);
                float cx = getCenterXForColumn(cell.column);
                float cy = getCenterYForRow(cell.row);
                if (i == 0) {
                    mCurrentPath.moveTo(cx, cy);
                } else {
                    mCurrentPath.lineTo(cx, cy);
                }
            }
            // While the finger is down, the trail runs on from the last cell to the finger.
            if (mPatternInProgress) {
                mCurrentPath.lineTo(mInProgressX, mInProgressY);
            }
            canvas.drawPath(mCurrentPath, mPathPaint);
        }

        // Cells are drawn after the trail so they cover its ends; index row*3+column runs 0-8,
        // matching the nine pictures a subclass holds.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                drawCell(canvas, getCenterXForColumn(column), getCenterYForRow(row), radius,
                        row * 3 + column, mPatternDrawLookup[row][column], wrong);
            }
        }
    }

    /** Draws one cell; index is row*3+column. */
    protected void drawCell(Canvas canvas, float cx, float cy, float radius, int index,
                            boolean selected, boolean wrong) {
        // The pressed picture is used only for a selected cell and only when one was loaded;
        // otherwise the normal picture.
        Bitmap bitmap = selected && mBitmapPressed != null ? mBitmapPressed : mBitmapNormal;
        if (bitmap != null && !bitmap.isRecycled()) {
            mDst.set(cx - radius, cy - radius, cx + radius, cy + radius);
            canvas.drawBitmap(bitmap, null, mDst, mCirclePaint);
        } else {
            mCirclePaint.setStyle(Paint.Style.STROKE);
            mCirclePaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius, mCirclePaint);
        }
        // A selected cell also gets a filled dot of 0.3 radius, red in Wrong mode, on top of
        // either look.
        if (selected) {
            mCirclePaint.setStyle(Paint.Style.FILL);
            mCirclePaint.setColor(wrong ? Color.RED : mLineColor);
            canvas.drawCircle(cx, cy, radius * 0.3f, mCirclePaint);
        }
    }
}
