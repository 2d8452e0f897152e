/*
 * Hands the pps module the application context by delegating to ContextUtils.
 */
package com.evrovex.pps;

import android.content.Context;

import com.evrovex.library.common.utils.ContextUtils;

/**
 * 拼图模块的全局入口
 */
public class PPSModule {

    /**
     * Application的context（由Global.init设置），未初始化时为null
     */
    public static Context getInstance() {
        return ContextUtils.getContext();
    }
}
