package com.evrovex.pps.utils.rx;

import android.view.View;

/**
 * 选图点击事件：pic为图片路径，view为被点击的图片控件（用于飞入动画的起点）
 */
public class PicClickEvent {
    public String pic;
    public View view;

    public PicClickEvent(String pic, View view) {
        this.pic = pic;
        this.view = view;
    }
}
