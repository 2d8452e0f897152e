/*
 * OkHttp interceptor that adds a Referer header, set to Global.LEKU_REFERER, to any request whose
 * URL contains that same value.
 */
package com.evrovex.library.common.utils.fresco;

import com.evrovex.library.common.Global;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fresco加载图片时添加Referer以通过防盗链
 */
public class FrescoInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        String refer = Global.LEKU_REFERER;

        Request.Builder builder = request.newBuilder();

        if (url.contains(refer)) {
            // addHeader appends, so a Referer already on the request is kept alongside this one.
            builder.addHeader("Referer", refer);
        }

        Request build = builder.build();

        return chain.proceed(build).newBuilder().build();
    }
}
