/*
 * Sends a campaign statistics request for an entrance name on the io scheduler; both the response
 * and any error are ignored, and the subscription is not kept.
 */
package com.evrovex.pps.utils;

import com.evrovex.pps.network.RetrofitHelper;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StatisticsUtils {

    public static void campaignStatistics(String entrance) {
        RetrofitHelper.getCampaignApi()
                .campaignStatics(entrance)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(homeBannerImgEntity -> {

                }, e -> {

                });
    }
}
