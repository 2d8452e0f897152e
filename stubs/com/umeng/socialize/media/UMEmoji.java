// Stand-in for Umeng share's UMEmoji (com.umeng.socialize), which no registry serves.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

/**
 * An image file shared as an emoji (a gif stays animated); sent like any image file.
 */
public class UMEmoji extends UMImage {

    public UMEmoji(Context context, File file) {
        super(context, file);
    }
}
