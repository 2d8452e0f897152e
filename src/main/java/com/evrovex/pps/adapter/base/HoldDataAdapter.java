/*
 * Base adapter that owns a private copy of its items; subclasses supply getView and read items
 * through mObjectList or getItem.
 */
package com.evrovex.pps.adapter.base;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 持有数据列表的BaseAdapter基类，子类只需实现getView
 */
public abstract class HoldDataAdapter<T> extends BaseAdapter {

    /**
     * Is never reassigned, only cleared and refilled, so it is never null.
     */
    protected List<T> mObjectList = new ArrayList<>();

    /**
     * 用list替换全部数据并刷新；数据会拷贝一份，调用方之后改自己的list不影响这里
     */
    public void replaceAll(List<T> list) {
        mObjectList.clear();
        // A null argument leaves the adapter empty.
        if (list != null) {
            mObjectList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mObjectList.size();
    }

    @Override
    public T getItem(int position) {
        return mObjectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever replaceAll reorders items.
        return position;
    }
}
