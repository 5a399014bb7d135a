/*
 * Builds a vertical side index for a RecyclerView and keeps it in step with the list. setIndexs
 * creates one equally weighted child per distinct label, tagging each with its Index. A press or
 * drag maps the touch y to the child under it and scrolls the list to that section's first
 * position. A scroll listener, added by setRecyclerView, reads the Index tags of the visible rows
 * and marks the index children with the same labels as selected. Touches do nothing until
 * setRecyclerView has been called, and nothing is highlighted until setIndexs has run.
 */
package com.jalrilio.applock.ui.widget.index;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrilio.applock.R;
import com.jalrilio.applock.manager.AllAppInfoManager;

import java.util.HashSet;
import java.util.List;

/**
 * 快速滑动助手
 */

public class FastScrollHelperView extends LinearLayout {
    /**
     * One listener instance, added to the RecyclerView in setRecyclerView; it reads mRecyclerView,
     * not the view passed to onScrolled.
     */
    private final ScrollListener scrollListener = new ScrollListener();
    /**
     * Null until setRecyclerView; both the touch path and the scroll listener skip their work
     * while it is null.
     */
    private RecyclerView mRecyclerView;
    private Context mContext;


    public FastScrollHelperView(Context context,
                                AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialise(context);
    }

    public FastScrollHelperView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScrollHelperView(Context context) {
        this(context, null);
    }

    private void initialise(Context context) {
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        setClipChildren(false);
    }

    /**
     * getAction() is compared unmasked, so multi-touch pointer actions fall through to super; down
     * and move both scroll, so dragging along the index jumps continuously.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // y is relative to this view, the same space as the children's hit rects in
                // setRecyclerViewPosition.
                float y = event.getY();
                setRecyclerViewPosition(y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return super.onTouchEvent(event);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.mRecyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * A null or empty list returns before removeAllViews, so the previous children stay. For
     * duplicate labels only the first Index gets a view: with labels A, A, B there are two
     * children, and A scrolls to the first A entry's section position.
     */
    public void setIndexs(List<? extends Index> indexs) {
        if (indexs == null || indexs.isEmpty())
            return;
        HashSet<String> labelSet = new HashSet<>();
        //这里生成效仿指示图
        removeAllViews();
        for (Index index : indexs) {
            String indexLabel = index.getIndexLabel();
            if (labelSet.contains(indexLabel)) {
                continue;
            }
            labelSet.add(indexLabel);
            if (AllAppInfoManager.LOCKED_INDEXER_SIGN.equals(indexLabel)) {
                ImageView imageView = new ImageView(mContext);
                imageView.setTag(index);
                imageView.setImageResource(R.drawable.index_locked_empty);
                // Every child gets the same weight of 1, so the view's height is shared evenly
                // among the labels.
                LinearLayout.LayoutParams pramas = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                pramas.weight = 1f;
                imageView.setScaleType(ScaleType.CENTER);
                addView(imageView, pramas);
            } else if (AllAppInfoManager.RECMMOND_INDEXER_SIGN.equals(indexLabel)) {
                ImageView imageView = new ImageView(mContext);
                imageView.setTag(index);
                imageView.setImageResource(R.drawable.index_recmmond);
                imageView.setScaleType(ScaleType.CENTER);
                LinearLayout.LayoutParams pramas = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                pramas.weight = 1f;

                addView(imageView, pramas);
            } else {
                TextView label = new TextView(mContext);
                label.setTag(index);
                // A color state list, so the setSelected calls from the scroll listener change the
                // text color.
                label.setTextColor(getResources().getColorStateList(R.color.fastscroll_text_selector));
                label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                label.getPaint().setFakeBoldText(true);
                label.setGravity(Gravity.CENTER);
                label.setText(indexLabel);
                LinearLayout.LayoutParams pramas = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                pramas.weight = 1f;
                pramas.gravity = Gravity.CENTER;
                addView(label, pramas);
            }
        }
    }


    /**
     * Children are checked top to bottom, and the first whose hit rect holds y wins. With 26
     * children 10 px tall, y = 25 falls in child 2 (20..30). A y on a shared edge goes to the
     * upper child. A y outside every child does nothing, and a child with a null tag stops the
     * search without scrolling.
     */
    private void setRecyclerViewPosition(float y) {
        if (mRecyclerView != null) {
            for (int i = 0; i < getChildCount(); i++) {
                View currentView = getChildAt(i);
                Rect rect = new Rect();
                currentView.getHitRect(rect);
                if (y >= rect.top && y <= rect.bottom) {
                    Index index = (Index) currentView.getTag();
                    if (index != null) {
                        mRecyclerView.scrollToPosition(index.getSectionFirstPosition());
                    }
                    break;
                }
            }
        }
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (mRecyclerView != null) {
                // Each visible row's tag must be an Index or null; any other tag type fails the
                // cast.
                HashSet<String> labelSet = new HashSet<>();
                for (int i = 0; i < mRecyclerView.getChildCount(); i++) {

                    View currentView = mRecyclerView.getChildAt(i);

                    Index index = (Index) currentView.getTag();
                    if (index != null) {
                        String indexLabel = index.getIndexLabel();
                        if (!labelSet.contains(indexLabel)) {
                            labelSet.add(indexLabel);
                        }
                    }
                }
                // Every index child whose label appears among the visible rows is selected, so
                // several labels can be highlighted at once.
                for (int i = 0; i < getChildCount(); i++) {
                    View fastScrollLabel = getChildAt(i);
                    Index fastScrollIndex = (Index) fastScrollLabel.getTag();
                    if (fastScrollIndex != null) {
                        if (labelSet.contains(fastScrollIndex.getIndexLabel())) {
                            fastScrollLabel.setSelected(true);
                        } else {
                            fastScrollLabel.setSelected(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Supplied by the list data: the label shown in the index and the adapter position the list
     * jumps to when that label is touched.
     */
    public interface Index {
        String getIndexLabel();

        int getSectionFirstPosition();
    }
}
