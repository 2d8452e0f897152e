package com.evrovex.library.usercenter.network.api;

import com.evrovex.pps.network.entity.QiniuTokenEntity;
import com.evrovex.library.usercenter.network.entity.EmptyEntity;
import com.evrovex.library.usercenter.network.entity.LoginEntity;
import com.evrovex.library.usercenter.network.entity.QueryUserEntity;
import com.evrovex.library.usercenter.network.entity.ShareCodeEntity;
import com.evrovex.library.usercenter.network.entity.UserCommentEntity;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 用户相关服务
 */
public interface UserService {

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("memcenter/mobile_register.do")
    Observable<LoginEntity> register(@FieldMap Map<String, String> params);

    /**
     * 手机号码登录
     */
    @FormUrlEncoded
    @POST("memcenter/mobile_login.do")
    Observable<LoginEntity> phoneLogin(@FieldMap Map<String, String> params);

    /**
     * 第三方登录
     */
    @FormUrlEncoded
    @POST("memcenter/third_login.do")
    Observable<LoginEntity> thirdLogin(@FieldMap Map<String, String> params);

    /**
     * 重置密码
     */
    @FormUrlEncoded
    @POST("memcenter/reset_psw.do")
    Observable<EmptyEntity> resetPassword(@FieldMap Map<String, String> params);

    /**
     * 查询用户
     */
    @FormUrlEncoded
    @POST("memcenter/mem_base.do")
    Observable<QueryUserEntity> queryUser(@FieldMap Map<String, String> params);

    /**
     * 关注
     */
    @FormUrlEncoded
    @POST("memcenter/mem_care.do")
    Observable<QueryUserEntity> careUser(@FieldMap Map<String, String> params);

    /**
     * 修改用户签名
     */
    @FormUrlEncoded
    @POST("memcenter/ed_mem_sign.do")
    Observable<EmptyEntity> editUserSign(@FieldMap Map<String, String> params);

    /**
     * 修改用户名称
     */
    @FormUrlEncoded
    @POST("memcenter/ed_mem_nick.do")
    Observable<EmptyEntity> editUserName(@FieldMap Map<String, String> params);

    /**
     * 修改用户性别
     */
    @FormUrlEncoded
    @POST("memcenter/ed_mem_sex.do")
    Observable<EmptyEntity> editUserSex(@FieldMap Map<String, String> params);

    /**
     * 修改用户头像
     */
    @FormUrlEncoded
    @POST("memcenter/ed_mem_img.do")
    Observable<EmptyEntity> editUserHeadImg(@FieldMap Map<String, String> params);

    /**
     * 发送验证码
     */
    @FormUrlEncoded
    @POST("memcenter/valid_msg.do")
    Observable<EmptyEntity> sendCode(@FieldMap Map<String, String> params);

    /**
     * 获取七牛的token
     */
    @POST("memcenter/token.do")
    Observable<QiniuTokenEntity> getQiniuToken();

    /**
     * 行为统计
     */
    @FormUrlEncoded
    @POST("memcenter/behave.do")
    Observable<EmptyEntity> behaviorStatistics(@FieldMap Map<String, String> params);

    /**
     * 获取评论
     */
    @FormUrlEncoded
    @POST("community/my_comm_list.do")
    Observable<UserCommentEntity> userComment(@FieldMap Map<String, String> params);

    /**
     * 领取邀请码
     */
    @POST("memcenter/share/nid.do")
    Observable<ShareCodeEntity> getShareCode();

    /**
     * 输入邀请码
     * @param nid 邀请码
     */
    @FormUrlEncoded
    @POST("memcenter/share/aid.do")
    Observable<EmptyEntity> inputShareCode(@Field("nid") String nid);
}
