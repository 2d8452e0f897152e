package com.evrovex.pps.utils;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.evrovex.library.common.utils.CustomToask;

import java.io.File;
import java.util.concurrent.Executors;

/**
 * 后台下载Intent中"url"指向的文件到Constants.PPS_SD_DOWNLOAD；apk下载完成后打开安装界面
 */
public class WebViewDownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String url = intent == null ? null : intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final String fileName = getFileName(url);
        DownLoaderFileTask task = new DownLoaderFileTask(url, this, fileName);
        task.setOnDownloadCompleteListener(new DownLoaderFileTask.OnDownloadCompleteListener() {
            @Override
            public void onStart() {
                CustomToask.showToast("开始下载");
            }

            @Override
            public void setMaxProgress(int maxProgress) {
            }

            @Override
            public void setProgress(int progress) {
            }

            @Override
            public void onComplete() {
                File file = new File(Constants.PPS_SD_DOWNLOAD + fileName);
                if (fileName.toLowerCase().endsWith(".apk")) {
                    install(file);
                } else {
                    CustomToask.showToast("下载完成");
                }
                stopSelf(startId);
            }

            @Override
            public void onError() {
                CustomToask.showToast("下载失败");
                stopSelf(startId);
            }
        });
        task.executeOnExecutor(Executors.newSingleThreadExecutor());
        return START_NOT_STICKY;
    }

    private void install(File file) {
        try {
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            CustomToask.showToast("安装失败");
        }
    }

    /**
     * 地址路径的最后一段（去掉参数），取不到时用地址的hash
     */
    private static String getFileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        return TextUtils.isEmpty(name) ? String.valueOf(url.hashCode()) : name;
    }
}
