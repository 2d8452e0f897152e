/*
 * Loads a theme list from the PPS service and shows each entry as a page of a BannerView; tapping
 * a page's image opens ThemeActivityNew with that theme's thid and albumType. It extends Fragment
 * directly, so it keeps its own subscription list and unsubscribes it in onDestroyView. A
 * network-change event triggers a new load only while mData is empty and no request is pending,
 * and the banner is paused and started again along with onPause and onResume.
 */
package com.evrovex.pps.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.bus.event.NetWorkChangeEvent;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.ThemeActivityNew;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.HomeThemeListEntity;
import com.evrovex.pps.widget.RoundImageView;
import com.evrovex.pps.widget.banner.BannerView;
import com.evrovex.pps.widget.banner.holder.HolderCreator;
import com.evrovex.pps.widget.banner.holder.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BannerFragment extends Fragment {
    public static final String TAG = "BannerFragment";
    private BannerView mNormalBanner;

    /**
     * Subscriptions tied to the view's lifetime, released in logoutEvent.
     */
    protected List<Subscription> mSubList = new ArrayList<>();

    /**
     * Holds the last list with busCode "0"; refreshData treats an empty list as needing a reload.
     */
    private List<HomeThemeListEntity.ThemeListBean> mData = new ArrayList<>();

    private void loadData() {
        // Cleared in both the success and error callbacks so refreshData can start a new load.
        mIsLoading = true;
        RetrofitHelper.getPPSServiceApi().getThemeList().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(homeThemeListEntity -> {
                    mIsLoading = false;
                    // A non-"0" code leaves mData and the banner unchanged.
                    if ("0".equals(homeThemeListEntity.busCode)) {
                        mData.clear();
                        mData.addAll(homeThemeListEntity.themeList);
                        setBanner(mData);
                    }
                }, e -> {
                    mIsLoading = false;
                    e.printStackTrace();
                });
    }

    public static BannerFragment newInstance() {
        BannerFragment fragment = new BannerFragment();
        return fragment;
    }

    private void setBanner(List<HomeThemeListEntity.ThemeListBean> imagePathList) {
        // The creator returns a new holder for every page, so each holder keeps its own image
        // view.
        mNormalBanner.setPages(imagePathList, new HolderCreator<BannerViewHolder>() {
            @Override
            public BannerViewHolder createViewHolder() {
                return new BannerViewHolder();
            }
        });
        mNormalBanner.start();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the layout's root are not applied.
        View view = inflater.inflate(R.layout.banner_view, null);
        mNormalBanner = (BannerView) view.findViewById(R.id.banner);
        mNormalBanner.setIndicatorRes(R.color.colorAccent, R.color.second_page_textcolor3);
        mNormalBanner.setAutoPlay(false);
        // Subscribes before loading so a network change during the first request is not missed.
        initRxBus();
        loadData();
        return view;
    }

    private void initRxBus() {
        mSubList.add(RxBus.getInstance().toObserverable(NetWorkChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<NetWorkChangeEvent>() {
                    @Override
                    public void call(NetWorkChangeEvent netWorkChangeEvent) {
                        refreshData();
                    }
                }));
    }

    private boolean mIsLoading;

    private void refreshData(){
        // Reloads only when nothing is shown and no request is pending, e.g. after the first load
        // failed while offline.
        if(CommonUtils.isEmptyCollection(mData) && !mIsLoading){
            loadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with start in onResume so the banner does not run while the fragment is not in
        // the foreground.
        mNormalBanner.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mNormalBanner.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logoutEvent();
    }

    /**
     * Unsubscribes every still-active subscription and then empties the list so a recreated view
     * starts clean.
     */
    private void logoutEvent() {
        for (Subscription subscription : mSubList) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        mSubList.clear();
    }

    /**
     * Static, so it holds no reference to the fragment; the context comes from the banner in each
     * call.
     */
    public static class BannerViewHolder implements ViewHolder<HomeThemeListEntity.ThemeListBean> {
        private RoundImageView mImageView;

        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_banner_layout, null);
            mImageView = view.findViewById(R.id.iv_banner);
            return view;
        }

        @Override
        public void onBind(Context context, int position, HomeThemeListEntity.ThemeListBean data) {
            ImageUtils.show(context, data.img, mImageView);
            // The listener captures the item of this bind, and rebinding the view replaces it with
            // the new item.
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ThemeActivityNew.launch(context, data.thid, data.albumType);
                }
            });
        }
    }
}
