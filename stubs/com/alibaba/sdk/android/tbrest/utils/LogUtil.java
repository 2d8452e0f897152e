// Stand-in for LogUtil of Alibaba's tbrest (com.alibaba.sdk.android.tbrest), which no registry serves.
package com.alibaba.sdk.android.tbrest.utils;

import android.util.Log;

/**
 * Writes to the Android log.
 */
public class LogUtil {
    private static final String TAG = "tbrest";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
