/*
 * Static switches and setup for third-party login. Each enable method sets its flag to true and
 * registers the given app id and key with Umeng's PlatformConfig. Both flags also start as true.
 */
package com.evrovex.library.usercenter;

import com.umeng.socialize.PlatformConfig;

public class UserCenterModule {

    public static boolean qq_enable = true;
    public static boolean wx_enable = true;

    public static void enableQQLogin(String id, String key) {
        qq_enable = true;
        PlatformConfig.setQQZone(id, key);
    }

    public static void enableWXLogin(String id, String key) {
        wx_enable = true;
        PlatformConfig.setWeixin(id, key);
    }
}
