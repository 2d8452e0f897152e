package com.evrovex.pps.network.api;

import com.evrovex.pps.network.entity.BaseEntity;
import com.evrovex.pps.network.entity.SpecialDetailEntity;
import com.evrovex.pps.network.entity.SpecialEntity;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 专辑相关服务
 */
public interface SpecialApi {

    /**
     * 专辑列表
     */
    @FormUrlEncoded
    @POST("pps/set_list.do")
    Observable<SpecialEntity> getSpecialList(@FieldMap Map<String, String> params);

    /**
     * 专辑里的模板
     */
    @FormUrlEncoded
    @POST("pps/set_mould_list.do")
    Observable<SpecialDetailEntity> getSpecialDetailList(@FieldMap Map<String, String> params);

    /**
     * 模板移到别的专辑
     */
    @FormUrlEncoded
    @POST("pps/set_trans.do")
    Observable<BaseEntity> shiftSpecial(@FieldMap Map<String, String> params);

    /**
     * 删除专辑
     */
    @FormUrlEncoded
    @POST("pps/set_del.do")
    Observable<BaseEntity> deleteSpecial(@FieldMap Map<String, String> params);

    /**
     * 新建专辑
     */
    @FormUrlEncoded
    @POST("pps/set_add.do")
    Observable<BaseEntity> addSpecial(@FieldMap Map<String, String> params);

    /**
     * 编辑专辑（名称、公开、封面）
     */
    @FormUrlEncoded
    @POST("pps/set_edit.do")
    Observable<BaseEntity> editSpecial(@FieldMap Map<String, String> params);
}
