package com.evrovex.pps.network.api;

import com.evrovex.library.common.network.entity.CommonEntity;
import com.evrovex.pps.network.entity.BaseEntity;
import com.evrovex.pps.network.entity.BgCateEntity;
import com.evrovex.pps.network.entity.BgListEntity;
import com.evrovex.pps.network.entity.FontListEntity;
import com.evrovex.pps.network.entity.FontUrlEntity;
import com.evrovex.pps.network.entity.HomeThemeListEntity;
import com.evrovex.pps.network.entity.KuaisuEntity;
import com.evrovex.pps.network.entity.LaceEntity;
import com.evrovex.pps.network.entity.QiniuTokenEntity;
import com.evrovex.pps.network.entity.StickerCateEntity;
import com.evrovex.pps.network.entity.StickerListEntity;
import com.evrovex.pps.network.entity.TapeEntity;
import com.evrovex.pps.network.entity.TemplateCateEntity;
import com.evrovex.pps.network.entity.TemplateContentEntity;
import com.evrovex.pps.network.entity.TemplateListEntity;
import com.evrovex.pps.network.entity.UploadTemplateEntity;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 拼图素材、模板相关服务
 */
public interface PPSServiceApi {

    /**
     * 首页主题
     */
    @POST("pps/home_theme.do")
    Observable<HomeThemeListEntity> getThemeList();

    /**
     * 模板分类
     */
    @POST("pps/mould_cate.do")
    Observable<TemplateCateEntity> getTemplateCate();

    /**
     * 分类下的模板列表
     */
    @FormUrlEncoded
    @POST("pps/mould_list.do")
    Observable<TemplateListEntity> getTemplateList(@Field("page") int page, @Field("count") int count,
                                                   @Field("cid") String cid);

    /**
     * 我的作品
     */
    @FormUrlEncoded
    @POST("pps/my_mould_list.do")
    Observable<TemplateListEntity> getUserList(@Field("page") int page, @Field("count") int count);

    /**
     * 模板内容
     */
    @FormUrlEncoded
    @POST("pps/mould_content.do")
    Observable<TemplateContentEntity> getTemplateData(@Field("mid") String mid);

    /**
     * 快速拼图模板，按图片张数
     */
    @FormUrlEncoded
    @POST("pps/kuaisu_mould.do")
    Observable<KuaisuEntity> getKuaisuTemplete(@Field("num") int num);

    /**
     * 保存模板
     */
    @FormUrlEncoded
    @POST("pps/mould_upload.do")
    Observable<UploadTemplateEntity> uploadTemplate(@Field("mid") String mid, @Field("img") String img,
                                                    @Field("rate") String rate, @Field("content") String content,
                                                    @Field("desc") String desc, @Field("setid") String setid,
                                                    @Field("ispublic") String ispublic);

    /**
     * 删除作品
     */
    @FormUrlEncoded
    @POST("pps/mould_del.do")
    Observable<CommonEntity> deleteWork(@Field("mid") String mid);

    /**
     * 贴纸分类
     */
    @POST("pps/paster_cate.do")
    Observable<StickerCateEntity> getStickerCate();

    /**
     * 贴纸列表
     */
    @FormUrlEncoded
    @POST("pps/paster_list.do")
    Observable<StickerListEntity> getStickerList(@Field("page") int page, @Field("count") int count,
                                                 @Field("cid") String cid);

    /**
     * 背景分类
     */
    @POST("pps/bg_cate.do")
    Observable<BgCateEntity> getBgCate();

    /**
     * 背景列表
     */
    @FormUrlEncoded
    @POST("pps/bg_list.do")
    Observable<BgListEntity> getBgList(@Field("page") int page, @Field("count") int count,
                                       @Field("cid") String cid, @Field("rate") String rate);

    /**
     * 字体列表
     */
    @FormUrlEncoded
    @POST("pps/font_list.do")
    Observable<FontListEntity> getFontList(@Field("page") int page, @Field("count") int count,
                                           @Field("type") String type);

    /**
     * 字体下载地址
     */
    @FormUrlEncoded
    @POST("pps/font_load.do")
    Observable<FontUrlEntity> getFontUrl(@Field("fid") String fid);

    /**
     * 花边
     */
    @FormUrlEncoded
    @POST("pps/lace_list.do")
    Observable<LaceEntity> getDiaryLace(@Field("page") int page, @Field("count") int count);

    /**
     * 胶带
     */
    @FormUrlEncoded
    @POST("pps/tape_list.do")
    Observable<TapeEntity> getDiaryTape(@Field("page") int page, @Field("count") int count);

    /**
     * 获取七牛的token
     */
    @POST("memcenter/token.do")
    Observable<QiniuTokenEntity> getQiniuToken();

    /**
     * 注销账号
     */
    @POST("memcenter/logoff.do")
    Observable<BaseEntity> logoff();
}
