// Stand-in for Umeng share's PlatformConfig (com.umeng.socialize), which no registry serves.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

/**
 * The FileProvider authority through which a file is handed to each platform's app. The app keys
 * are taken and not kept: no platform SDK is here to sign them (sign-in always reports an error).
 */
public class PlatformConfig {
    private static final Map<SHARE_MEDIA, String> sFileProviders = new EnumMap<>(SHARE_MEDIA.class);

    /**
     * The keys are dropped here, unlike Umeng's SDK, where setWeixin, setQQZone and setSinaWeibo
     * record them for their platforms.
     */
    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setWXFileProvider(String authority) {
        sFileProviders.put(SHARE_MEDIA.WEIXIN, authority);
        sFileProviders.put(SHARE_MEDIA.WEIXIN_CIRCLE, authority);
    }

    public static void setQQZone(String appId, String appKey) {
    }

    public static void setQQFileProvider(String authority) {
        sFileProviders.put(SHARE_MEDIA.QQ, authority);
        sFileProviders.put(SHARE_MEDIA.QZONE, authority);
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
    }

    public static void setSinaFileProvider(String authority) {
        sFileProviders.put(SHARE_MEDIA.SINA, authority);
    }

    /**
     * The authority set for the platform, or null.
     */
    static String getFileProvider(SHARE_MEDIA platform) {
        return sFileProviders.get(platform);
    }
}
