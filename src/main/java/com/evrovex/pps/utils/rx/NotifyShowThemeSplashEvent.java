package com.evrovex.pps.utils.rx;

import android.widget.ImageView;

/**
 * 关注页通知大厅可以显示主题开屏引导，imageView为引导指向的主题图
 */
public class NotifyShowThemeSplashEvent {
    public ImageView imageView;

    public NotifyShowThemeSplashEvent(ImageView imageView) {
        this.imageView = imageView;
    }
}
