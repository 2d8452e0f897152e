/*
 * Serializable pairing of an image url with a boxed checked flag, which can be null.
 */
package com.evrovex.pps.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String url; //显示的图片地址
    public Boolean isChecked; //图片是否被点击选中的

    public ImageItem(String url, Boolean isChecked) {
        this.url = url;
        this.isChecked = isChecked;
    }
}
