/*
 * Boots the application: it keeps the application context for the app shell, hands it to the
 * shared library before Global loads, and starts the third-party SDKs on launch only once privacy
 * consent has been recorded.
 */
package com.elneza.pps;

import android.app.Application;
import android.content.Context;

import com.evrovex.library.common.Global;
import com.evrovex.library.common.utils.ContextUtils;
import com.evrovex.library.common.utils.SPUtils;

/**
 * 应用入口
 */
public class App extends Application {

    /**
     * Set in onCreate, so it is null for anything that runs before Application.onCreate, such as a
     * content provider.
     */
    private static Context mContext;

    /**
     * FlutterManager and UmPushManager build their engines and agents from this context.
     */
    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context lives as long as the process, so keeping it in a static field
        // holds no activity.
        mContext = getApplicationContext();
        // Global reads the context while it loads, so ContextUtils gets it first
        ContextUtils.init(this);
        Global.init(this);

        // GuideActivity starts the SDKs at the first consent; once consent was given they start
        // on every launch.
        if (!SPUtils.getBoolean("show_privacy", true)) {
            // With the default true, a first launch that has no stored value skips the SDKs until
            // consent is given.
            AppInitManager.init();
        }
    }
}
