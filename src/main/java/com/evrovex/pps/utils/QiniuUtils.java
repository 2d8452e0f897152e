/*
 * Uploads files with the Qiniu SDK through one lazily built, process-wide UploadManager whose zone
 * comes from the pps.server system property. getToken fetches an upload token from the app's API
 * with RxJava, and uploadPic needs such a token to put a file under a key. Both report results
 * through listener callbacks rather than return values. The getNewCorpParams overloads only build
 * image-processing query strings.
 */
package com.evrovex.pps.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.LogUtils;
import com.evrovex.pps.network.RetrofitHelper;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import java.io.File;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QiniuUtils {

    public interface UploadPicListener {
        void onSuccess(String key);

        void onFail();
    }

    public interface TokenListener {
        void onSuccess(String token);

        void onFail();

    }

    /**
     * Assigned only inside getUploadManager; every upload shares this one instance and therefore
     * its configuration.
     */
    private static UploadManager mUploadManager = null;

    /**
     * 上传区域：设置了 pps.server 时上传到该地址（本机的后端替身），否则华东区
     */
    public static Zone zone() {
        String server = System.getProperty("pps.server");
        if (server == null) {
            return FixedZone.zone0;
        }
        return new FixedZone(new String[]{Uri.parse(server).getEncodedAuthority()});
    }

    /**
     * Double-checked locking: the outer check skips the lock once the manager exists, and the
     * inner check stops two threads that both saw null from building two managers. zone() is read
     * only on that first build, so changing the property later has no effect.
     */
    public static UploadManager getUploadManager() {
        if (null == mUploadManager) {
            synchronized (QiniuUtils.class) {
                if (null == mUploadManager) {
                    Configuration config = new Configuration.Builder()
                            .chunkSize(256 * 1024)  //分片上传时，每片的大小
                            .putThreshhold(512 * 1024)  // 启用分片上传阀值
                            .connectTimeout(10) // 链接超时，单位秒
                            .responseTimeout(60) // 服务器响应超时，单位秒
                            .zone(zone()) // 设置区域
                            .build();
                    mUploadManager = new UploadManager(config);
                }
                return mUploadManager;
            }
        }

        return mUploadManager;
    }

    public static void uploadPic(File file, String key, String token, final UploadPicListener listener) {

        // The trailing null means default upload options. The completion lambda receives the key
        // reported for the upload, and any non-OK info produces onFail with no detail about the
        // cause.
        getUploadManager().put(file, key, token,
                (key1, info, response) -> {

                    if (info.isOK()) {
                        listener.onSuccess(key1);
                    } else {
                        listener.onFail();
                    }

                }, null);
    }

    /**
     * The request runs on the io scheduler and the listener is called on the main thread. A
     * busCode of "0" with a non-empty token succeeds. An empty token, any other busCode (which
     * also shows busMsg as a toast), or a stream error calls onFail. The subscription is
     * discarded, so the request cannot be cancelled.
     */
    public static void getToken(final TokenListener listener) {
        RetrofitHelper.getPPSServiceApi()
                .getQiniuToken()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    if ("0".equals(entity.busCode)) {

                        if (!TextUtils.isEmpty(entity.token)) {
                            listener.onSuccess(entity.token);
                        } else {
                            listener.onFail();
                            LogUtils.e("getToken is empty");
                        }

                    } else {
                        listener.onFail();
                        CustomToask.showToast(entity.busMsg);
                    }

                }, e -> {
                    e.printStackTrace();
                    listener.onFail();
                    LogUtils.e("getToken error: " + e);
                });

    }

    /**
     * Example: (10, 20, 300, 400, "") gives "?imageMogr2/crop/!10x20a300a400", and a non-empty
     * token is appended as is.
     */
    public static String getNewCorpParams(int x, int y, int w, int h, String token) {
        return "?imageMogr2/crop/!" + x + "x" + y + "a" + w + "a" + h + token;
    }

    public static String getNewCorpParams(String token) {
        return "?imageMogr2" + token;
    }

    /**
     * Concatenation with "" turns Constants.IMAGE_SUFFIX_BIG into a String.
     */
    public static String getNewCorpParams() {
        return "" + Constants.IMAGE_SUFFIX_BIG;
    }

    public static String getNewCorpParams(int x, int y, int w, int h) {
        return getNewCorpParams(x, y, w, h, "");
    }

    /**
     * Width and height are passed as 0, e.g. (5, 6, t) gives "?imageMogr2/crop/!5x6a0a0" followed
     * by t.
     */
    public static String getNewCorpParams(int x, int y, String token) {
        return getNewCorpParams(x, y, 0, 0, token);
    }
}
