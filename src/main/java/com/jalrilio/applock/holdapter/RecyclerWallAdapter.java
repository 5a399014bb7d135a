/*
 * Shows wallpaper thumbnails in a RecyclerView, one item per WallPaper entry. fillData appends
 * entries to the backing list, and onBindViewHolder loads each entry's small image into the item's
 * ImageView with Glide. On every bind the optional OnGetViewListener is told the position before
 * the image load starts. Each ViewHolder attaches one click listener when it is created and
 * forwards clicks with the holder's position to the optional OnItemClickListener.
 */
package com.jalrilio.applock.holdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalrilio.applock.R;
import com.jalrilio.applock.model.WallPaper;

import java.util.ArrayList;

public class RecyclerWallAdapter extends RecyclerView.Adapter<RecyclerWallAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<WallPaper> mWallpapers = new ArrayList<WallPaper>();
    /**
     * Suffix joined to each wallpaper's imageUrl to request the small JPEG variant; an imageUrl
     * ending in "/abc" loads ".../abc_320x480.jpg".
     */
    public static final String SMALL_IMAGE = "_320x480.jpg";

    private OnItemClickListener onItemClickListener;
    private OnGetViewListener onGetViewListener;

    public RecyclerWallAdapter(Context context) {
        // Only the application context is kept, and both inflation and Glide use it, so the
        // adapter holds no activity.
        this.mContext = context.getApplicationContext();
    }

    @Override
    public int getItemCount() {
        return mWallpapers.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself, while passing
        // parent still applies the layout params from the item layout.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_wallpaper_live, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Runs on every bind, including rebinds while scrolling, and always before the list lookup
        // for that position.
        if (onGetViewListener != null) {
            onGetViewListener.onBindView(position);
        }
        WallPaper wallPaper = mWallpapers.get(position);
        // A null entry skips the image load.
        if (wallPaper != null) {
            Glide.with(mContext.getApplicationContext())
                    .load(wallPaper.imageUrl+SMALL_IMAGE)
                    .centerCrop()
                    .crossFade()
                    .into(holder.image);

        }
    }

    /**
     * Appends rather than replaces, and calls no notify method, so the caller must notify the
     * adapter after filling; a null argument throws from addAll.
     */
    public void fillData(ArrayList<WallPaper> wallPapers) {
        if (mWallpapers == null) {
            mWallpapers = new ArrayList<WallPaper>();
        }
        mWallpapers.addAll(wallPapers);
    }

    /**
     * Returns the live backing list, so changes made through it change what the adapter shows.
     */
    public ArrayList<WallPaper> getWallpapers() {
        return mWallpapers;
    }

    public boolean dataIsEmpty() {
        // True when the list is null or holds no entries.
        return getWallpapers() == null || (getWallpapers() != null && getWallpapers().size() <= 0);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            // The listener is set once per holder and reads the position only when clicked, so a
            // recycled holder reports the position it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, getPosition());
                    }
                }
            });
        }
    }

    //设置回调监听
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnGetViewListener(OnGetViewListener onGetViewListener) {
        this.onGetViewListener = onGetViewListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnGetViewListener {
        void onBindView(int position);
    }

}
