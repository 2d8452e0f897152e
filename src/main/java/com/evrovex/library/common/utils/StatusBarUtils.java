/*
 * Makes an activity's status bar transparent, with content drawn behind it, on Lollipop and later,
 * and translucent on KitKat. Older versions are left unchanged.
 */
package com.evrovex.library.common.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏：状态栏透明，布局延伸到状态栏下面（界面自己用status_bar占位）。
 * 用法 StatusBarUtils.with().init(activity)
 */
public class StatusBarUtils {

    /**
     * Each call returns a fresh instance that holds no state.
     */
    public static StatusBarUtils with() {
        return new StatusBarUtils();
    }

    /**
     * Keeps the system UI flags already set, such as the light status bar of
     * setStatusTextColorDark.
     */
    public void init(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag must be cleared and the bar-background flag set, or
            // setStatusBarColor has no effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            View decorView = window.getDecorView();
            // LAYOUT_FULLSCREEN lets the layout extend under the status bar. LAYOUT_STABLE keeps
            // the insets steady as bars show or hide.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat the bar can only be made translucent, not given a colour.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
