package com.evrovex.pps.utils.rx;

/**
 * 背景点击事件，url为背景图片地址
 */
public class BgClickEvent {
    public String url;

    public BgClickEvent(String url) {
        this.url = url;
    }
}
