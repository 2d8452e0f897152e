/*
 * Lets the common library notify the app shell through one static Callback that the app registers.
 */
package com.evrovex.library.common.utils;

/**
 * 通知APP层（Flutter页面）的回调
 * The library cannot reach the app shell directly, so the app registers a Callback with
 * setCallback; until it does, the notifications are dropped.
 */
public class AppCallback {

    public interface Callback {
        /**
         * 登录、退出或用户信息变化后，会员状态需要刷新
         */
        void onVipStateChange();

        /**
         * 打开Flutter的我的作品页
         */
        void onIntentFlutterMyWorks();
    }

    /**
     * Only one callback is held; setCallback replaces the previous one and null turns
     * notifications off.
     */
    private static Callback sCallback;

    public static void setCallback(Callback callback) {
        sCallback = callback;
    }

    /**
     * Runs on the caller's thread; no thread switch is made here.
     */
    public static void callbackVipStateChange() {
        if (sCallback != null) {
            sCallback.onVipStateChange();
        }
    }

    public static void callbackIntentFlutterMyWorks() {
        if (sCallback != null) {
            sCallback.onIntentFlutterMyWorks();
        }
    }
}
