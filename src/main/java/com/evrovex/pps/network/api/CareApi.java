package com.evrovex.pps.network.api;

import com.evrovex.pps.network.entity.AllThemeListEntity;
import com.evrovex.pps.network.entity.BaseEntity;
import com.evrovex.pps.network.entity.CareListEntity;
import com.evrovex.pps.network.entity.LobbyCareEntity;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 关注、动态相关服务
 */
public interface CareApi {

    /**
     * 关注/取消关注
     */
    @FormUrlEncoded
    @POST("community/care.do")
    Observable<BaseEntity> care(@FieldMap Map<String, String> params);

    /**
     * 关注的主题
     */
    @FormUrlEncoded
    @POST("community/care_list.do")
    Observable<CareListEntity> getCareList(@FieldMap Map<String, String> params);

    /**
     * 全部主题（带关注状态）
     */
    @FormUrlEncoded
    @POST("community/theme_all.do")
    Observable<AllThemeListEntity> getAllThemeList(@FieldMap Map<String, String> params);

    /**
     * 关注动态
     */
    @FormUrlEncoded
    @POST("community/dynamic_list.do")
    Observable<LobbyCareEntity> trendsList(@FieldMap Map<String, String> params);

    /**
     * 发布动态
     */
    @FormUrlEncoded
    @POST("community/dynamic_publish.do")
    Observable<BaseEntity> publishTrends(@FieldMap Map<String, String> params);

    /**
     * 动态点赞/取消点赞
     */
    @FormUrlEncoded
    @POST("community/dynamic_praise.do")
    Observable<BaseEntity> trendsPraise(@FieldMap Map<String, String> params);
}
