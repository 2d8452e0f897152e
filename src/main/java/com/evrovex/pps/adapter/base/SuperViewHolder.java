/*
 * A holder that looks up each child view by id once, caches it in a SparseArray keyed by that id,
 * and returns the cached view on later calls.
 */
package com.evrovex.pps.adapter.base;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Description: ViewHolder的基类 封装ViewHolder
 */
public class SuperViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views;

    public SuperViewHolder(View itemView) {
        super(itemView);
        views = new SparseArray<>();
    }

    /**
     * 获取找到的view 并且放到view当中
     */
    public <T extends View> T getView(int viewId){

        View view = views.get(viewId);
        if(view == null){
            view = itemView.findViewById(viewId);
            views.put(viewId,view);
        }
        // This cast is unchecked: the caller's T must match the view's real class, or a
        // ClassCastException is thrown at the caller.
        return (T) view;
    }
}
