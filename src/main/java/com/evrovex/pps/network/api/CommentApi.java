package com.evrovex.pps.network.api;

import com.evrovex.pps.network.entity.AddCommentEntity;
import com.evrovex.pps.network.entity.CommentEntity;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 评论相关服务
 */
public interface CommentApi {

    /**
     * 评论列表
     */
    @FormUrlEncoded
    @POST("community/comm_list.do")
    Observable<CommentEntity> commentList(@FieldMap Map<String, String> params);

    /**
     * 发表评论
     */
    @FormUrlEncoded
    @POST("community/comm_add.do")
    Observable<AddCommentEntity> addComment(@FieldMap Map<String, String> params);
}
