/*
 * Bundles a selected photo with its adapter position and the PhotosAdapter view holder displaying
 * it; the constructor sets all three public fields, which callers may later reassign.
 */
package com.huantansheng.easyphotos.models.album.entity;

import com.huantansheng.easyphotos.ui.adapter.PhotosAdapter;

/**
 * 被选中的那张图片
 */
public class SelectPhoto {
    private static final String TAG = "SelectPhoto";
    public PhotosAdapter.PhotoViewHolder holder;
    public Photo photo;
    public int position;

    public SelectPhoto(int position, Photo photo, PhotosAdapter.PhotoViewHolder holder) {
        this.position = position;
        this.photo = photo;
        this.holder = holder;
    }
}
