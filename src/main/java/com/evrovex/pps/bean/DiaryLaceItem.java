/*
 * Serializable value holder for one lace entry in the catalog. DiaryLaceTable's copying
 * constructor turns an item into a database row: it stores the catalog strings and the array, maps
 * categoryType to category_type, and takes a download int separately. The three selection and
 * download flags are not persisted.
 */
package com.evrovex.pps.bean;

import java.io.Serializable;

public class DiaryLaceItem implements Serializable {

    public String id; //蕾丝ID
    public String sort; //全局排序
    public String onlyId;
    public String name;
    public String imageSign; //显示的图片地址
    public String imageSign2; //显示的图片地址
    public String intro;
    public String unlockType;
    public String price;
    /**
     * Stored by DiaryLaceTable as one serialized blob rather than as separate columns.
     */
    public String[] iconSign;
    public String download;
    public String author;
    public String size;
    public String isNew;
    public String type;

    /**
     * Boxed, so these two hold null when the constructor is given null. The primitive isSelect
     * below is not set by the constructor, so it starts false.
     */
    public Boolean isDownload;
    public Boolean isChecked;
    public boolean isSelect;
    public int categoryType;

    /**
     * Assigns every field except isSelect. The array is kept by reference, not copied.
     */
    public DiaryLaceItem(String id, String sort, String onlyId, String name, String imageSign, String imageSign2,
                         String intro, String unlockType, String price, String[] iconSign, String download, String author,
                         String size, String isNew, String type, Boolean isDownload, Boolean isChecked,int categoryType) {
        this.id = id;
        this.sort = sort;
        this.onlyId = onlyId;
        this.name = name;
        this.imageSign = imageSign;
        this.imageSign2 = imageSign2;
        this.intro = intro;
        this.unlockType = unlockType;
        this.price = price;
        this.iconSign = iconSign;
        this.download = download;
        this.author = author;
        this.size = size;
        this.isNew = isNew;
        this.type = type;
        this.isDownload = isDownload;
        this.isChecked = isChecked;
        this.categoryType = categoryType;
    }
}
