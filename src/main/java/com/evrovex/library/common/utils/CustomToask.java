/*
 * Toast helpers built on the ContextUtils context; the InThread variants post to a shared
 * main-thread Handler, so they may be called from any thread.
 */
package com.evrovex.library.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 吐司提示，使用ContextUtils中的Application context
 */
public class CustomToask {

    /**
     * Created lazily in getMainHandler and reused for every post.
     */
    private static Handler sMainHandler;

    /**
     * 在主线程调用
     */
    public static void showToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(String msg, int duration) {
        // Toast needs a thread with a Looper, so call this directly only from the main thread.
        Toast.makeText(ContextUtils.getContext(), msg, duration).show();
    }

    public static void showToast(int resId) {
        // The string is resolved now, on the calling thread.
        showToast(ContextUtils.getContext().getString(resId));
    }

    public static void showNoNetworkToast() {
        showToast("网络不给力，请检查网络设置");
    }

    /**
     * 可在子线程调用，转到主线程显示
     */
    public static void showToastInThread(final String msg) {
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, so the main-thread rule of showToast holds here.
                showToast(msg);
            }
        });
    }

    public static void showToastInThread(int resId) {
        // The string is looked up on the calling thread; only showing the toast moves to the main
        // thread.
        showToastInThread(ContextUtils.getContext().getString(resId));
    }

    /**
     * synchronized so two threads calling at once share one handler.
     */
    private static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }
}
