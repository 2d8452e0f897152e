/*
 * Callback that reports a tapped list item by its adapter position.
 */
package com.evrovex.pps.listener;

/**
 * 列表item点击回调
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
