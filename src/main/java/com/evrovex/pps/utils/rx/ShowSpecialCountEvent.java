package com.evrovex.pps.utils.rx;

/**
 * 我的页面显示专辑数量事件
 */
public class ShowSpecialCountEvent {
    public int count;

    public ShowSpecialCountEvent(int count) {
        this.count = count;
    }
}
