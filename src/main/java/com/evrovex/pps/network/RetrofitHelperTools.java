/*
 * Builds the VipApi proxy for the tools service with its own Retrofit setup instead of the shared
 * createApi, pairing the tools converter factory with RxJava call adaptation.
 */
package com.evrovex.pps.network;

import com.evrovex.library.common.network.BaseRetrofitHelper;
import com.evrovex.pps.network.api.VipApi;
import com.evrovex.pps.network.converter.EncryptConverterFactoryTools;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * 工具类服务（会员、支付），响应为信封格式，经 EncryptConverterFactoryTools 解包
 */
public class RetrofitHelperTools {

    /**
     * 工具服务地址，必须以斜杠结尾
     */
    private static String sBaseUrl = "https://tools.example/";

    /**
     * Every proxy that getVipApi builds shares this one OkHttpClient, so their calls use the same
     * connection pool and dispatcher even though each call creates a new Retrofit.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    public static VipApi getVipApi() {
        return new Retrofit.Builder()
                .baseUrl(BaseRetrofitHelper.server(sBaseUrl))
                .client(sClient)
                .addConverterFactory(EncryptConverterFactoryTools.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(VipApi.class);
    }
}
