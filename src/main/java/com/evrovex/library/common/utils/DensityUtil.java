/*
 * Converts dp and sp sizes to whole pixels from the current display metrics, with one overload
 * that reads the application context held by ContextUtils.
 */
package com.evrovex.library.common.utils;

import android.content.Context;

/**
 * dp、sp与px的转换，结果四舍五入
 */
public class DensityUtil {

    /**
     * Uses the display metrics of the application context from ContextUtils; e.g. 10dp at
     * density 3.0 gives 30px.
     */
    public static int dip2px(float dpValue) {
        return dip2px(ContextUtils.getContext(), dpValue);
    }

    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive results half up: 1.5dp at density 3.0 is 4.5,
        // plus 0.5 gives 5.
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * scaledDensity includes the user's font size setting, so the result grows with it.
     */
    public static int sp2px(Context context, float spValue) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scaledDensity + 0.5f);
    }
}
