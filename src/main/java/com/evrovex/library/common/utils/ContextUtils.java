/*
 * Keeps one static context for library code that has no context of its own; App calls init before
 * Global loads.
 */
package com.evrovex.library.common.utils;

import android.content.Context;

/**
 * 持有Application的context，由Global.init设置
 */
public class ContextUtils {

    /**
     * Written only by init; every library helper that needs a context reads it from here.
     */
    private static Context sContext;

    /**
     * Keeps the application context, not the one passed in, so an activity is never held. Before
     * the application is attached getApplicationContext is null, and the given context is kept.
     */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
    }

    /**
     * null until init has run.
     */
    public static Context getContext() {
        return sContext;
    }
}
