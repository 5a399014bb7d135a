/*
 * Builds one fixed-height TextView row per item, with offset blank rows before and after, inside a
 * ScrollView sized to show exactly 2 × offset + 1 rows. When a touch ends, mScrollerTask polls the
 * scroll position every 50 ms until it stops changing, then rounds to the nearest row, scrolls
 * there and selects the row in the middle. mSelectedIndex and the listener's index include the
 * leading blank rows, while setSeletion takes an index without them. setOffset should come before
 * setItems, since setItems adds the blank rows from the offset.
 */
package com.jalrilio.applock.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: offset blank rows above and below the items, the middle row is the
 * selection; it snaps to a row when scrolling stops. The selected index counts the offset.
 */
public class WheelView extends ScrollView {

    /**
     * A class with an empty default method, so listeners override only onSelected.
     */
    public static class OnWheelViewListener {
        public void onSelected(int selectedIndex, String item) {
        }
    }

    private final LinearLayout mViews;
    private final List<String> mItems = new ArrayList<>();
    private int mOffset = 1;
    private int mSelectedIndex = 1;
    private final int mItemHeight;
    private OnWheelViewListener mListener;
    private int mLastScrollY;

    private final Runnable mScrollerTask = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            // Still moving, or the first check after ACTION_UP, since mLastScrollY was set to -1:
            // remember the position and check again in 50 ms.
            if (y != mLastScrollY) {
                mLastScrollY = y;
                postDelayed(this, 50);
                return;
            }
            // Nearest row to the top edge; with 120 px rows, scrollY 190 gives 1.58, which rounds
            // to 2. The top row plus offset is the row in the middle.
            int index = Math.round((float) y / mItemHeight);
            smoothScrollTo(0, index * mItemHeight);
            select(index + mOffset);
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        mViews = new LinearLayout(context);
        mViews.setOrientation(LinearLayout.VERTICAL);
        addView(mViews);
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    public void setItems(List<String> items) {
        mItems.clear();
        mViews.removeAllViews();
        for (int i = 0; i < mOffset; i++) {
            // Blank rows let the first and last real items reach the middle row.
            mItems.add("");
        }
        mItems.addAll(items);
        for (int i = 0; i < mOffset; i++) {
            mItems.add("");
        }
        for (String item : mItems) {
            TextView tv = new TextView(getContext());
            tv.setText(item);
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight));
            mViews.addView(tv);
        }
        refreshItemView();
        requestLayout();
    }

    /** Selects the item at position (without offset), as the list was given. */
    public void setSeletion(int position) {
        final int p = position;
        // Stored with the offset added, the form that select and the listener use.
        mSelectedIndex = p + mOffset;
        refreshItemView();
        // Scrolling row p to the top puts item p, at index p + offset, in the middle row.
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0, p * mItemHeight);
            }
        });
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        mListener = listener;
    }

    private void select(int index) {
        // Clamps to the real items between the leading and trailing blanks; with offset 1 and 5
        // items (7 rows), the index stays in 1..5.
        index = Math.max(mOffset, Math.min(index, mItems.size() - mOffset - 1));
        mSelectedIndex = index;
        refreshItemView();
        if (mListener != null) {
            mListener.onSelected(mSelectedIndex, mItems.get(mSelectedIndex));
        }
    }

    private void refreshItemView() {
        for (int i = 0; i < mViews.getChildCount(); i++) {
            ((TextView) mViews.getChildAt(i)).setTextColor(i == mSelectedIndex ? Color.parseColor("#0288ce") : Color.GRAY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly 2 × offset + 1 rows; offset 1 gives three rows with the
        // middle one selected.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(mItemHeight * (mOffset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // -1 differs from the scroll positions the view reaches, so the first check
            // reschedules once before any snap.
            mLastScrollY = -1;
            postDelayed(mScrollerTask, 50);
        }
        return super.onTouchEvent(ev);
    }
}
