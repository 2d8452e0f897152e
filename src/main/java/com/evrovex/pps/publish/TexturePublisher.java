/*
 * Variant of Publisher with its own lazily created singleton. Its frames are read from a
 * TextureView with getBitmap(), unscaled, instead of from the drawing cache.
 */
package com.evrovex.pps.publish;

import android.graphics.Bitmap;
import android.view.TextureView;

import com.evrovex.library.common.utils.LogUtils;

public class TexturePublisher extends Publisher {
    protected static TexturePublisher sTexturePublisher;//单例对象

    private TexturePublisher() {
        super();
    }

    public static TexturePublisher get() {
        if (sTexturePublisher == null) {
            sTexturePublisher = new TexturePublisher();
        }
        return sTexturePublisher;
    }

    //图片
    @Override
    public Bitmap takeFrame() {
        Bitmap ret = null;
        try {
            // Any other view type, or an exception, yields null, with no drawing-cache fallback.
            if (srcView instanceof TextureView) {
                LogUtils.i(TAG, "TextureView  taking frame");
                ret = ((TextureView) srcView).getBitmap();
                LogUtils.i(TAG, "TextureView  taking frame3");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
