package com.evrovex.pps.utils;

import android.text.TextUtils;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.LogUtils;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.usercenter.network.RetrofitHelper;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.utils.rx.HeartEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 心跳：首页在时定时刷新登录用户的资料（头像、昵称、签名、VIP），刷新成功后发HeartEvent
 */
public class HeartManager {
    private static final long HEART_INTERVAL_MINUTES = 5;

    private static Subscription mHeartSubscription;

    /**
     * 立即刷新一次，之后每HEART_INTERVAL_MINUTES分钟刷新；重复调用只保留一个心跳
     */
    public static synchronized void startHeart() {
        stopHeart();
        mHeartSubscription = Observable.interval(0, HEART_INTERVAL_MINUTES, TimeUnit.MINUTES)
                .subscribe(tick -> queryUserData(), Throwable::printStackTrace);
    }

    public static synchronized void stopHeart() {
        if (mHeartSubscription != null) {
            mHeartSubscription.unsubscribe();
            mHeartSubscription = null;
        }
    }

    /**
     * 未登录时不请求；成功后把资料存入SPUtils/AccountUtils，再发HeartEvent让界面重读
     */
    public static void queryUserData() {
        if (!AccountUtils.hasLogin()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("qyu", SPUtils.getUserId());
        RetrofitHelper.getUserApi().queryUser(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    if (TextUtils.equals("0", entity.busCode) && entity.mem != null) {
                        SPUtils.put("user_img", entity.mem.userImg);
                        SPUtils.put("user_name", entity.mem.userName);
                        SPUtils.put("user_sign", entity.mem.userSign);
                        AccountUtils.putUserVip(entity.mem.isVip);
                        RxBus.getInstance().post(new HeartEvent());
                    }
                }, e -> {
                    e.printStackTrace();
                    LogUtils.e("heart queryUserData err = " + e);
                });
    }
}
