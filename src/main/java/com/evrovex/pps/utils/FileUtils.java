package com.evrovex.pps.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.evrovex.library.common.utils.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * 把文件移到相册目录（与各下载弹窗的getAlbumDir相同：pps为WTK/玩图控，其他为HMQ/人人韩剧），
     * 同名文件会被覆盖，并通知媒体库扫描
     *
     * @return 移动后的路径，失败返回null
     */
    public static String moveFileToDCIM(Context context, String filePath) {
        try {
            File src = new File(filePath);
            if (!src.exists()) {
                return null;
            }
            String albumDir = "pps".equals(CommonUtils.getLekuAppCode()) ? "/WTK/玩图控" : "/HMQ/人人韩剧";
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + albumDir);
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            File dst = new File(dir, src.getName());
            if (dst.exists()) {
                dst.delete();
            }
            // renameTo fails across file systems, then copy and delete
            if (!src.renameTo(dst)) {
                copyFile(src, dst);
                src.delete();
            }
            MediaScannerConnection.scanFile(context.getApplicationContext(),
                    new String[]{dst.getAbsolutePath()}, null, null);
            return dst.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void copyFile(File src, File dst) throws Exception {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            in.close();
            out.close();
        }
    }
}
