package com.evrovex.pps.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 下载zip包并解压到Constants.PPS_SD_DOWNLOAD，解压后删除zip；回调与DownLoaderFileTask相同，
 * 解压完成后才回调onComplete。
 * 字体包直接解压到下载目录（包内为xxx.ttf）；花边包（isFolder为true）解压到以zip名（去掉.zip）
 * 命名的子目录，与Utils.hasDownload、LaceLayout读取的路径一致
 */
public class DownLoaderTask extends DownLoaderFileTask {
    private final boolean mIsFolder;
    private final String mZipName;

    public DownLoaderTask(String url, Context context) {
        this(url, context, false);
    }

    public DownLoaderTask(String url, Context context, boolean isFolder) {
        // zip包临时下载为"<zip名>.zip.part"，解压后删除，不会与解压出的文件或目录重名
        super(url, context, getZipName(url) + ".part");
        mIsFolder = isFolder;
        mZipName = getZipName(url);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (!super.doInBackground(params)) {
            return false;
        }
        try {
            File dir = new File(Constants.PPS_SD_DOWNLOAD);
            if (mIsFolder) {
                dir = new File(dir, mZipName.replace(".zip", ""));
            }
            unzip(mFile, dir);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            mFile.delete();
        }
    }

    /**
     * 取法与Utils.hasDownload相同：地址路径的最后一段，如".../abc.zip"得"abc.zip"
     */
    private static String getZipName(String url) {
        try {
            return new File(new URL(url).getFile()).getName();
        } catch (Exception e) {
            e.printStackTrace();
            return String.valueOf(url.hashCode());
        }
    }

    private static void unzip(File zipFile, File destDir) throws IOException {
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File file = new File(destDir, entry.getName());
                if (!file.getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int len;
                    while ((len = zis.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zis.close();
        }
    }
}
