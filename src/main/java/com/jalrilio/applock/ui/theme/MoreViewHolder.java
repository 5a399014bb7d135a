package com.jalrilio.applock.ui.theme;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * ViewHolder where you can change states according to data loading progress.
 */
public class MoreViewHolder extends RecyclerView.ViewHolder {

    /**
     * To indicate that the grid has more data.
     */
    public static final int HAS_MORE = 0;

    /**
     * To indicate that there is no more data in the grid.
     */
    public static final int NO_MORE = 1;

    /**
     * To indicate that it was not able to fetch more data because of a data
     * fetch error.
     */
    public static final int DATA_ERROR = 2;

    /**
     * Holds HAS_MORE, NO_MORE or DATA_ERROR. Change it through setState so the view is updated
     * too.
     */
    public int mState;

    private View mView;

    public MoreViewHolder(View itemView, boolean hasMore) {
        super(itemView);
        mView = itemView;
        setState(hasMore ? HAS_MORE : NO_MORE);
    }

    /**
     * HAS_MORE shows the footer and NO_MORE removes it from the layout. DATA_ERROR leaves the
     * visibility as it was.
     */
    public void fillView() {
        int state = getState();
        switch (state) {
            case HAS_MORE:
                mView.setVisibility(View.VISIBLE);
                break;
            case NO_MORE:
                mView.setVisibility(View.GONE);
                break;
            case DATA_ERROR:
                break;
        }
    }

    public void setState(int state) {
        mState = state;
        fillView();
    }

    /**
     * Returns zero until the view has been laid out.
     */
    public int getMoreViewHeight() {
        return mView.getHeight();
    }

    public int getState() {
        return mState;
    }
}
