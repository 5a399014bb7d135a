/*
 * Lays out a vertical RecyclerView list split into sections, one row at a time, and keeps only the
 * rows that cover the visible area plus any scroll look-ahead. The whole scroll state is an
 * anchor: the first position of the top row and that row's offset from the top padding. fill()
 * scraps every view and rebuilds the rows from the anchor down, recording each one in mRows.
 * layoutRow reads a section entry cached in mSections to set a row's column count, and rowStart
 * uses the same entry to snap a position back to the start of its grid row. Scrolling moves the
 * anchor and calls fill() again, and any adapter change drops the section cache.
 */
package com.jalrilio.applock.ui.widget.superslim;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.jalrilio.applock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical list made of sections. Every item names the first position of its section; that first
 * item (a header when its layout sets slm_isHeader) tells how the section is laid out: one item
 * per row ({@link LinearSLM}) or rows of columns ({@link GridSLM}). Headers take a whole row
 * above their section.
 */
public class LayoutManager extends RecyclerView.LayoutManager {

    /**
     * Indexes into the int[] section entries built by sectionOf: layout id, column count, and 1 or
     * 0 for a leading header.
     */
    private static final int SLM = 0, COLUMNS = 1, HEADER = 2;

    /** First item of the top row and the top of that row below the top padding (0 or less). */
    private int mAnchorPosition;
    private int mAnchorOffset;
    /**
     * Set by scrollToPosition and taken over as the anchor, with offset 0, in the next
     * onLayoutChildren. NO_POSITION means no jump is waiting.
     */
    private int mPendingPosition = RecyclerView.NO_POSITION;

    /** First position of a section -> {slm, columns, 1 if it starts with a header}. */
    private final SparseArray<int[]> mSections = new SparseArray<>();

    /** Rows of the last fill: {first position, top, height}; where the fill stopped. */
    private final List<int[]> mRows = new ArrayList<>();
    /**
     * Position after the last laid-out row. It equals the item count when the fill reached the
     * end, and the scroll code uses that to stop at the last row.
     */
    private int mFilledTo;
    /**
     * Bottom y of the last laid-out row, in view coordinates with the top padding included.
     */
    private int mContentBottom;

    /**
     * The context is not used; the state starts at the field defaults.
     */
    public LayoutManager(Context context) {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new LayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        // When this returns false, RecyclerView converts the params through
        // generateLayoutParams(ViewGroup.LayoutParams), so every child's params can be cast to
        // LayoutParams below.
        return lp instanceof LayoutParams;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        // Any item change can move section starts or change a section's layout, so the whole cache
        // is dropped and section() refills it lazily.
        mSections.clear();
    }

    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        mSections.clear();
    }

    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
        mSections.clear();
    }

    @Override
    public void onItemsUpdated(RecyclerView recyclerView, int positionStart, int itemCount) {
        mSections.clear();
    }

    @Override
    public void onItemsMoved(RecyclerView recyclerView, int from, int to, int itemCount) {
        mSections.clear();
    }

    @Override
    public void scrollToPosition(int position) {
        // Only recorded here; the jump happens in the layout pass that requestLayout schedules.
        mPendingPosition = position;
        requestLayout();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        // With no items there is nothing to anchor to, so the state resets to the top.
        if (count == 0) {
            removeAndRecycleAllViews(recycler);
            mAnchorPosition = 0;
            mAnchorOffset = 0;
            return;
        }
        if (mPendingPosition != RecyclerView.NO_POSITION) {
            mAnchorPosition = mPendingPosition;
            mAnchorOffset = 0;
            mPendingPosition = RecyclerView.NO_POSITION;
        }
        // A shrunken list can leave the anchor past the end, so it moves to the last item.
        if (mAnchorPosition >= count) {
            mAnchorPosition = count - 1;
            mAnchorOffset = 0;
        }
        // Snaps a grid anchor to the first item of its row, so rows are always built starting from
        // column 0.
        mAnchorPosition = rowStart(recycler, mAnchorPosition);
        fill(recycler, 0);
        // Near the end, pull the rows down so no gap is left under the last one.
        int gap = getHeight() - getPaddingBottom() - mContentBottom;
        // Applies only when every item is laid out and the list is not already at its very top.
        // Scrolling by -gap then brings earlier rows in, stopping at position 0 with offset 0 if
        // there is too little content above.
        if (mFilledTo == count && gap > 0 && (mAnchorPosition > 0 || mAnchorOffset < 0)) {
            scrollVerticallyBy(-gap, recycler, state);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With nothing laid out there is no anchor to move from.
        if (getChildCount() == 0 || dy == 0) {
            return 0;
        }
        int done;
        if (dy > 0) {
            // Lays out up to dy extra pixels below the bottom edge, so mRows covers where the
            // content will be after the scroll.
            fill(recycler, dy);
            // Once the last item is laid out, the scroll may go only as far as the content bottom
            // meeting the bottom padding. E.g. a content bottom of 1300 in a 1200-pixel view with
            // no padding allows 100, even if dy is 300.
            int available = mFilledTo == getItemCount()
                    ? Math.max(0, mContentBottom - (getHeight() - getPaddingBottom())) : dy;
            done = Math.min(dy, available);
            // The new anchor is the first row still showing below the top padding after the shift.
            // E.g. with paddingTop 0, two 100-high rows at tops 0 and 100, and done 150: the first
            // row ends at -50 and is skipped, the second ends at 50, so it becomes the anchor with
            // offset -50.
            for (int[] row : mRows) {
                if (row[1] - done + row[2] > getPaddingTop()) {
                    mAnchorPosition = row[0];
                    mAnchorOffset = row[1] - done - getPaddingTop();
                    break;
                }
            }
        } else {
            int need = -dy;
            // Adds rows above the anchor one at a time until their heights cover the requested
            // distance or position 0 is reached. layoutRow is used here only for its height, and
            // the next fill scraps its views.
            while (mAnchorOffset + need > 0 && mAnchorPosition > 0) {
                int previous = rowStart(recycler, mAnchorPosition - 1);
                mAnchorOffset -= layoutRow(recycler, previous, 0)[1];
                mAnchorPosition = previous;
            }
            // Scrolls no further than the top of the first row. E.g. anchor at position 0 with
            // offset -80 and dy -100 gives done -80 and offset 0.
            done = -Math.min(need, -mAnchorOffset);
            mAnchorOffset -= done;
        }
        // Rebuilds all rows from the moved anchor so the views land at their scrolled places.
        fill(recycler, 0);
        // A return smaller in magnitude than dy tells RecyclerView that an edge was reached.
        return done;
    }

    /** Lays out rows from the anchor down to the bottom edge plus extra pixels. */
    private void fill(RecyclerView.Recycler recycler, int extra) {
        // Every attached view goes to scrap first; the rows laid out below take back the ones they
        // need through getViewForPosition.
        detachAndScrapAttachedViews(recycler);
        mRows.clear();
        int count = getItemCount();
        int limit = getHeight() - getPaddingBottom() + extra;
        int top = getPaddingTop() + mAnchorOffset;
        int position = mAnchorPosition;
        // Stops at the last item or once a row would start at or below the limit, so the last row
        // may extend past the limit.
        while (position < count && top < limit) {
            int[] row = layoutRow(recycler, position, top);
            mRows.add(new int[]{position, top, row[1]});
            position = row[0];
            top += row[1];
        }
        mFilledTo = position;
        mContentBottom = top;
        // Views still in scrap belong to no row and are recycled. A copy is iterated because
        // recycleView takes each view out of the scrap list.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

    /** Adds the row starting at position with its top at top; returns {next position, height}. */
    private int[] layoutRow(RecyclerView.Recycler recycler, int position, int top) {
        View first = recycler.getViewForPosition(position);
        LayoutParams params = (LayoutParams) first.getLayoutParams();
        // Each time a section's first item is laid out, its current params refresh the cache
        // entry.
        if (position == params.firstPosition) {
            mSections.put(position, sectionOf(params));
        }
        int[] section = section(recycler, params.firstPosition);
        // A header takes a row to itself, while the other items of a grid section share rows.
        boolean header = params.isHeader && position == params.firstPosition;
        int columns = section[SLM] == GridSLM.ID && !header ? section[COLUMNS] : 1;

        List<View> views = new ArrayList<>();
        views.add(first);
        // Collects the following items of the same section until the row is full. The first item
        // of another section is handed back and ends the row, so a section's last row may be
        // short.
        for (int p = position + 1; views.size() < columns && p < getItemCount(); p++) {
            View view = recycler.getViewForPosition(p);
            if (((LayoutParams) view.getLayoutParams()).firstPosition != params.firstPosition) {
                recycler.recycleView(view);
                break;
            }
            views.add(view);
        }

        int left = getPaddingLeft();
        // Integer division: e.g. 1000 pixels in 3 columns gives 333 each and leaves 1 pixel unused
        // on the right. A short last row keeps this column width.
        int columnWidth = (getWidth() - left - getPaddingRight()) / columns;
        int height = 0;
        Rect insets = new Rect();
        for (View view : views) {
            addView(view);
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            if (columns == 1) {
                // A single-column row measures against the full width with the child's own width
                // spec.
                measureChildWithMargins(view, 0, 0);
            } else {
                // A grid cell's width is fixed exactly at the column width minus margins and
                // decoration insets, while its height follows the child's layout height.
                calculateItemDecorationsForChild(view, insets);
                int width = columnWidth - lp.leftMargin - lp.rightMargin - insets.left - insets.right;
                view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, width),
                        View.MeasureSpec.EXACTLY), getChildMeasureSpec(getHeight(), getHeightMode(),
                        getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin
                                + insets.top + insets.bottom, lp.height, true));
            }
            // The row is as tall as its tallest item, margins included, so shorter items in a grid
            // row leave space below them.
            height = Math.max(height, getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin);
        }
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            int l = left + i * columnWidth + lp.leftMargin;
            int t = top + lp.topMargin;
            layoutDecorated(view, l, t, l + getDecoratedMeasuredWidth(view),
                    t + getDecoratedMeasuredHeight(view));
        }
        // The caller continues from the position after the row's last item.
        return new int[]{position + views.size(), height};
    }

    /** First item of the row that holds position. */
    private int rowStart(RecyclerView.Recycler recycler, int position) {
        int first = paramsOf(recycler, position).firstPosition;
        int[] section = section(recycler, first);
        // Skips the header, which is a row of its own.
        int start = first + section[HEADER];
        if (section[SLM] != GridSLM.ID || position < start) {
            return position;
        }
        // E.g. a section starting at 10 with a header and 3 columns has rows 11-13 and 14-16, so
        // position 15 gives 15 - (4 % 3) = 14.
        return position - (position - start) % section[COLUMNS];
    }

    private int[] section(RecyclerView.Recycler recycler, int first) {
        int[] section = mSections.get(first);
        if (section == null) {
            section = sectionOf(paramsOf(recycler, first));
            mSections.put(first, section);
        }
        return section;
    }

    private static int[] sectionOf(LayoutParams lp) {
        // Columns come only from GridSLM params and are at least 1, so the modulo in rowStart
        // never divides by zero.
        int columns = lp instanceof GridSLM.LayoutParams
                ? Math.max(1, ((GridSLM.LayoutParams) lp).numColumns) : 1;
        return new int[]{lp.slm, columns, lp.isHeader ? 1 : 0};
    }

    /** The section parameters the adapter bound to the item at position. */
    private LayoutParams paramsOf(RecyclerView.Recycler recycler, int position) {
        // An attached view already carries bound params. Otherwise the item is fetched, which
        // binds it, and then recycled again at once.
        View view = findViewByPosition(position);
        if (view != null) {
            return (LayoutParams) view.getLayoutParams();
        }
        view = recycler.getViewForPosition(position);
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        recycler.recycleView(view);
        return lp;
    }

    /**
     * Section parameters of an item. headerDisplay holds bits: 1 inline, 8 overlay, 0x10 sticky.
     */
    public static class LayoutParams extends RecyclerView.LayoutParams {

        public boolean isHeader;
        public int headerDisplay = 1;
        public boolean headerStartMarginIsAuto;
        public boolean headerEndMarginIsAuto;
        int firstPosition;
        int slm = LinearSLM.ID;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            // Only slm_isHeader is read from XML; the other section fields come from the setters
            // or from a copy.
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.superslim_LayoutManager);
            isHeader = a.getBoolean(R.styleable.superslim_LayoutManager_slm_isHeader, false);
            a.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams other) {
            super(other);
            // RecyclerView.LayoutParams(ViewGroup.LayoutParams) copies only width and height, so
            // margins are copied here when the source has them.
            if (other instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) other;
                setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
            }
            // Converting from another LayoutParams keeps the section data, so a view re-wrapped by
            // generateLayoutParams stays in its section.
            if (other instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) other;
                isHeader = lp.isHeader;
                headerDisplay = lp.headerDisplay;
                headerStartMarginIsAuto = lp.headerStartMarginIsAuto;
                headerEndMarginIsAuto = lp.headerEndMarginIsAuto;
                firstPosition = lp.firstPosition;
                slm = lp.slm;
            }
        }

        /**
         * headerDisplay starts at 1, so a header counts as inline unless set otherwise.
         */
        public boolean isHeaderInline() {
            return (headerDisplay & 1) != 0;
        }

        public boolean isHeaderOverlay() {
            return (headerDisplay & 8) != 0;
        }

        public void setSlm(int id) {
            slm = id;
        }

        public void setFirstPosition(int firstPosition) {
            this.firstPosition = firstPosition;
        }
    }
}
