/*
 * Serializable shadow-color option: a color, an int resource for its image, and a selected flag.
 */
package com.evrovex.pps.bean;

import java.io.Serializable;

/**
 * 文字阴影颜色
 */
public class TextShadowItem implements Serializable{
    public int color;
    public int imgRes;
    public boolean isUsed; //是否选中

    public TextShadowItem(int color, int imgRes, boolean isUsed) {
        this.color = color;
        this.imgRes = imgRes;
        this.isUsed = isUsed;
    }
}
