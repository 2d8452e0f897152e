/*
 * Shows the templates of one campaign in a two-column staggered grid, fetched page by page from
 * the campaign API using the order and campid arguments. init reads the arguments, then calls
 * initView and getData. Pull-to-refresh resets page to 1, and the adapter's load-more callback
 * advances page only while mIsNoMore and mIsLoading are both false. getData's callbacks clear the
 * loading flags, then either merge the page into mData through onLoadSuccess or step page back
 * through onLoadFail. The adapter's footer offers a find-before action that opens the
 * previous-campaigns list.
 */
package com.evrovex.pps.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.PreviousCampaignListActivity;
import com.evrovex.pps.adapter.CampaignMouldAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.CampaignMouldEntity;
import com.evrovex.pps.widget.MyStaggeredGridLayoutManager;
import com.evrovex.pps.widget.StaggeredItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CampaignDetailFragment extends BaseFragment {
    private static final String TAG = "CampaignDetailFragment";
    private RecyclerView mRecyclerView;
    private CampaignMouldAdapter mAdapter;
    private List<CampaignMouldEntity.DataBean> mData = new ArrayList<>();
    private CampaignMouldEntity.DataBean mSelectBean;
    /**
     * Set once a page returns fewer items than count, which blocks further load-more calls until a
     * full page arrives again.
     */
    private boolean mIsNoMore;
    private Context mContext;
    private String mOrder;
    private String mCampid;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Set at the start of every getData call and cleared on every callback path, so a load-more
     * callback during a request is ignored.
     */
    private boolean mIsLoading;

    public static CampaignDetailFragment newInstance() {
        Bundle args = new Bundle();
        CampaignDetailFragment fragment = new CampaignDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_campaign_detail;
    }

    @Override
    protected void init() {
        // Both arguments go into every request and to the adapter; newInstance adds neither key.
        mOrder = getArguments().getString("order");
        mCampid = getArguments().getString("campid");
        mContext = getActivity();
        initView();
        getData();
    }

    private void initView() {
        mContext = getActivity();
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mRefreshLayout.setOnRefreshListener(() -> {
            // Resetting page first makes onLoadSuccess clear mData before it adds the fresh first
            // page.
            page = 1;
            getData();
        });
        mAdapter = new CampaignMouldAdapter(getActivity(), mData, mOrder, mCampid);
        Log.d("campid", mCampid);
        mRecyclerView.setLayoutManager(new MyStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new StaggeredItemDecoration(DensityUtil.dip2px(13), 2, false));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setFootViewVisible(true);
        mAdapter.setOnItemClickListener(new CampaignMouldAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {

            }

            @Override
            public void onFindBeforeClick() {
                startActivity(new Intent(mContext, PreviousCampaignListActivity.class));
            }
        });
        mAdapter.setOnLoadMoreListener(new CampaignMouldAdapter.OnLoadMoreListener() {
            @Override
            public void OnLoadMore() {
                // Both guards are needed: without the mIsLoading check, repeated footer callbacks
                // would advance page several times before one response arrives.
                if (!mIsNoMore && !mIsLoading) {
                    page++;
                    getData();
                }

            }
        });
    }

    private void getData() {
        mIsLoading = true;
        Map<String, String> params = new HashMap<>();
        // Every request value is sent as a string.
        params.put("page", "" + page);
        params.put("count", "" + count);
        params.put("order", mOrder);
        params.put("campid", mCampid);
        mSubList.add(RetrofitHelper.getCampaignApi().getCampaignMouldList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(campaignMouldEntity -> {
                    // Both outcomes stop the refresh spinner. A business error is handled like a
                    // network error: page is stepped back and no message is shown.
                    if ("0".equals(campaignMouldEntity.busCode)) {
                        mIsLoading = false;
                        mRefreshLayout.setRefreshing(false);
                        onLoadSuccess(campaignMouldEntity);
                    } else {
                        mIsLoading = false;
                        mRefreshLayout.setRefreshing(false);
                        onLoadFail();
                    }
                }, throwable -> {
                    mIsLoading = false;
                    mRefreshLayout.setRefreshing(false);
                    onLoadFail();
                }));
    }

    private void onLoadSuccess(CampaignMouldEntity entity) {
        if (TextUtils.equals("0", entity.busCode)) {
            // An empty mouldList changes nothing: mData, the adapter and mIsNoMore keep their
            // values, and page stays where it was.
            if (!CommonUtils.isEmptyCollection(entity.mouldList)) {
                if (page == 1) {
                    mData.clear();
                }
                mData.addAll(entity.mouldList);
                // On the first page, the adapter is given up to the first three items with indexes
                // 0, 1 and 2. The size checks stop at shorter lists, so a page of two items sets
                // only positions 0 and 1.
                if (page == 1) {
                    mAdapter.setItemPosition(mData.get(0), 0);
                    if (mData.size() > 1) {
                        mAdapter.setItemPosition(mData.get(1), 1);
                    }
                    if (mData.size() > 2) {
                        mAdapter.setItemPosition(mData.get(2), 2);
                    }
                }
                mAdapter.notifyDataSetChanged();
                // Any page with fewer items than count sets mIsNoMore. A full page leaves loading
                // open, even if the next page turns out empty.
                if (entity.mouldList.size() < count) {
                    mIsNoMore = true;
                } else {
                    mIsNoMore = false;
                }
            }
        } else {
            CustomToask.showToast(entity.busMsg);
        }
    }

    private void onLoadFail() {
        // Page 1 never goes below 1. A failed later page is stepped back, so the next load-more
        // requests that same page again.
        if (page > 1) {
            page--;
        }
    }

}
