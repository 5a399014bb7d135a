/*
 * Passes view creation, binding, item count, view types and observer registration to the wrapped
 * adapter, then animates each freshly bound item view with the animators a subclass supplies. The
 * duration and interpolator are copied onto those animators at bind time, and mLastPosition
 * records the last animated position so that scrolling back does not replay animations.
 */
package com.jalrilio.applock.ui.anim;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Wraps an adapter and animates each item view as it is bound; with first-only set, only items
 * beyond the furthest position shown so far are animated.
 */
public abstract class AnimationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    private int mDuration = 300;
    private Interpolator mInterpolator = new LinearInterpolator();
    /**
     * Starts at -1 so that position 0 passes the greater-than test on the very first bind.
     */
    private int mLastPosition = -1;
    private boolean mFirstOnly = true;

    @SuppressWarnings("unchecked")
    public AnimationAdapter(RecyclerView.Adapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        mAdapter.onBindViewHolder(holder, position);
        int adapterPosition = holder.getAdapterPosition();
        // Example: after positions 0 to 5 have animated, mLastPosition is 5, so rebinding 3 on a
        // scroll back is skipped, while binding 6 animates.
        if (!mFirstOnly || adapterPosition > mLastPosition) {
            for (Animator animator : getAnimators(holder.itemView)) {
                // Settings are read at each bind, so changing the duration or interpolator only
                // affects items bound afterwards.
                animator.setDuration(mDuration);
                animator.setInterpolator(mInterpolator);
                animator.start();
            }
            // This also updates while first-only is off, so switching first-only on later counts
            // from the last bound position.
            mLastPosition = adapterPosition;
        }
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        // The observer is also registered with the wrapped adapter, so its change notifications
        // reach the RecyclerView directly.
        mAdapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        mAdapter.unregisterAdapterDataObserver(observer);
    }

    @Override
    public int getItemCount() {
        return mAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void setFirstOnly(boolean firstOnly) {
        mFirstOnly = firstOnly;
    }

    /**
     * Called on each bind that animates; every returned animator is configured and started by
     * onBindViewHolder.
     */
    protected abstract Animator[] getAnimators(View view);
}
