/*
 * Shows a paged, vertical list of posts for one theme. init reads the order type and theme id from
 * the arguments, builds the list, subscribes to bus events and loads the first page. Every page
 * request goes through getData, which sends page, count, order type and theme id; a good reply is
 * merged into mData by onLoadSuccess, and a failed one is undone by onLoadFail. Pull-to-refresh
 * resets page to 1 and load-more increments it. Tapping a post opens its detail screen and records
 * the position, so that a later comment event can replace that row in place.
 */
package com.evrovex.pps.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.bus.event.NetWorkChangeEvent;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.TrendsDetailActivity;
import com.evrovex.pps.adapter.ThemeDetailAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.LobbyCareEntity;
import com.evrovex.pps.network.entity.ThemeDynamicEntity;
import com.evrovex.pps.utils.rx.ThemeCommentSuccessEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 话题动态列表
 */

public class ThemeDetailFragment extends BaseFragment {
    private static final String TAG = "ThemeDetailFragment";

    private ThemeDetailAdapter mAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private List<ThemeDynamicEntity.DataBean> mData = new ArrayList<>();
    private Context mContext;
    private String mThemeId;
    private int mOrderType;
    private int mSelectItem;

    private boolean mIsLoading;  // 是否处于loading 状态
    private boolean mIsNoMore;

    public static ThemeDetailFragment newInstance() {
        Bundle args = new Bundle();
        ThemeDetailFragment fragment = new ThemeDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_theme_detail;
    }

    @Override
    protected void init() {
        // Both values come from the arguments Bundle and are sent unchanged with every page
        // request in getData.
        mOrderType = getArguments().getInt("ordertype");
        mThemeId = getArguments().getString("themeid");
        mContext = getActivity();
        initView();
        initRxBus();
        getData();
    }

    private void initView() {
        mContext = getActivity();
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Refresh restarts from page 1; onLoadSuccess then clears mData before adding, so the list
        // is replaced rather than extended.
        mRefreshLayout.setOnRefreshListener(() -> {
                page = 1;
                getData();
        });
        mAdapter = new ThemeDetailAdapter(getActivity(), mData);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);
        // The footer is switched on once here and is never hidden by this fragment.
        mAdapter.setFootViewVisible(true);
        mAdapter.setOnItemClickListener(new ThemeDetailAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, boolean showComment) {
                // Kept so refreshItem can find this row again when a ThemeCommentSuccessEvent
                // arrives after the detail screen changes it.
                mSelectItem = position;
                ThemeDynamicEntity.DataBean entity = mData.get(position);
                // The detail activity expects a LobbyCareEntity.DynamicListBean, so the theme
                // item's fields are copied across one by one, renaming commentnum to comnum and
                // did to dynamicid.
                LobbyCareEntity.DynamicListBean bean = new LobbyCareEntity.DynamicListBean();
                bean.themeid = entity.themeid;
                bean.comnum = entity.commentnum;
                bean.content = entity.content;
                bean.dynamicid = entity.did;
                bean.img = entity.img;
                bean.userid = entity.userid;
                bean.username = entity.username;
                bean.userimg = entity.userimg;
                bean.ispraise = entity.ispraise;
                bean.praisenum = entity.praisenum;
                bean.addtime = Long.valueOf(entity.addtime);
                bean.themeimg = entity.userimg;

                Intent intent = new Intent(getActivity(), TrendsDetailActivity.class);
                intent.putExtra("trends_bean", bean);
                intent.putExtra("is_comment", showComment);
                intent.putExtra("is_user_img", true);
                startActivity(intent);
            }
        });
        mAdapter.setOnLoadMoreListener(new ThemeDetailAdapter.OnLoadMoreListener() {
            @Override
            public void OnLoadMore() {
                // Both flags must be false: mIsLoading prevents a second request while one is in
                // flight, and mIsNoMore stops paging after a short page.
                if (!mIsNoMore && !mIsLoading) {
                    page++;
                    getData();
                }
            }
        });
    }


    private void initRxBus() {

        // A successful comment elsewhere updates the matching row without reloading the whole
        // list.
        mSubList.add(RxBus.getInstance().toObserverable(ThemeCommentSuccessEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    refreshItem(event);
                }));

        mSubList.add(RxBus.getInstance().toObserverable(NetWorkChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> refreshData()));
    }

    private void refreshData() {
        // Reloads only when nothing is shown yet, so a network change does not throw away pages
        // already loaded.
        if (CommonUtils.isEmptyCollection(mData)) {
            getData();
        }
    }

    private void getData() {
        // Set before the request starts; every outcome (good code, bad code, error) clears it and
        // stops the refresh spinner.
        mIsLoading = true;
        Map<String, String> maps = new HashMap<>();
        maps.put("page", page + "");
        maps.put("count", count + "");
        maps.put("ordertype", mOrderType + "");
        maps.put("themeid", mThemeId);
        mSubList.add(RetrofitHelper.getCampaignApi().getThemeDynamicList(maps)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    if ("0".equals(entity.busCode)) {
                        mIsLoading = false;
                        mRefreshLayout.setRefreshing(false);
                        onLoadSuccess(entity);
                    } else {
                        mIsLoading = false;
                        mRefreshLayout.setRefreshing(false);
                        onLoadFail();
                    }
                }, e -> {
                    mIsLoading = false;
                    mRefreshLayout.setRefreshing(false);
                    onLoadFail();
                }));
    }

    private void onLoadSuccess(ThemeDynamicEntity result) {
        if (TextUtils.equals("0", result.busCode)) {
            // An empty reply changes nothing, so mData and mIsNoMore keep their previous values.
            if (!CommonUtils.isEmptyCollection(result.dynamicList)) {
                if (page == 1) {
                    mData.clear();
                }
                mData.addAll(result.dynamicList);
                mAdapter.notifyDataSetChanged();
                // A page shorter than count marks the end: with count 20, a reply of 15 items sets
                // mIsNoMore, and a reply of 20 clears it so load-more may ask for the next page.
                if (result.dynamicList.size() < count) {
                    mIsNoMore = true;
                } else {
                    mIsNoMore = false;
                }
            }
        } else {
            CustomToask.showToast(result.busMsg);
        }
    }

    private void onLoadFail() {
        // Rolls back the increment from load-more so the same page is requested again next time;
        // page 1 is never reduced below 1.
        if (page > 1) {
            page--;
        }
    }

    private void refreshItem(ThemeCommentSuccessEvent event) {
        try {
            // The stale row is replaced only when the event's post id matches the remembered row.
            // If mSelectItem is no longer a valid index, for example after a refresh shrank the
            // list, the exception is caught and printed and nothing changes.
            if (event.bean != null && TextUtils.equals(event.bean.did, mData.get(mSelectItem).did)) {
                // Remove then insert at the same index keeps the row's position in the list.
                mData.remove(mSelectItem);
                mData.add(mSelectItem, event.bean);
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
