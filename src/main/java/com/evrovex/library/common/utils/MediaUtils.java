/*
 * Removes an image by its file path, both from the media store and from disk.
 */
package com.evrovex.library.common.utils;

import android.content.Context;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

/**
 * 系统媒体库相关的工具类
 */
public class MediaUtils {

    /**
     * 从系统相册中删除这张图片：删掉媒体库里路径为path的记录和文件本身
     */
    public static void removeMediaFromLib(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            // Deletes the rows whose _data equals path. A failure is only printed, and the file is
            // still deleted below.
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{path});
        } catch (Exception e) {
            e.printStackTrace();
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
}
