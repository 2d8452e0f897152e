/*
 * Shows campaigns from a paged network API in a two-column grid, with a header image above it.
 * init builds the views and sends the first request. Pull-to-refresh and taps on the empty layout
 * reset page to 1, while load-more advances it. Replies arrive on the main thread and branch on
 * busCode to onLoadSuccess or onLoadFail. Those two methods keep page, mData and the list's
 * refresh and load-more state consistent with each other.
 */
package com.evrovex.pps.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.evrovex.library.common.utils.CollectionUtils;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.PreviousCampaignAdapter;
import com.evrovex.pps.fragment.HomeActivityFragment;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.CampaignListEntity;
import com.evrovex.pps.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

/**
 * 往期专题列表
 */
public class PreviousCampaignListActivity extends SwipeBaseActivity implements View.OnClickListener {

    private Context mContext;

    private TextView mTitleBarNameTV;

    private ImageView mTopIV;

    private XRecyclerView mRecyclerView;

    private EmptyLayout mEmptyLayout;

    /**
     * The adapter and the item click handler share this one list instance, so it is changed in
     * place and never reassigned.
     */
    private List<CampaignListEntity.DataBean> mData = new ArrayList<>();

    private PreviousCampaignAdapter mAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_previous_campaign_list;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mContext = this;
        initView();
        loadData();
    }

    private void initView() {
        mTitleBarNameTV = findViewById(R.id.tv_title_bar_name);
        mTitleBarNameTV.setText("活动专题");
        mTopIV = findViewById(R.id.iv_top);
        mRecyclerView = findViewById(R.id.rv_campaign_list);
        mEmptyLayout = findViewById(R.id.emptylayout);
        findViewById(R.id.ll_back).setOnClickListener(this);
        mAdapter = new PreviousCampaignAdapter(mContext, mData);
        // The clicked position indexes mData directly, so mData must match what the adapter
        // currently shows.
        mAdapter.setOnItemClickListener(position -> HomeActivityFragment.intentCampaignDetail(mContext, mData.get(position)));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the empty layout starts over at page 1, so a successful reply
                // replaces the list instead of appending to it.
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
                // page is raised before the request and is rolled back in onLoadFail if the request
                // fails, so the next load-more asks for the same page again.
                page++;
                loadData();
            }
        });
        initTitleBar();
    }

    private void initTitleBar() {
        // Pushes the title bar down by the status bar height so the two do not overlap.
        View mTitleBarRl = findViewById(R.id.rl_title_bar);
        ((ViewGroup.MarginLayoutParams) mTitleBarRl.getLayoutParams()).topMargin = CommonUtils.getStatusHeight(this);
    }

    private void loadData() {
        // The request runs on the io scheduler and its callbacks run on the main thread, where the
        // views can be touched.
        RetrofitHelper.getCampaignApi().getCampaignList(page, count)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(campaignListEntity -> {
                    // Only busCode "0" counts as success; any other code, and any thrown error,
                    // goes to onLoadFail. The header image changes only when img is non-empty.
                    if ("0".equals(campaignListEntity.busCode)) {
                        if (!TextUtils.isEmpty(campaignListEntity.img)) {
                            ImageUtils.show(mContext, campaignListEntity.img, mTopIV);
                        }
                        onLoadSuccess(campaignListEntity.campList);
                    } else {
                        onLoadFail();
                    }
                }, throwable -> onLoadFail());
    }

    private void onLoadSuccess(List<CampaignListEntity.DataBean> list) {
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();

        // A page shorter than count is treated as the last one. With count 10, a reply of 7 items
        // turns load-more off, while exactly 10 keeps it on.
        if (list.size() < count) {
            mRecyclerView.setLoadingMoreEnabled(false);
        } else {
            mRecyclerView.setLoadingMoreEnabled(true);
        }

        if (CollectionUtils.isNotEmpty(list)) {
            mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            // On page 1 the old items are dropped, so a refresh replaces the list instead of
            // appending to it.
            if (page == 1) {
                mData.clear();
            }
            mData.addAll(list);
            mAdapter.notifyDataSetChanged();
        } else {
            // An empty reply shows the no-data view only when nothing has been loaded yet; an
            // empty later page leaves the current items shown.
            if (CollectionUtils.isEmpty(mData)) {
                mEmptyLayout.setErrorType(EmptyLayout.NODATA_ENABLE_CLICK);
                mEmptyLayout.setVisibility(View.VISIBLE, View.VISIBLE, View.GONE);
                mEmptyLayout.setNoDataContent("暂时还没有活动哦");
            }
        }
    }

    private void onLoadFail() {
        // Undoes the increment made in onLoadMore; page 1 is never decremented below 1.
        if (page > 1) {
            page--;
        }
        // Both indicators are stopped because the failed request may have come from either a
        // refresh or a load-more.
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_back) {
            finish();
        }
    }
}
