package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

/**
 * Stand-in for TagAdapter (com.zhy.view.flowlayout), which no registry serves: makes one view per
 * item of a list for a TagFlowLayout; notifyDataChanged rebuilds the tags from the list.
 */
public abstract class TagAdapter<T> {

    private final List<T> datas;
    private Runnable onDataChangedListener;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    public int getCount() {
        return datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void notifyDataChanged() {
        if (onDataChangedListener != null) {
            onDataChangedListener.run();
        }
    }

    void setOnDataChangedListener(Runnable listener) {
        onDataChangedListener = listener;
    }
}
