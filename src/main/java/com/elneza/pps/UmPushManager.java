/*
 * Registers the device with Umeng push and logs the outcome; the device token is written only to
 * the log.
 */
package com.elneza.pps;

import android.util.Log;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

/**
 * 友盟推送
 */
public class UmPushManager {

    private static final String TAG = "UmPushManager";

    /**
     * Registration is asynchronous; one of the two callbacks runs later.
     */
    public static void init() {
        PushAgent.getInstance(App.getContext()).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.i(TAG, "register success: " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e(TAG, "register failed: " + s + " " + s1);
            }
        });
    }
}
