/*
 * Filters repeated taps by remembering the last accepted view id and time in two static fields
 * shared by all callers.
 */
package com.evrovex.library.common.utils;

import android.os.SystemClock;

/**
 * 防止重复点击
 */
public class ClickManager {

    /**
     * In milliseconds, matching SystemClock.elapsedRealtime.
     */
    private static final long MIN_CLICK_INTERVAL = 500;

    private static int sLastClickId;
    private static long sLastClickTime;

    /**
     * @return true 这次点击有效；同一个id在500ms内的再次点击返回false
     * A tap on another id always counts. Only accepted taps restart the interval, so a burst of
     * taps on one view lets one through every 500 ms at most.
     */
    public static boolean isClicked(int id) {
        // elapsedRealtime is not changed when the user sets the wall clock.
        long now = SystemClock.elapsedRealtime();
        // Example: id 7 at 0 ms passes, at 300 ms is rejected, at 600 ms passes (600 - 0 >= 500);
        // a tap on id 8 then resets the id, so id 7 passes again at once.
        if (id == sLastClickId && sLastClickTime != 0 && now - sLastClickTime < MIN_CLICK_INTERVAL) {
            return false;
        }
        sLastClickId = id;
        sLastClickTime = now;
        return true;
    }
}
