/*
 * Initializes the Umeng SDKs in one pass. Logging is turned off and remote config auto-update is
 * set before UMConfigure.init runs. Push and sharing start next, then the WeChat, QQ and Weibo
 * keys and file provider authorities are registered. Last, the Tencent SDK is told that permission
 * was granted.
 */
package com.elneza.pps;

import com.evrovex.library.common.utils.CommonUtils;
import com.tencent.tauth.Tencent;
import com.umeng.cconfig.RemoteConfigSettings;
import com.umeng.cconfig.UMRemoteConfig;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

/**
 * 友盟初始化管理类
 */

public class UmManager {
    public static void init() {
        //设置msg日志的开关
        UMConfigure.setLogEnabled(false);
        UMRemoteConfig.getInstance().setConfigSettings(new RemoteConfigSettings.Builder()
                .setAutoUpdateModeEnabled(true) //设置自动更新默认值
                .build());
        // The channel comes from CommonUtils.getAPPChannel(), and the device type is phone.
        UMConfigure.init(App.getContext(), UmConstants.APP_KEY, CommonUtils.getAPPChannel(), UMConfigure.DEVICE_TYPE_PHONE, UmConstants.PUSH_SECRET);

        //初始化友盟推送
        UmPushManager.init();
        //初始化友盟分享
        UMShareAPI.get(App.getContext());
        //微信开放平台上注册的应用相关信息
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        // This matches the EasyPhotos authority in HomeTabActivity only when the application id is
        // com.elneza.pps.
        PlatformConfig.setWXFileProvider("com.elneza.pps.fileProvider");

        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setQQFileProvider("com.elneza.pps.fileProvider");

        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "http://www.sina.com");
        PlatformConfig.setSinaFileProvider("com.elneza.pps.fileProvider");

        //告知腾讯SDK用户已授权
        Tencent.setIsPermissionGranted(true);
    }
}
