package com.evrovex.library.usercenter.utils;

import android.text.TextUtils;

import com.evrovex.library.usercenter.network.RetrofitHelper;
import com.evrovex.library.usercenter.network.entity.EmptyEntity;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 统计工具类
 */
public class StatisticsUtils {

    /**
     * 数据统计
     *
     * @param btype 行为类型
     * @param bid   行为所在模块ID号
     * @param ctx   关键文案（可不传）
     * @param wgt   关键码（可不传）
     */
    //TODO  这里只发送数据，不管结果，是不是可以不要rx了？
    public static void report(String btype, String bid, String ctx, String wgt) {
        // btype and bid are always sent, even when null; ctx and wgt are left out when empty.
        Map<String, String> params = new HashMap<>();
        params.put("btype", btype);
        params.put("bid", bid);
        if (!TextUtils.isEmpty(ctx)) {
            params.put("ctx", ctx);
        }
        if (!TextUtils.isEmpty(wgt)) {
            params.put("wgt", wgt);
        }
        // The result and any error are both ignored, so a failed report is lost without a retry.
        RetrofitHelper.getUserApi().behaviorStatistics(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((EmptyEntity entity) -> { }, e -> { });
    }

    /**
     * 数据统计
     *
     * @param btype 行为类型
     * @param bid   行为所在模块ID号
     * @param ctx   关键文案（可不传）
     */
    public static void report(String btype, String bid, String ctx) {
        report(btype, bid, ctx, null);
    }

    /**
     * 数据统计
     *
     * @param btype 行为类型
     * @param bid   行为所在模块ID号
     */
    public static void report(String btype, String bid) {
        report(btype, bid, null, null);
    }
}
