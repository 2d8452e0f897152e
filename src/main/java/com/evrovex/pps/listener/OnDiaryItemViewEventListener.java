/*
 * Callbacks that a lace layout on the collage page sends to its host: selection, delete taps,
 * changes, double clicks and bringing the background forward.
 */
package com.evrovex.pps.listener;

import android.view.View;

/**
 * 拼图页花边（LaceLayout）的事件回调
 */
public interface OnDiaryItemViewEventListener {

    /**
     * 花边被选中
     */
    void onDiaryViewListener(View view);

    /**
     * 点了花边的删除按钮
     */
    void onDiaryDelViewListener(View view);

    /**
     * 花边有变化
     */
    void onDiaryChangeListener();

    void onDiaryItemViewDoubleClicked(View view);

    void bringBgToFrontListener();
}
