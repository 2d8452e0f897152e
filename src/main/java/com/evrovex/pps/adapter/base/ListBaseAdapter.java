/*
 * Base RecyclerView adapter that owns the item list and inflates every row from one layout given
 * by the subclass. RecyclerView calls onCreateViewHolder and then onBindViewHolder, which passes
 * straight to the subclass's onBindItemHolder. The item count always follows mDataList.
 */
package com.evrovex.pps.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Description: RecyclerView适配器基类，子类提供item布局和绑定逻辑，ViewHolder统一用SuperViewHolder
 */
public abstract class ListBaseAdapter<T> extends RecyclerView.Adapter<SuperViewHolder> {

    private LayoutInflater mInflater;

    protected List<T> mDataList = new ArrayList<>();

    public ListBaseAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * item的布局id
     */
    public abstract int getLayoutId();

    /**
     * 绑定item数据
     */
    public abstract void onBindItemHolder(SuperViewHolder holder, int position);

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false takes the layout params from the parent but leaves
        // attaching the view to RecyclerView, which would reject a view that is already attached.
        View itemView = mInflater.inflate(getLayoutId(), parent, false);
        return new SuperViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SuperViewHolder holder, int position) {
        onBindItemHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * 用list替换全部数据并刷新；数据会拷贝一份，调用方之后改自己的list不影响这里
     */
    public void setDataList(Collection<T> list) {
        mDataList.clear();
        if (list != null) {
            mDataList.addAll(list);
        }
        // The full-change notification is sent even for a null or empty list, so old rows are
        // cleared.
        notifyDataSetChanged();
    }
}
