/*
 * Binds Theme entries to item cards and hands the load-more footer to the interact listener,
 * building on the footer handling in TypedListRecyclerAdapter.
 */
package com.jalrilio.applock.ui.theme;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.jalrilio.applock.R;
import com.jalrilio.applock.util.LogWrapper;

/**
 * Live theme info RecyclerView adapter
 */
public class ThemeRecyclerAdapter extends TypedListRecyclerAdapter<Theme, ItemViewHolder> {

    private static final String TAG = "ThemeRecyclerAdapter";

    private Context mContext;
    private ListRecyclerAdapter.OnInteractListener mOnInteractListener;

    public ThemeRecyclerAdapter(Context context, ListRecyclerAdapter.OnInteractListener l) {
        super(context);
        mContext = context;
        mOnInteractListener = l;
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent) {
        // The listener is also given to each item holder.
        return new ItemViewHolder(inflate(R.layout.item_theme_live, parent), mOnInteractListener);
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder holder, int position) {
        final View itemView = holder.itemView;
        final Theme theme = getItem(position);

        // Stores the adapter position on the item view so code holding only the view can map it
        // back to a theme.
        itemView.setTag(position);

        String imageUrl = theme.imageUrl;
        LogWrapper.d(TAG, "onBindItemViewHolder, imageUrl = " + imageUrl);
        // The default background covers loading, failed loads and a null address.
        Glide.with(mContext).load(imageUrl).placeholder(R.drawable.theme_default_bg)
                .error(R.drawable.theme_default_bg).fallback(R.drawable.theme_default_bg)
                .centerCrop().crossFade().into(holder.mThemeImage);
    }

    @Override
    protected void loadMore(MoreViewHolder holder) {
        // Called when the footer is bound while not in the NO_MORE state; the listener is expected
        // to fetch the next page.
        mOnInteractListener.onLoadMore(holder);
    }

    public boolean dataIsEmpty() {
        LogWrapper.d(TAG, "dataIsEmpty, = " + (getList() == null || getList().size() <= 0));
        // True both before any list is set and for an empty list.
        return (getList() == null || getList().size() <= 0);
    }

}
