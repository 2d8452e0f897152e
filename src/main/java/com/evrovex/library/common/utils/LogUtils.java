/*
 * Thin wrappers over android.util.Log. The one-argument forms use the fixed tag.
 */
package com.evrovex.library.common.utils;

import android.util.Log;

/**
 * 日志工具类，不带tag的方法用默认tag
 */
public class LogUtils {

    private static final String TAG = "LogUtils";

    public static void d(String msg) {
        // String.valueOf turns a null msg into the text null, so null is never passed to Log.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
