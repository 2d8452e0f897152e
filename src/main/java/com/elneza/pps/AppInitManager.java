/*
 * Starts the third-party SDKs through UmManager.init; App calls it on every launch after consent
 * has been stored.
 */
package com.elneza.pps;

/**
 * 隐私协议同意后初始化第三方SDK
 */
public class AppInitManager {

    public static void init() {
        //友盟统计、推送、分享
        UmManager.init();
    }
}
