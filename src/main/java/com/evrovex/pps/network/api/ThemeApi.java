package com.evrovex.pps.network.api;

import com.evrovex.pps.network.entity.AlbumDetailEntity;
import com.evrovex.pps.network.entity.ThemeDetailEntity;
import com.evrovex.pps.network.entity.ThemeListEntity;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 主题相关服务
 */
public interface ThemeApi {

    /**
     * 主题详情
     */
    @FormUrlEncoded
    @POST("pps/theme_detail.do")
    Observable<ThemeDetailEntity> getThemeDetail(@Field("themeid") String themeid);

    /**
     * 主题下的内容
     */
    @FormUrlEncoded
    @POST("pps/theme_res_list.do")
    Observable<ThemeListEntity> getThemeList(@Field("themeid") String themeid, @Field("page") int page,
                                             @Field("count") int count);

    /**
     * 合辑详情
     */
    @FormUrlEncoded
    @POST("pps/album_detail.do")
    Observable<AlbumDetailEntity> getAlbumDetail(@Field("page") int page, @Field("count") int count,
                                                 @Field("atype") String atype);
}
