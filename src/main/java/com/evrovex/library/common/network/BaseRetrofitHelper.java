/*
 * Builds Retrofit services that return rx.Observable and parse JSON with Gson, all on one shared
 * OkHttpClient; the server system property can redirect every service to another host.
 */
package com.evrovex.library.common.network;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 的基类，子类用 createApi 创建各自的接口
 */
public class BaseRetrofitHelper {

    /**
     * One client for every API, so they share its connection pool and threads.
     */
    private static final OkHttpClient mOkHttpClient = new OkHttpClient();

    /**
     * 服务器地址：设置了系统属性 pps.server 时用它（启动和测试把它指向本机的后端替身），否则用给定的地址
     */
    public static String server(String url) {
        // Returns url unchanged when the property is not set.
        return System.getProperty("pps.server", url);
    }

    /**
     * 创建接口，返回 rx.Observable，响应体用 Gson 解析
     */
    public static <T> T createApi(Class<T> clazz, String baseUrl) {
        // A new Retrofit is built on each call; Retrofit rejects a base URL whose path does not
        // end in "/".
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(server(baseUrl))
                .client(mOkHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(clazz);
    }
}
