/*
 * AsyncTask that streams one URL to a file under the download directory and reports progress in
 * bytes. download runs on the worker thread and publishes (total, count) pairs, which
 * onProgressUpdate turns into max and progress calls. doInBackground turns any exception into
 * false, and onPostExecute then picks onComplete or onError.
 */
package com.evrovex.pps.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个文件到Constants.PPS_SD_DOWNLOAD + fileName；先写临时文件，下载完整后才改名，
 * 所以目标文件存在即表示下载完成。回调都在主线程
 */
public class DownLoaderFileTask extends AsyncTask<Void, Integer, Boolean> {

    public interface OnDownloadCompleteListener {
        void onStart();

        void setMaxProgress(int maxProgress);

        void setProgress(int progress);

        void onComplete();

        void onError();
    }

    protected final String mUrl;
    protected final File mFile;
    private OnDownloadCompleteListener mListener;
    /**
     * The last total passed to setMaxProgress; -1 means none has been passed yet, so the first
     * positive total is always reported.
     */
    private int mMaxProgress = -1;

    public DownLoaderFileTask(String url, Context context, String fileName) {
        mUrl = url;
        mFile = new File(Constants.PPS_SD_DOWNLOAD + fileName);
    }

    public void setOnDownloadCompleteListener(OnDownloadCompleteListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null) {
            mListener.onStart();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            download();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * values[0]为文件总字节数（未知时为-1），values[1]为已下载字节数
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mListener == null) {
            return;
        }
        // An unknown length (-1) or 0 never reaches setMaxProgress, so the listener's max stays as
        // it was while progress still counts bytes.
        if (values[0] > 0 && values[0] != mMaxProgress) {
            mMaxProgress = values[0];
            mListener.setMaxProgress(mMaxProgress);
        }
        mListener.setProgress(values[1]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (mListener == null) {
            return;
        }
        if (result) {
            mListener.onComplete();
        } else {
            mListener.onError();
        }
    }

    private void download() throws IOException {
        File dir = mFile.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File tmp = new File(mFile.getAbsolutePath() + ".tmp");
        HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        // 图片服务器校验Referer
        conn.setRequestProperty("Referer", Constants.LEKU_REFERER);
        InputStream in = null;
        OutputStream out = null;
        try {
            int code = conn.getResponseCode();
            // Any non-2xx answer fails before a file is opened.
            if (code < 200 || code >= 300) {
                throw new IOException("http " + code + " " + mUrl);
            }
            int total = conn.getContentLength();
            // An initial (total, 0) update lets the listener set its maximum before the first byte
            // arrives.
            publishProgress(total, 0);
            in = conn.getInputStream();
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int len;
            int count = 0;
            // Progress is published about every 1% of a known length, or every 64 KB when the
            // length is unknown. For example, a total of 500000 gives a step of 5000, and a total
            // of 50 gives 50/100 = 0, raised to 1.
            int step = total > 0 ? Math.max(total / 100, 1) : 64 * 1024;
            int lastPublish = 0;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                count += len;
                if (count - lastPublish >= step) {
                    lastPublish = count;
                    publishProgress(total, count);
                }
            }
            out.flush();
            out.close();
            out = null;
            publishProgress(total, count);
            // The old file is removed first because File.renameTo is not guaranteed to replace an
            // existing target.
            if (mFile.exists()) {
                mFile.delete();
            }
            if (!tmp.renameTo(mFile)) {
                throw new IOException("rename failed " + mFile);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            // After a successful rename tmp no longer exists, so this only removes a partial
            // download left by a failure.
            tmp.delete();
            conn.disconnect();
        }
    }
}
