// Stand-in for EasyPhotos' ImageEngine (com.huantansheng.easyphotos), which no registry serves.
package com.huantansheng.easyphotos.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * The image loader the album screen draws its photos with; the app passes its own
 * (com.evrovex.pps.utils.GlideEngine) to EasyPhotos.createAlbum.
 */
public interface ImageEngine {

    void loadPhoto(Context context, String uri, ImageView imageView);

    /**
     * Shows a gif as a still image (its first frame).
     */
    void loadGifAsBitmap(Context context, String uri, ImageView imageView);

    void loadGif(Context context, String uri, ImageView imageView);

    /**
     * Loads the image as a bitmap no larger than maxWidth x maxHeight; blocks, so not on the
     * main thread.
     */
    Bitmap getCacheBitmap(Context context, String uri, int maxWidth, int maxHeight) throws Exception;

    void onlyLoadPhoto(Context context, String uri, ImageView imageView);

    void clearGlideImageView(ImageView imageView);
}
