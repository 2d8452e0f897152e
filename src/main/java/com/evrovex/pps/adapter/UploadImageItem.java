/*
 * Pairs an image path with an integer id; being Serializable, it can be put into a Bundle or an
 * Intent extra.
 */
package com.evrovex.pps.adapter;

import java.io.Serializable;

/**
 * 上传图片实体
 */
public class UploadImageItem implements Serializable {
    public String imagepath;
    public int id;

    public UploadImageItem(String path, int id) {
        this.imagepath = path;
        this.id = id;
    }
}
