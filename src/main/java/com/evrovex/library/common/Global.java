/*
 * Holds app-wide constants, shared static device data, and the startup hook that wires an OkHttp
 * client with a FrescoInterceptor into Fresco's image pipeline. Static fields such as SDCARD_ROOT,
 * APP_CODE and DEBUG are computed once, when the class is first initialized. That initialization
 * happens before the body of the first call to init runs. trySetDeviceInfo fills the DeviceInfo
 * statics from an Activity, so readers see zeros and empty strings until it has run.
 */
package com.evrovex.library.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.DisplayMetrics;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.evrovex.library.common.network.BaseRetrofitHelper;
import com.evrovex.library.common.permission.PermissionsUtils;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.ContextUtils;
import com.evrovex.library.common.utils.FileUtils;
import com.evrovex.library.common.utils.fresco.FrescoInterceptor;
import com.evrovex.library.common.utils.fresco.OkHttpImagePipelineConfigFactory;

import okhttp3.OkHttpClient;

public class Global {

    public final static String SDCARD_ROOT = FileUtils.getNormalSDCardPath();//根路径

    /**
     * 用户个人信息
     */
    public static class UserField {
        public static final String USER_ID = "user_id";
        public static final String USER_IMG = "user_img";
        public static final String USER_NAME = "user_name";
        public static final String USER_SEX = "user_sex";
        public static final String USER_SIGN = "user_sign";
        public static final String USER_CARE = "user_care";
        public static final String USER_VIP = "user_vip";
        public static final String USER_SHARE_CODE = "user_share_code";
        public static final String USER_MEMDES = "user_memdes";
        public static final String last_login_type = "last_login_type";
        public static final String last_login_img = "last_login_img";
    }

    public final static String APP_CODE = CommonUtils.getLekuAppCode();
    
    public static String LEKU_REFERER = BaseRetrofitHelper.server("http://ppspic.imgcdn.example/");

    public static final String PRIVACY_URL = "https://www.appsite.example/vpic/privacy.html";

    public static final String USER_AGREEMENT_URL = "https://appsite.example/vpic/user_agreement.html";

    /**
     * Computed from ContextUtils.getContext() during class initialization; if that yields null,
     * the resulting exception is caught in isApkInDebug and DEBUG becomes false.
     */
    public static boolean DEBUG = isApkInDebug(ContextUtils.getContext());

    /**
     * 设备信息
     */
    public static class DeviceInfo {
        public static int screenWidth = 0;
        public static int screenHeight = 0;

        public static String IMEI = "";
        public static String MAC = "";
    }

    public static DeviceInfo deviceInfo = new DeviceInfo();

    /**
     * Sets the shared context first. It then builds an OkHttp client with FrescoInterceptor as a
     * network interceptor and hands it to Fresco through the pipeline config, so Fresco's image
     * downloads go through that client.
     */
    public static void init(Context context) {
        // 初始化context
        ContextUtils.init(context);

        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new FrescoInterceptor())
                .build();

        ImagePipelineConfig configuration = OkHttpImagePipelineConfigFactory
                .getImagePipelineConfig(context, mOkHttpClient);

        // 初始化fresco
        Fresco.initialize(context, configuration);
    }

    public static boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Masks the debuggable bit: with flags 0x2 and FLAG_DEBUGGABLE 0x2 the AND is nonzero,
            // so the result is true; a build without the bit gives 0, so false.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static void trySetDeviceInfo(Activity activity) {

        // IMEI and MAC are set only inside the grant callback, so they stay empty when
        // READ_PHONE_STATE is refused and may be filled later than the screen size below.
        PermissionsUtils.checkPermissions(activity, new PermissionsUtils.PermissionsListener() {
            @Override
            public void getSucceed() {
                DeviceInfo.IMEI = CommonUtils.getIMEI();
                DeviceInfo.MAC = CommonUtils.getMac();
            }
        }, Manifest.permission.READ_PHONE_STATE);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        DeviceInfo.screenWidth = dm.widthPixels;
        DeviceInfo.screenHeight = dm.heightPixels;
    }
    

}
