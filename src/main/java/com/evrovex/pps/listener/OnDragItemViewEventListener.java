/*
 * Callbacks that a draggable collage item sends to its host: selection, being added to the canvas,
 * delete and edit taps, single and double clicks, geometry changes and copying.
 */
package com.evrovex.pps.listener;

import android.view.View;

/**
 * 拼图页可拖动控件（插图、贴纸、文字）的事件回调
 */
public interface OnDragItemViewEventListener {

    /**
     * 控件被选中
     */
    void onDragViewListener(View view);

    /**
     * 控件刚添加到画布上
     */
    void onAttachToView(View view);

    /**
     * 点了控件的删除按钮
     */
    void onDragDelViewListener(View view);

    /**
     * 点了控件的编辑按钮
     */
    void onDragEditViewListener(View view);

    /**
     * 控件被单击
     */
    void onDragItemViewClickListener(View view);

    /**
     * 控件被双击
     */
    void onDragItemViewDoubleClicked(View view);

    /**
     * 控件的位置、大小、角度等有变化
     */
    void onDragChangeListener();

    void copy(View view);
}
