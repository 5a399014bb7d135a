/*
 * Adds a trailing load-more footer row to ListRecyclerAdapter and routes creation and binding by
 * view type. Subclasses supply item holders and a loadMore action, which runs whenever the footer
 * is bound. setPageLoadFinished removes the footer so no more loads start.
 */
package com.jalrilio.applock.ui.theme;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrilio.applock.R;

/**
 * ListRecyclerAdapter with an item view type and a trailing load-more view type.
 */
public abstract class TypedListRecyclerAdapter<E, VH extends RecyclerView.ViewHolder> extends ListRecyclerAdapter<E, RecyclerView.ViewHolder> {
    private final LayoutInflater mInflater;

    public static final int VIEW_TYPE_ITEM = 1;
    public static final int VIEW_TYPE_MORE = 2;
    private boolean isPageLoadFinish = false;

    public TypedListRecyclerAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    protected final View inflate(@LayoutRes int layout, ViewGroup parent) {
        return mInflater.inflate(layout, parent, false);
    }

    @Override
    public final int getItemViewType(int position) {
        // The footer is always the last position while paging is unfinished; after that every
        // position is an item.
        if(position == getItemCount() - 1 && !isPageLoadFinish) {
            return VIEW_TYPE_MORE;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // Ten items with paging unfinished give 11 rows, the last one the footer; once finished
        // they give 10; an empty list gives 0 with no footer, so no load is ever started from it.
        return super.getItemCount() == 0 ? 0 : (isPageLoadFinish ? super.getItemCount() : (super.getItemCount() + 1));
    }

    public abstract VH onCreateItemViewHolder(ViewGroup parent);

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == VIEW_TYPE_MORE) {
            // Each request gets a new footer holder, as the list may still show the last one.
            return new MoreViewHolder(inflate(R.layout.layout_more_holder, parent), true);
        }
        return onCreateItemViewHolder(parent);
    }

    public abstract void onBindItemViewHolder(VH holder, int position);

    protected abstract void loadMore(MoreViewHolder holder);

    public void onBindMoreViewHolder(MoreViewHolder holder) {
        if(holder.getState() != MoreViewHolder.NO_MORE) {
            loadMore(holder);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TypedListRecyclerAdapter.VIEW_TYPE_ITEM) {
            // Item rows use the position directly, which matches the data index because the footer
            // comes last.
            onBindItemViewHolder((VH) holder, position);
        } else if(getItemViewType(position) == TypedListRecyclerAdapter.VIEW_TYPE_MORE) {
            // Binding the footer is what starts the next page load.
            onBindMoreViewHolder((MoreViewHolder) holder);
        }
    }

    public void setPageLoadFinished(boolean finished) {
        // Only changes the flag; the RecyclerView sees the new count only after a later notify
        // call.
        this.isPageLoadFinish = finished;
    }
}
