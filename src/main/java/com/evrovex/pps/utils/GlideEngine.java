/*
 * Singleton that implements ImageEngine by passing each request straight to Glide. It covers plain
 * loads, still-frame and animated GIF loads, a blocking bitmap fetch, and a small thumbnail load.
 */
package com.evrovex.pps.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.huantansheng.easyphotos.engine.ImageEngine;

/**
 * Glide加载引擎
 */
public class GlideEngine implements ImageEngine {

    private static GlideEngine instance;

    private GlideEngine() {
    }

    /**
     * Lazily creates the single instance. The second null check under the class lock stops two
     * threads that both saw null from each creating one.
     */
    public static GlideEngine getInstance() {
        if (null == instance) {
            synchronized (GlideEngine.class) {
                if (null == instance) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadPhoto(Context context, String uri, ImageView imageView) {
        Glide.with(context)
                .load(uri)
                .into(imageView);
    }

    @Override
    public void loadGifAsBitmap(Context context, String uri, ImageView imageView) {
        // asBitmap decodes the source as one still bitmap, so an animated GIF shows a single frame
        // here, while loadGif keeps the animation.
        Glide.with(context)
                .load(uri)
                .asBitmap()
                .into(imageView);
    }

    // 注意，如果你想支持.gif格式，请务必使用这个！
    @Override
    public void loadGif(Context context, String uri, ImageView imageView) {
        Glide.with(context)
                .load(uri)
                .asGif()
                .into(imageView);
    }

    @Override
    public Bitmap getCacheBitmap(Context context, String uri, int maxWidth, int maxHeight) throws Exception {
        // Blocks the calling thread until Glide delivers a bitmap of at most maxWidth by
        // maxHeight. Load errors come out of get() as the declared Exception rather than as a
        // null.
        return Glide.with(context)
                .load(uri)
                .asBitmap() // 作为Bitmap格式加载
                .into(maxWidth, maxHeight) // 以最大值加载
                .get();
    }

    @Override
    public void onlyLoadPhoto(Context context, String uri, ImageView imageView) {
        // Decodes at a fixed 200 by 200 and skips the memory cache. Source and resized data both
        // go to the disk cache, so repeated thumbnails are read back from disk.
        Glide.with(context)
                .load(uri)
                .override(200, 200)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    @Override
    public void clearGlideImageView(ImageView imageView) {

    }
}
