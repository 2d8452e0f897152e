/*
 * Locates the app's storage directories, deletes and measures files and directory trees, and turns
 * picker or gallery Uris into readable file paths. getSize sums sizes recursively, and
 * formatFileSize scales and rounds them. Uri resolution first tries to recover a real path from
 * the storage, downloads or media providers. When that fails or the path cannot be read, it copies
 * the content into the directory returned by getExternalCachePath. Several methods depend on
 * ContextUtils already holding a context.
 */
package com.evrovex.library.common.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 文件、目录操作的工具类
 */
public class FileUtils {

    /**
     * Unit codes for getFileOrFilesSize. Any other value is treated as bytes by the default branch
     * of formatFileSize.
     */
    private static final int SIZETYPE_B = 1;
    private static final int SIZETYPE_KB = 2;
    private static final int SIZETYPE_MB = 3;
    private static final int SIZETYPE_GB = 4;

    /**
     * SD卡根路径。Global loads this before ContextUtils holds a context, so no context is used.
     */
    public static String getNormalSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 应用自己的数据目录：外部存储的files目录，不可用时为内部files目录
     */
    public static String getDataPath() {
        Context context = ContextUtils.getContext();
        // getExternalFilesDir can return null when shared storage is unavailable, so the internal
        // directory serves instead.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 应用的缓存目录：外部存储的cache目录，不可用时为内部cache目录
     */
    public static String getExternalCachePath() {
        Context context = ContextUtils.getContext();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 目录不存在时创建（包括上级目录）
     */
    public static void createIfNoExists(String path) {
        File file = new File(path);
        if (!file.exists()) {
            // An existing path is left alone, even if it is a file rather than a directory.
            file.mkdirs();
        }
    }

    /**
     * 清空并重新创建目录
     */
    public static void getNewEmptyDir(String path) {
        // The delete result is ignored: a missing directory returns false there and is simply
        // created.
        deleteDirectory(path);
        new File(path).mkdirs();
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // True only for an existing regular file that was removed. Directories and missing paths
        // give false.
        return file.isFile() && file.delete();
    }

    /**
     * 删除目录及其中所有内容
     */
    public static boolean deleteDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file) {
        if (!file.exists()) {
            return false;
        }
        // Children go first because File.delete cannot remove a non-empty directory. listFiles is
        // null for plain files, which are deleted directly. Child failures are not counted, so the
        // result is that of the top-level delete alone.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /**
     * 文件或目录的大小，按sizeType（1:B 2:KB 3:MB 4:GB）换算并保留两位小数
     */
    public static double getFileOrFilesSize(String path, int sizeType) {
        return formatFileSize(getSize(new File(path)), sizeType);
    }

    /**
     * 文件或目录的大小，自动选择单位，如 "1.25MB"
     */
    public static String getAutoFileOrFilesSize(String path) {
        // Results are doubles, so 500 bytes prints "500.0B", 1024 prints "1.0KB" and 1310720
        // prints "1.25MB".
        long size = getSize(new File(path));
        if (size < 1024) {
            return formatFileSize(size, SIZETYPE_B) + "B";
        } else if (size < 1024 * 1024) {
            return formatFileSize(size, SIZETYPE_KB) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return formatFileSize(size, SIZETYPE_MB) + "MB";
        }
        return formatFileSize(size, SIZETYPE_GB) + "GB";
    }

    private static long getSize(File file) {
        // A missing path counts as 0, and a directory whose listing comes back null adds nothing.
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    private static double formatFileSize(long size, int sizeType) {
        double divisor;
        switch (sizeType) {
            case SIZETYPE_KB:
                divisor = 1024;
                break;
            case SIZETYPE_MB:
                divisor = 1024 * 1024;
                break;
            case SIZETYPE_GB:
                divisor = 1024 * 1024 * 1024;
                break;
            default:
                divisor = 1;
                break;
        }
        // Rounds half up to two places: 1000 bytes in KB is 0.9765625, which becomes 0.98.
        return new BigDecimal(size / divisor).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 把相册/文件选择器返回的Uri转成文件路径。file的Uri直接取路径；content的Uri先查媒体库的
     * _data列，查不到（如Android 10起的分区存储）时把内容复制到缓存目录并返回副本的路径。
     * 失败返回null。
     */
    public static String getSmartFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        String path = null;
        // Picker document Uris are resolved by authority. Anything left unresolved falls to the
        // copy at the end.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // "primary:DCIM/a.jpg"
                String[] split = docId.split(":");
                // Only the primary volume maps onto the SD card root, so "primary:DCIM/a.jpg"
                // becomes root + "/DCIM/a.jpg". Other volumes leave path null.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    path = getNormalSDCardPath() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                try {
                    // A numeric id is appended to the public downloads Uri, and that row's _data
                    // column is read. A non-numeric id throws and is handled below.
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    path = getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    // "raw:/storage/..." ids already hold the path
                    if (docId.startsWith("raw:")) {
                        // Drops the four-character "raw:" prefix and keeps the rest as the path.
                        path = docId.substring(4);
                    }
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // "image:42"
                String[] split = docId.split(":");
                Uri contentUri = null;
                // The prefix picks the media table. Any other type leaves contentUri null and so
                // goes to the copy.
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri != null && split.length > 1) {
                    // The part after the colon is the row _id in that table.
                    path = getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                }
            }
        } else {
            // Plain content Uris are asked for their _data column directly.
            path = getDataColumn(context, uri, null, null);
        }
        // canRead is also false for missing files, so stale or unreachable _data paths lead to the
        // copy as well.
        if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    /**
     * Returns the _data column of the first matching row. It gives null when there is no row or
     * the query throws, and the cursor is closed in finally on every path.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = uri.getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(System.currentTimeMillis());
        }
        // Document ids such as "image:42" are not usable as file names.
        name = name.replaceAll("[:/\\\\]", "_");
        // The copy lands in the cache directory under the cleaned name, so "image:42" becomes
        // image_42, replacing any earlier copy with that name.
        File file = new File(getExternalCachePath(), name);
        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            // A null stream is treated as failure, like any exception below, and gives null.
            if (is == null) {
                return null;
            }
            os = new FileOutputStream(file);
            StreamUtils.copy(is, os);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are closed whether the copy succeeded or not.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
