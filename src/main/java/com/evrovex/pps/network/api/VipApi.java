package com.evrovex.pps.network.api;

import com.evrovex.pps.network.entity.AliPayEntity;
import com.evrovex.pps.network.entity.GoodsListEntity;
import com.evrovex.pps.network.entity.WXPayEntity;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 会员商品与支付服务，请求体为 JSON
 */
public interface VipApi {

    /**
     * 商品列表
     */
    @POST("pay/goods_list.do")
    Observable<GoodsListEntity> getGoodsList(@Body RequestBody body);

    /**
     * 支付宝下单
     */
    @POST("pay/ali_pay.do")
    Observable<AliPayEntity> aliPay(@Body RequestBody body);

    /**
     * 微信下单
     */
    @POST("pay/wx_pay.do")
    Observable<WXPayEntity> wxPay(@Body RequestBody body);
}
