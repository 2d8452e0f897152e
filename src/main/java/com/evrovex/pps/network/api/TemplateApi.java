package com.evrovex.pps.network.api;

import com.evrovex.pps.network.entity.BaseEntity;
import com.evrovex.pps.network.entity.TemplateLibraryEntity;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 模板库相关服务
 */
public interface TemplateApi {

    /**
     * 模板库
     */
    @FormUrlEncoded
    @POST("pps/mould_lib.do")
    Observable<TemplateLibraryEntity> templateLibList(@FieldMap Map<String, String> params);

    /**
     * 模板点赞/取消点赞
     */
    @FormUrlEncoded
    @POST("pps/mould_praise.do")
    Observable<BaseEntity> praise(@FieldMap Map<String, String> params);
}
