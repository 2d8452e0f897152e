/*
 * Keeps the signed-in user's profile in key-value storage through SPUtils. saveUser writes the
 * fields from a login response, and clearUser removes them. The getters read them back, falling
 * back to an empty string or false. hasLogin treats a non-empty stored user_id as signed in, so it
 * turns true only after saveUser. clearUser does not touch the share-code or last-login keys.
 */
package com.evrovex.library.usercenter.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.usercenter.network.entity.LoginEntity;

public class AccountUtils {

    /**
     * 保存用户信息
     */
    public static void saveUser(LoginEntity.DataBean user) {
        // A null user throws at the first field read and is caught here, so nothing is stored and
        // the caller gets no signal.
        try {
            // Null or empty fields become empty strings, so these keys never hold null.
            if (TextUtils.isEmpty(user.userId)) {
                user.userId = "";
            }

            if (TextUtils.isEmpty(user.memDes)) {
                user.memDes = "";
            }

            if (TextUtils.isEmpty(user.userName)) {
                user.userName = "";
            }

            if (TextUtils.isEmpty(user.userImg)) {
                user.userImg = "";
            }

            if (TextUtils.isEmpty(user.sex)) {
                user.sex = "";
            }

            // The Chinese words for male and female are mapped to the entity's codes, e.g. 男
            // becomes M; any other value, including empty, is stored unchanged.
            if (TextUtils.equals(user.sex, "男")) {
                user.sex = "M";
            } else if (TextUtils.equals(user.sex, "女")) {
                user.sex = "F";
            }

            SPUtils.put("user_id", user.userId);
            SPUtils.put("user_name", user.userName);
            SPUtils.put("user_img", user.userImg);
            SPUtils.put("user_sex", user.sex);
            SPUtils.put("user_memdes", user.memDes);
            SPUtils.put("user_sign", user.userSign);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored apart from saveUser because the login entity has no VIP field; clearUser removes it.
     */
    public static void putUserVip(boolean isVip) {
        SPUtils.put("user_vip", isVip);
    }

    /**
     * 清空用户信息
     */
    public static void clearUser() {
        SPUtils.remove("user_id");
        SPUtils.remove("user_name");
        SPUtils.remove("user_img");
        SPUtils.remove("user_sex");
        SPUtils.remove("user_care");
        SPUtils.remove("user_memdes");
        SPUtils.remove("user_sign");
        SPUtils.remove("user_vip");
    }

    /**
     * 保存最后一次登陆的用户信息
     */
    public static void saveLastLoginUser(String loginType, String loginImg) {
        if (TextUtils.isEmpty(loginType)) {
            loginType = "";
        }

        if (TextUtils.isEmpty(loginImg)) {
            loginImg = "";
        }
        SPUtils.put("last_login_type", loginType);
        SPUtils.put("last_login_img", loginImg);
    }

    /**
     * 检查登陆状态
     *
     * @return true:已登录 false:未登录
     */
    public static boolean isLoginAndIntent(Context context) {
        // True exactly when SPUtils.getUserId yields a non-empty string.
        if (TextUtils.isEmpty(SPUtils.getUserId())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取用户id
     */
    public static String getUserId() {
        return (String) SPUtils.get("user_id", "");
    }

    /**
     * 获取用户头像
     */
    public static String getUserAvatar() {
        return (String) SPUtils.get("user_img", "");
    }

    /**
     * 获取用户名
     */
    public static String getUserName() {
        return (String) SPUtils.get("user_name", "");
    }

    /**
     * 获取用户是否VIP
     */
    public static boolean getUserVip() {
        // False if putUserVip never ran or clearUser ran since.
        return (boolean) SPUtils.get("user_vip", false);
    }

    /**
     * 获取用户签名
     */
    public static String getUserSign() {
        return (String) SPUtils.get("user_sign", "");
    }

    /**
     * 获取用户token
     */
    public static String getUserMemDes() {
        return (String) SPUtils.get("user_memdes", "");
    }

    /**
     * 获取用户的邀请码
     */
    public static String getUserShareCode() {
        return (String) SPUtils.get("user_share_code", "");
    }

    /**
     * 保存用户邀请码
     */
    public static void putUserShareCode(String code) {
        SPUtils.put("user_share_code", code);
    }

    /**
     * 判断是否登录
     */
    public static boolean hasLogin() {
        // saveUser stores an empty id when the response had none, so such a login still reads as
        // signed out here.
        return !TextUtils.isEmpty((String) SPUtils.get("user_id", ""));
    }
}
