/*
 * Static helpers for app metadata, device identifiers, screen sizes, network state and the soft
 * keyboard. Most of them read the context from ContextUtils, so they need ContextUtils.init to
 * have run; the others take a context. Every lookup that can fail returns a fallback (null, 0 or
 * "") instead of throwing.
 */
package com.evrovex.library.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.net.NetworkInterface;
import java.util.Collection;

public class CommonUtils {

    /**
     * 渠道，读取AndroidManifest中的meta-data UMENG_CHANNEL，没有时返回null
     */
    public static String getAPPChannel() {
        return getMetaData("UMENG_CHANNEL");
    }

    /**
     * 乐酷的应用代码，读取meta-data LEKU_APP_CODE（如 "pps"），没有时返回null
     */
    public static String getLekuAppCode() {
        return getMetaData("LEKU_APP_CODE");
    }

    /**
     * Any failure, such as ContextUtils not yet holding a context, gives null. A numeric value is
     * returned as its text.
     */
    private static String getMetaData(String key) {
        // When the manifest has no meta-data at all, info.metaData is null and the exception
        // handler gives null.
        try {
            Context context = ContextUtils.getContext();
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData.get(key);
            // e.g. a value the system reads as the integer 3 comes back as "3".
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 版本号，取不到时返回0
     */
    public static int getVersionCode(Context context) {
        try {
            // Any failure gives 0, so 0 cannot be told apart from a lookup that failed.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 需要READ_PHONE_STATE权限；Android 10起系统不再提供，返回""
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI() {
        // A missing permission raises SecurityException, which the catch turns into "".
        try {
            TelephonyManager tm = (TelephonyManager) ContextUtils.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * wlan0的MAC地址，如 "a1:b2:c3:d4:e5:f6"；没有wlan0时返回""
     */
    public static String getMac() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            // Bytes are joined with ':' and none is put before the first.
            for (byte b : address) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // For a byte, %02x prints the unsigned value, e.g. -1 becomes "ff" and 10 becomes
                // "0a".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 状态栏高度(px)，系统没有该资源时返回0
     */
    public static int getStatusHeight(Context context) {
        // getIdentifier returns 0 when the resource does not exist, hence the fallback.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 秒级时间戳显示为 yyyy-MM-dd
     */
    public static String getTime(long seconds) {
        return DateUtils.formatDate(seconds);
    }

    /**
     * Same result as CollectionUtils.isEmpty, including true for null.
     */
    public static boolean isEmptyCollection(Collection<?> collection) {
        return CollectionUtils.isEmpty(collection);
    }

    /**
     * 当前是否有已连接的网络
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) ContextUtils.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * 弹出软键盘
     * The keyboard is requested on the view's next message, so a call made while the window is
     * still being set up (onCreate, right after Dialog.show) still opens it.
     */
    public static void showKeyboard(final EditText editText) {
        // Makes the field focusable first, since requestFocus does nothing on a view that cannot
        // take focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT asks without forcing, so the system may decline.
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeybord(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard whether or not it was opened explicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
