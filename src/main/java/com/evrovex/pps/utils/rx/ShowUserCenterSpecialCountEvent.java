package com.evrovex.pps.utils.rx;

/**
 * 用户中心显示专辑数量事件
 */
public class ShowUserCenterSpecialCountEvent {
    public int count;

    public ShowUserCenterSpecialCountEvent(int count) {
        this.count = count;
    }
}
