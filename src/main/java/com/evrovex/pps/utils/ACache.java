/*
 * Disk cache that stores Bitmaps as PNG files named after each key's hash code. get returns one
 * shared instance per cache directory, put writes a file there and getAsBitmap decodes it again.
 */
package com.evrovex.pps.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 简单的磁盘缓存，每个key一个文件，放在应用缓存目录的ACache下
 */
public class ACache {
    /**
     * Keyed by the directory's absolute path; get is synchronized, so two threads cannot create
     * separate instances for the same directory.
     */
    private static final Map<String, ACache> mInstanceMap = new HashMap<>();
    private final File mCacheDir;

    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        ACache cache = mInstanceMap.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(dir);
            mInstanceMap.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    private ACache(File cacheDir) {
        mCacheDir = cacheDir;
    }

    /**
     * 以PNG保存，保留透明通道；bitmap为null时不缓存
     */
    public void put(String key, Bitmap value) {
        if (value == null) {
            return;
        }
        if (!mCacheDir.exists()) {
            // The directory is created on write because nothing creates it earlier.
            mCacheDir.mkdirs();
        }
        File file = newFile(key);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            value.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write deletes the file, so a truncated PNG is not decoded later as a cache
            // hit.
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 没有缓存时返回null
     */
    public Bitmap getAsBitmap(String key) {
        File file = newFile(key);
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    private File newFile(String key) {
        // File names are the decimal hashCode and may carry a minus sign. Keys that share a
        // hashCode map to the same file and overwrite each other.
        return new File(mCacheDir, String.valueOf(key.hashCode()));
    }
}
