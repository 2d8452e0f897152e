/*
 * Lists campaigns in a two-column grid, fetched page by page from the campaign API, with one
 * featured campaign shown in a separate top image. loadData requests the current page and count on
 * an IO thread and delivers the reply to onLoadSuccess or onLoadFail on the main thread. Both of
 * those end the refresh and load-more indicators. The inherited page counter is shared state:
 * refresh and the empty-layout click reset it to 1, load-more raises it, and a failure rolls it
 * back. Page 1 replaces the list and picks the top campaign, while later pages append.
 */
package com.evrovex.pps.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.evrovex.library.common.utils.CollectionUtils;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.CampaignDetailActivity;
import com.evrovex.pps.adapter.PreviousCampaignAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.CampaignListEntity;
import com.evrovex.pps.utils.StatisticsUtils;
import com.evrovex.pps.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HomeActivityFragment extends BaseFragment {

    private XRecyclerView mRecyclerView;
    private List<CampaignListEntity.DataBean> mData = new ArrayList<>();
    private PreviousCampaignAdapter mAdapter;
    private EmptyLayout mEmptyLayout;
    private ImageView mTopIV;
    /**
     * Campaign behind the top image. It is null when page 1 held no flagged campaign, and then a
     * click on the top image does nothing.
     */
    private CampaignListEntity.DataBean mTopBean;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_activity;
    }

    @Override
    protected void init() {
        initView();
        loadData();
    }

    private void initView() {
        mTopIV = (ImageView) findViewById(R.id.iv_top);
        mRecyclerView = (XRecyclerView) findViewById(R.id.rv_campaign_list);
        mEmptyLayout = (EmptyLayout) findViewById(R.id.emptylayout);
        mTopIV.setOnClickListener(v -> {
            if(mTopBean != null) {
                intentCampaignDetail(mContext, mTopBean);
            }
        });
        mAdapter = new PreviousCampaignAdapter(mContext, mData);
        // The clicked position indexes mData directly, the same list the adapter was built with.
        mAdapter.setOnItemClickListener(position -> {
            CampaignListEntity.DataBean bean = mData.get(position);
            intentCampaignDetail(mContext, bean);
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting to page 1 makes a successful reply clear the old list and choose the
                // top campaign again.
                page = 1;
                loadData();
            }
        });
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadData();
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request; a failed load rolls it back, so the
                // next load-more asks for the same page again.
                page++;
                loadData();
            }
        });
        initTitleBar();
    }

    /**
     * Static so other screens can open a campaign the same way. The statistic is recorded before
     * the activity starts, and the "time" extra carries the campaign's isfinish flag.
     */
    public static void intentCampaignDetail(Context context, CampaignListEntity.DataBean bean) {
        StatisticsUtils.campaignStatistics(bean.campid);
        Intent intent = new Intent(context, CampaignDetailActivity.class);
        intent.putExtra("campid", bean.campid);
        intent.putExtra("time", bean.isfinish);
        context.startActivity(intent);
    }

    /**
     * Moves the top image down by the status bar height so it is not drawn under the status bar.
     */
    private void initTitleBar() {
        ((ViewGroup.MarginLayoutParams) mTopIV.getLayoutParams()).topMargin = CommonUtils.getStatusHeight(getContext());
    }

    private void loadData(){
        RetrofitHelper.getCampaignApi().getCampaignList(page, count)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    // Any busCode other than "0" is handled exactly like a request error,
                    // including the page rollback.
                    if ("0".equals(entity.busCode)) {
                        onLoadSuccess(entity);
                    } else {
                        onLoadFail();
                    }
                }, throwable -> {
                    onLoadFail();
                });

    }

    private void onLoadSuccess(CampaignListEntity entity) {
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
        // Load-more stays enabled only after a full page. For example, with count 10, a reply of 7
        // campaigns turns it off and a reply of 10 turns it on. The size is taken before
        // showTopCampaign removes the featured item, so a full page that contains it still counts
        // as full.
        if(entity.campList.size() < count){
            mRecyclerView.setLoadingMoreEnabled(false);
        } else {
            mRecyclerView.setLoadingMoreEnabled(true);
        }

        if(CollectionUtils.isNotEmpty(entity.campList)){
            mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            if(page == 1) {
                mData.clear();
                showTopCampaign(entity);
            }
            mData.addAll(entity.campList);
            mAdapter.notifyDataSetChanged();
        } else if(CollectionUtils.isEmpty(mData)){
            mEmptyLayout.setErrorType(EmptyLayout.NODATA_ENABLE_CLICK);
            mEmptyLayout.setVisibility(View.VISIBLE, View.VISIBLE, View.GONE);
            mEmptyLayout.setNoDataContent("暂时还没有活动哦");
        }
    }

    /**
     * Takes the first istop campaign out of the page so it appears only in the top image and not
     * also in the grid. Returning right after remove keeps the for-each loop from advancing over
     * the list it just changed. Without a flagged campaign, the entity's own image is shown if
     * present; otherwise the top image keeps whatever it showed before.
     */
    private void showTopCampaign(CampaignListEntity entity) {
        for (CampaignListEntity.DataBean bean : entity.campList) {
            if (bean.istop) {
                mTopBean = bean;
                entity.campList.remove(bean);
                ImageUtils.show(mContext, mTopBean.img, mTopIV);
                return;
            }
        }
        mTopBean = null;
        if (!TextUtils.isEmpty(entity.img)) {
            ImageUtils.show(mContext, entity.img, mTopIV);
        }
    }

    private void onLoadFail() {
        // The page never drops below 1, so a failed refresh retries page 1. For example, a failure
        // on page 3 sets it back to 2, but a failure on page 1 leaves it at 1.
        if (page > 1) {
            page--;
        }
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
    }
}
