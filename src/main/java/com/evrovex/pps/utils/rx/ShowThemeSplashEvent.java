package com.evrovex.pps.utils.rx;

import android.widget.ImageView;

/**
 * 显示主题开屏引导事件，imageView为引导指向的主题图
 */
public class ShowThemeSplashEvent {
    public ImageView imageView;

    public ShowThemeSplashEvent(ImageView imageView) {
        this.imageView = imageView;
    }
}
