/*
 * Serializable snapshot of one draggable view. It records what the view shows (text or image, with
 * font, color, shadow, boldness and alpha) and how it is placed (scale, rotation, size and
 * position rates). All values are supplied together through a single constructor, with no
 * defaults.
 */
package com.evrovex.pps.bean;

import java.io.Serializable;

/**
 * 拖拽view内容
 */
public class DragViewItem implements Serializable {
    public String type;
    public String text;
    public String image;
    public String fontType;
    public float scale;
    public float rotate;
    public float height; //bitmap高
    public float width;
    public float xRate;
    public float yRate;
    public int fontSize;
    public int fontColor;
    public int id;
    public String fanStatus;
    public int shadowColor;//文字阴影颜色
    public boolean isBold;//是否加粗
    public float alpha;//文字透明度

    /**
     * Takes seventeen positional values. Several share a type, such as the seven floats and the
     * four ints fontSize, fontColor, id and shadowColor, so swapped arguments still compile.
     */
    public DragViewItem(String type, String text, String image, String fontType, float scale, float rotate, float height,
                        float width, float xRate, float yRate, int fontSize, int fontColor, int id, String fanStatus,
                        int shadowColor, boolean isBold, float alpha) {
        this.type = type;
        this.text = text;
        this.image = image;
        this.fontType = fontType;
        this.scale = scale;
        this.rotate = rotate;
        this.height = height;
        this.width = width;
        this.xRate = xRate;
        this.yRate = yRate;
        this.fontSize = fontSize;
        this.fontColor = fontColor;
        this.id = id;
        this.fanStatus = fanStatus;
        this.shadowColor = shadowColor;
        this.isBold = isBold;
        this.alpha = alpha;
    }


}
