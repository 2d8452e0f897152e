/*
 * Reads a version code and a channel string from UMRemoteConfig and decides whether the running
 * build counts as under review. isChecking answers true for missing or unparsable config and for
 * any exception. It answers false only when the version code differs from the app's, or when the
 * app channel is absent from the channel string.
 */
package com.evrovex.library.common.utils;

import android.text.TextUtils;

import com.umeng.cconfig.UMRemoteConfig;

/**
 * 友盟在线参数，用于审核版本与渠道的对应检查
 */
public class UmOnlineParamManager {

    private static final String CHECKING_VERSION = "checking_version";
    private static final String CHECKING_CHANNEL = "checking_channel";

    /**
     * 正在审核 true 已通过审核 false
     */
    public static boolean isChecking() {
        try {
            int checkingVersionCode = getCheckingVersion();
            String checkingChannels = getCheckingChannel();
            // getCheckingVersion turns an empty or non-numeric value into 0, so either missing
            // setting means under review.
            if (checkingVersionCode == 0 || TextUtils.isEmpty(checkingChannels)) {
                return true;
            }

            // contains is a substring test: with "ch1,ch2" configured, app channel "ch1" matches,
            // and so would "ch".
            if (checkingVersionCode == CommonUtils.getVersionCode(ContextUtils.getContext())
                    && checkingChannels.contains(CommonUtils.getAPPChannel())) {
                return true;
            } else {
                return false;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * @return 返回正在审核的版本号
     */
    public static int getCheckingVersion() {

        try {
            String result = UMRemoteConfig.getInstance().getConfigValue(CHECKING_VERSION);
            if (!TextUtils.isEmpty(result)) {
                return Integer.parseInt(result);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * @return 返回在审核的版本对应的渠道
     */
    public static String getCheckingChannel() {
        return UMRemoteConfig.getInstance().getConfigValue(CHECKING_CHANNEL);
    }
}
