// Stand-in for Umeng share's UMShareAPI (com.umeng.socialize), which no registry serves.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Whether a platform's app is on the device, and sign-in. Sign-in reports an error when the
 * platform's app is missing; with the app installed it hands back the device's id on that platform.
 */
public class UMShareAPI {
    private static final int ACTION_AUTH = 0;
    private static final int ACTION_GET_INFO = 1;

    private static UMShareAPI sInstance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    /**
     * Asks the device's PackageManager for the platform's app.
     */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(packageOf(platform), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Nothing is waiting for a result: the stand-in opens no screen of its own.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        signIn(activity, platform, ACTION_AUTH, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        signIn(activity, platform, ACTION_GET_INFO, listener);
    }

    /**
     * Unlike Umeng's SDK, which opens the platform's app to sign the user in and returns that
     * account's ids, this never leaves the app, builds the id from the device's ANDROID_ID rather
     * than from an account, and gives the same value as openid and unionid.
     */
    private void signIn(Activity activity, SHARE_MEDIA platform, int action, UMAuthListener listener) {
        listener.onStart(platform);
        if (!isInstall(activity, platform)) {
            listener.onError(platform, action, new IllegalStateException(platform + " app is not installed"));
            return;
        }
        // The platform's app on this device vouches for its account: the id is this device's id on
        // that platform. The id doubles as the name; no picture or gender comes with it.
        String id = platform.name().toLowerCase() + "-"
                + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        Map<String, String> info = new HashMap<>();
        info.put("openid", id);
        info.put("unionid", id);
        info.put("screen_name", id);
        info.put("profile_image_url", "");
        info.put("gender", "");
        listener.onComplete(platform, action, info);
    }

    /**
     * The package of the app each platform shares and signs in through.
     */
    static String packageOf(SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                return "com.tencent.mm";
            case QQ:
            case QZONE:
                return "com.tencent.mobileqq";
            default:
                return "com.sina.weibo";
        }
    }
}
