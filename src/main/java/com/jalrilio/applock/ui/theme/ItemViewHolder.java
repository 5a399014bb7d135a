package com.jalrilio.applock.ui.theme;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.jalrilio.applock.R;

/**
 * A live theme cell. A click reports the position the adapter put in the item view's tag.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView mThemeImage;
    private ListRecyclerAdapter.OnInteractListener mListener;

    public ItemViewHolder(View itemView, ListRecyclerAdapter.OnInteractListener l) {
        super(itemView);
        mThemeImage = (ImageView) itemView.findViewById(R.id.theme_image);
        mListener = l;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        mListener.onItemClick(v, (Integer) v.getTag());
    }
}
