/*
 * Gives the name an activity reports to page statistics.
 */
package com.evrovex.library.common.utils;

import android.app.Activity;

public class ActivityUtils {

    /**
     * 页面名称，用于友盟页面统计
     * The simple class name, so the same screen reports one name wherever it is opened from.
     */
    public static String getActivityName(Activity activity) {
        return activity.getClass().getSimpleName();
    }
}
