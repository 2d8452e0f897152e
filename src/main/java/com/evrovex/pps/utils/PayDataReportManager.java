package com.evrovex.pps.utils;

import com.evrovex.library.common.utils.ContextUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 购买数据统计：支付弹窗记下商品、支付方式和订单号，支付成功后reportPayData上报友盟并清空
 */
public class PayDataReportManager {
    public static String mGoodsCode;
    public static String mPayType; // "ali" 或 "wx"
    public static String mOrderId;

    public static void reportPayData() {
        Map<String, String> map = new HashMap<>();
        map.put("goodsCode", mGoodsCode == null ? "" : mGoodsCode);
        map.put("payType", mPayType == null ? "" : mPayType);
        map.put("orderId", mOrderId == null ? "" : mOrderId);
        MobclickAgent.onEvent(ContextUtils.getContext(), "pps_vip_pay", map);

        mGoodsCode = null;
        mPayType = null;
        mOrderId = null;
    }
}
