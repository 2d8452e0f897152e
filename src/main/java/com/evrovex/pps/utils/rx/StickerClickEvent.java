package com.evrovex.pps.utils.rx;

/**
 * 贴纸点击事件，url为贴纸图片地址
 */
public class StickerClickEvent {
    public String url;

    public StickerClickEvent(String url) {
        this.url = url;
    }
}
