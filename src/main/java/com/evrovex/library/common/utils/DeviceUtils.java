/*
 * Switches status bar text and icons between dark and light on two vendor ROMs, reaching through
 * reflection into window APIs that the standard SDK does not declare. Each method returns true
 * only when every reflective step succeeded, so a caller can try both and learn which ROM applied
 * the change.
 */
package com.evrovex.library.common.utils;

import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 国产ROM的状态栏字体颜色设置
 */
public class DeviceUtils {

    /**
     * 小米MIUI：状态栏字体和图标设为深色(dark)或浅色
     * Goes through MIUI's hidden extra window flag; on any other ROM the reflection fails and
     * false is returned with nothing changed.
     *
     * @return 是否设置成功
     */
    public static boolean MIUISetStatusBarLightMode(Window window, boolean dark) {
        if (window == null) {
            return false;
        }
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            // getInt(null) reads a static field, so the bit value comes from the ROM itself rather
            // than from a hard-coded number.
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(null);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            // The second argument is the mask: only the dark-mode bit is changed.
            setExtraFlags.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 魅族Flyme：状态栏字体和图标设为深色(dark)或浅色
     * Sets or clears Flyme's dark-icon bit in the window attributes; on other ROMs the fields
     * are missing and false is returned.
     *
     * @return 是否设置成功
     */
    public static boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
        if (window == null) {
            return false;
        }
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            // getDeclaredField plus setAccessible reaches these fields even when they are not
            // public. On a stock framework the lookup throws, and the catch returns false.
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            // Setting ORs the bit in and clearing ANDs it with its complement, so any other flags
            // in the field stay as they were.
            meizuFlags.setInt(lp, dark ? value | bit : value & ~bit);
            // The edited params take effect only once they are handed back to the window here.
            window.setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
