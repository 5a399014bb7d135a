package com.jalrilio.applock.ui.theme;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list that starts as null and is set or grown page by page; each
 * change notifies the view.
 */
public abstract class ListRecyclerAdapter<E, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private List<E> mList;

    public interface OnInteractListener {
        void onItemClick(View view, int position);

        void onLoadMore(MoreViewHolder holder);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public E getItem(int position) {
        return mList.get(position);
    }

    public List<E> getList() {
        return mList;
    }

    public void setList(List<E> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void addList(List<E> list) {
        if (mList == null) {
            setList(list);
            return;
        }
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * The values in key order.
     */
    public List<E> asList(SparseArray<E> array) {
        List<E> list = new ArrayList<E>(array.size());
        for (int i = 0; i < array.size(); i++) {
            list.add(array.valueAt(i));
        }
        return list;
    }
}
