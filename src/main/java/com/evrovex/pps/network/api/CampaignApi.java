package com.evrovex.pps.network.api;

import com.evrovex.pps.network.entity.CampaignDetailEntity;
import com.evrovex.pps.network.entity.CampaignListEntity;
import com.evrovex.pps.network.entity.CampaignMouldEntity;
import com.evrovex.pps.network.entity.CampaignStatisticsEntity;
import com.evrovex.pps.network.entity.CampaignVoteEntity;
import com.evrovex.pps.network.entity.HotThemeCateEntity;
import com.evrovex.pps.network.entity.HotThemeListEntity;
import com.evrovex.pps.network.entity.JoinCampaignEntity;
import com.evrovex.pps.network.entity.MouldEntity;
import com.evrovex.pps.network.entity.MouldRecomEntity;
import com.evrovex.pps.network.entity.PastIncludeEntity;
import com.evrovex.pps.network.entity.ThemeDetailNewEntity;
import com.evrovex.pps.network.entity.ThemeDynamicEntity;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 活动、热门主题相关服务
 */
public interface CampaignApi {

    /**
     * 活动列表
     */
    @FormUrlEncoded
    @POST("community/camp_list.do")
    Observable<CampaignListEntity> getCampaignList(@Field("page") int page, @Field("count") int count);

    /**
     * 活动详情
     */
    @FormUrlEncoded
    @POST("community/camp_detail.do")
    Observable<CampaignDetailEntity> getCampaignDetail(@FieldMap Map<String, String> params);

    /**
     * 活动作品
     */
    @FormUrlEncoded
    @POST("community/camp_mould_list.do")
    Observable<CampaignMouldEntity> getCampaignMouldList(@FieldMap Map<String, String> params);

    /**
     * 参加活动
     */
    @FormUrlEncoded
    @POST("community/camp_join.do")
    Observable<JoinCampaignEntity> joinCampaign(@FieldMap Map<String, String> params);

    /**
     * 活动投票
     */
    @FormUrlEncoded
    @POST("community/camp_vote.do")
    Observable<CampaignVoteEntity> campaignVote(@FieldMap Map<String, String> params);

    /**
     * 活动入口统计
     */
    @FormUrlEncoded
    @POST("community/camp_statics.do")
    Observable<CampaignStatisticsEntity> campaignStatics(@Field("entrance") String entrance);

    /**
     * 模板投稿
     */
    @FormUrlEncoded
    @POST("community/mould_recom.do")
    Observable<MouldRecomEntity> postMould(@Field("mid") String mid);

    /**
     * 往期收录
     */
    @FormUrlEncoded
    @POST("community/past_include.do")
    Observable<PastIncludeEntity> getPastIncludeList(@FieldMap Map<String, String> params);

    /**
     * 后院模块
     */
    @POST("community/module.do")
    Observable<MouldEntity> getMouldList();

    /**
     * 热门主题分类
     */
    @POST("community/hot_theme_cate.do")
    Observable<HotThemeCateEntity> getHotThemeTab();

    /**
     * 热门主题作品
     */
    @FormUrlEncoded
    @POST("community/hot_theme_list.do")
    Observable<HotThemeListEntity> getHotThemeList(@FieldMap Map<String, String> params);

    /**
     * 主题详情
     */
    @FormUrlEncoded
    @POST("community/theme_detail.do")
    Observable<ThemeDetailNewEntity> getThemeDetail(@Field("themeid") String themeid);

    /**
     * 主题动态
     */
    @FormUrlEncoded
    @POST("community/theme_dynamic_list.do")
    Observable<ThemeDynamicEntity> getThemeDynamicList(@FieldMap Map<String, String> params);
}
