package com.evrovex.pps.network.api;

import com.evrovex.pps.network.entity.SearchHotListEntity;
import com.evrovex.pps.network.entity.SearchResultEntity;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 搜索相关服务
 */
public interface SearchApi {

    /**
     * 热门搜索词
     */
    @POST("pps/search_hot.do")
    Observable<SearchHotListEntity> getSearchHotList();

    /**
     * 按关键字搜模板
     */
    @FormUrlEncoded
    @POST("pps/search.do")
    Observable<SearchResultEntity> getSearchList(@Field("keyword") String keyword);
}
