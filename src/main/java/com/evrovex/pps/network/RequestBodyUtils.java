/*
 * Turns a parameter map into a JSON request body for the tools service, wrapped by
 * HeaderRequestBody.
 */
package com.evrovex.pps.network;

import com.evrovex.pps.network.converter.HeaderRequestBody;
import com.google.gson.Gson;

import java.util.Map;

import okhttp3.RequestBody;

public class RequestBodyUtils {

    /**
     * 工具服务的请求体：参数表转成 JSON 原样发送
     */
    public static RequestBody getRequestBodyByTools(Map<String, ?> params) {
        return HeaderRequestBody.create(new Gson().toJson(params));
    }
}
