/*
 * Shows a paged grid of moulds for one set, lets the user pick one, and on confirm either joins a
 * campaign or submits the mould, depending on the "type" extra. init builds the views and
 * listeners, then loadData fetches the page in mPage off the main thread and passes the result to
 * onLoadSuccess or onLoadFail on the main thread. Refresh, retry from the empty layout and
 * load-more all go through loadData, differing only in how they set mPage first. mData is shared
 * with the adapter, so it is changed in place and the adapter notified, and mSelectedPosition
 * indexes into it for the confirm requests.
 */
package com.evrovex.pps.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.evrovex.library.common.utils.CollectionUtils;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.ChooseAllMouldAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.SpecialDetailEntity;
import com.evrovex.pps.widget.EmptyLayout;
import com.evrovex.pps.widget.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

public class ChooseAllMouldActivity extends SwipeBaseActivity implements View.OnClickListener {

    private LinearLayout mRootLayout;
    private RelativeLayout mConfirmLayout;
    private TextView mTitleBar;
    private ImageView mBack;
    private TextView mTvConfirm;
    private XRecyclerView mRecyclerView;
    private EmptyLayout mEmptyLayout;
    /**
     * Index into mData of the chosen mould; it is reset to 0 when page 1 loads and read by
     * joinCampaign and postTheme, so it must stay in step with the adapter's own selection.
     */
    private int mSelectedPosition;
    private ChooseAllMouldAdapter mAdapter;
    /**
     * The same list instance is handed to the adapter in initView; replacing it instead of
     * clearing and adding to it would leave the adapter showing the old list.
     */
    private List<SpecialDetailEntity.MouldListBean> mData = new ArrayList<>();
    private String mMid;
    private String mSpecialId = null;
    private String mCampid;
    private String mTitle;
    private Context mContext;

    /**
     * 1-based page number sent as "page"; when it is 1, the next successful load replaces the list
     * rather than appending to it.
     */
    private int mPage = 1;
    /**
     * Page size sent as "count"; a page shorter than this is taken as the last one.
     */
    private int mCount = 10;
    private int mSpanCount = 4;
    private int mType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_all_mould;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mContext = this;
        initView();
        loadData();
    }

    private void initView() {
        // "setid" becomes the set id sent with every page request; "type" defaults to 0, and with
        // 0 the confirm button sends nothing.
        mSpecialId = getIntent().getStringExtra("setid");
        mCampid = getIntent().getStringExtra("campid");
        mTitle = getIntent().getStringExtra("title");
        mType = getIntent().getIntExtra("type", 0);

        mRootLayout = (LinearLayout) findViewById(R.id.root_layout);
        mBack = (ImageView) findViewById(R.id.iv_title_bar_left);
        mTitleBar = (TextView) findViewById(R.id.tv_title_bar_name);
        mRecyclerView = (XRecyclerView) findViewById(R.id.rv_choose_mould);
        mConfirmLayout = (RelativeLayout) findViewById(R.id.confirm_layout);
        mEmptyLayout = (EmptyLayout) findViewById(R.id.emptylayout);
        mTvConfirm = (TextView) findViewById(R.id.tv_confirm);

        mBack.setOnClickListener(this);
        mTvConfirm.setOnClickListener(this);

        // Pushes the content below the status bar; if the reported height is 0 or negative, a 24dp
        // margin is used instead.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)mRootLayout.getLayoutParams();
        int statusBarHeight = CommonUtils.getStatusHeight(mContext);
        layoutParams.topMargin = statusBarHeight > 0 ? statusBarHeight : DensityUtil.dip2px(24);
        mRootLayout.setLayoutParams(layoutParams);

        mAdapter = new ChooseAllMouldAdapter(mContext, mData);
        mRecyclerView.setAdapter(mAdapter);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, mSpanCount);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dip2px(5), mSpanCount));

        // Both the adapter highlight and mSelectedPosition are updated, so the highlighted item is
        // the one that confirm sends.
        mAdapter.setOnItemClickListener(new ChooseAllMouldAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                mAdapter.setSelected(position);
                mSelectedPosition = position;
            }
        });

        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the empty or error layout always restarts at page 1.
                mPage = 1;
                loadData();
            }
        });

        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                mPage = 1;
                loadData();
            }

            @Override
            public void onLoadMore() {
                // mPage is advanced before the request and rolled back in onLoadFail, so a
                // failed load-more asks for the same page on the next attempt.
                mPage++;
                loadData();
            }
        });
        if (TextUtils.isEmpty(mTitle)) {
            mTitleBar.setText(getString(R.string.all_special));
        } else {
            mTitleBar.setText(mTitle);
        }

        mBack.setImageResource(R.mipmap.close);
    }

    private void loadData() {
        Map<String,String> params = new HashMap<>();
        params.put("setid", mSpecialId);
        // Page and count go as decimal strings, e.g. the third page of ten gives "3" and "10".
        params.put("page", String.valueOf(mPage));
        params.put("count", String.valueOf(mCount));

        // The request runs on the io scheduler and results arrive on the main thread, so both
        // callbacks can touch views directly; the subscription is added to mSubList from the base
        // class.
        mSubList.add(RetrofitHelper.getSpecialApi().getSpecialDetailList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultEntity -> {
                    // Only a busCode of "0" counts as success; any other code is handled exactly
                    // like a network error.
                    if ("0".equals(resultEntity.busCode)) {
                        onLoadSuccess(resultEntity.mouldList);
                    } else {
                        onLoadFail();
                    }
                }, throwable -> {
                    onLoadFail();
                }));
    }

    private void onLoadSuccess(List<SpecialDetailEntity.MouldListBean> data) {
        // Both the refresh and load-more indicators are stopped because this one callback serves
        // either kind of request.
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
        // E.g. with mCount 10, a page of 7 items turns load-more off, while a full page of 10
        // keeps it on even if nothing follows; an empty page also turns it off.
        if (data.size() < mCount) {
            mRecyclerView.setLoadingMoreEnabled(false);
        } else {
            mRecyclerView.setLoadingMoreEnabled(true);
        }
        if (CollectionUtils.isNotEmpty(data)) {
            mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            mConfirmLayout.setVisibility(View.VISIBLE);
            mData.size();
            //如果是下拉刷新，就直接清除当前数据列表
            if (mPage == 1) {
                mData.clear();
                // Selection goes back to the first item because old positions no longer refer to
                // the same moulds.
                mSelectedPosition = 0;
                mAdapter.setSelected(0);
            }
            mData.addAll(data);
            mAdapter.notifyDataSetChanged();
        } else {
            // An empty page shows the no-data view only when nothing was loaded before; an empty
            // later page leaves the current list and the confirm bar as they are.
            if (CollectionUtils.isEmpty(mData)) {
                mEmptyLayout.setErrorType(EmptyLayout.NODATA_ENABLE_CLICK);
                mEmptyLayout.setVisibility(View.VISIBLE, View.VISIBLE, View.GONE);
                mEmptyLayout.setNoDataContent("还没有作品呢，赶快去创建吧！");
                mConfirmLayout.setVisibility(View.GONE);
            }
        }
    }

    private void onLoadFail() {
        // Page 1 stays at 1 on failure; only a load-more step is undone, e.g. a failed request for
        // page 3 leaves mPage at 2.
        if (mPage > 1) {
            mPage--;
        }
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
        // The error type is set on every failure, whether or not items are already shown.
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
    }

    /**
     * 参与活动
     */
    private void joinCampaign() {
        Map<String, String> params = new HashMap<>();
        // Reads the mould at mSelectedPosition, which is why onClick checks that mData is not
        // empty before calling this.
        params.put("mid", mData.get(mSelectedPosition).mid);
        params.put("campid", mCampid);
        mSubList.add(RetrofitHelper.getCampaignApi().joinCampaign(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultEntity -> {
                    if ("0".equals(resultEntity.busCode)) {
                        CustomToask.showToast("参加活动成功");
                        // The screen closes only on success; on failure it stays open so the user
                        // can confirm again.
                        finish();
                    } else {
                        CustomToask.showToast("参加活动失败,请检查网络后重试！");
                    }
                }, throwable -> {
                    CustomToask.showToast("参加活动失败,请检查网络后重试！");
                }));
    }

    /**
     * 投稿模板
     */
    private void postTheme() {
        // Keeps the chosen mould's mid in mMid and posts only that id, without the campaign id.
        mMid = mData.get(mSelectedPosition).mid;
        mSubList.add(RetrofitHelper.getCampaignApi().postMould(mMid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultEntity -> {
                    if ("0".equals(resultEntity.busCode)) {
                        CustomToask.showToast("模板投稿成功");
                        finish();
                    } else {
                        CustomToask.showToast("模板投稿失败,请检查网络后重试！");
                    }
                }, throwable -> {
                    CustomToask.showToast("模板投稿失败,请检查网络后重试！");
                }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_bar_left:
                finish();
                break;

            case R.id.tv_confirm:
                // The size check guards the index into mData; type 1 joins the campaign, type 2
                // posts the mould, and any other type does nothing.
                if (mData.size() > 0) {
                    if (mType == 1) {
                        joinCampaign();
                    } else if (mType == 2) {
                        postTheme();
                    }
                } else {
                    CustomToask.showToast("还没有选择作品呢");
                }
                break;

            default:
                break;
        }
    }
}
