/*
 * Shows a theme's pictures in a two-column staggered grid that loads only once the fragment is
 * prepared and visible. Paging uses XRecyclerView's load-more for the next page and
 * SwipeRefreshLayout to restart at page 1, and both go through getData. getData merges replies
 * into mData, switches the EmptyLayout between loading, no-data, hidden and error states, and
 * undoes the page step on failure. Animated images in the cells on screen are started or stopped
 * by startOrStopCurWebpAnim. It is driven by scroll state, page visibility and home-tab bus
 * events, and mVisibleToUser gates the tab events.
 */
package com.evrovex.pps.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.bus.event.NetWorkChangeEvent;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.LogUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.LookPicActivity;
import com.evrovex.pps.adapter.HotThemeAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.HotThemeListEntity;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.rx.HomeTabSelectEvent;
import com.evrovex.pps.widget.DataHolder;
import com.evrovex.pps.widget.EmptyLayout;
import com.evrovex.pps.widget.MyStaggeredGridLayoutManager;
import com.evrovex.pps.widget.StaggeredItemDecoration;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 话题
 */

public class ThemeFragment extends LazyFragment {

    private HotThemeAdapter mAdapter;
    private EmptyLayout mEmptyLayout;
    private XRecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private List<HotThemeListEntity.DataBean> mData = new ArrayList<>();
    private Context mContext;

    private String mThemeId;
    /**
     * Current page number sent to the server; load-more adds one, refresh resets it to 1, and
     * failures subtract one again when it is above 1.
     */
    private int page = 1;
    /**
     * Page size sent with each request.
     */
    private int count = 20;
    /**
     * Only refreshData reads this flag, to avoid starting a network-change reload while a request
     * is already running.
     */
    private boolean mIsLoading;
    private StaggeredGridLayoutManager layoutManager;

    private Subscription mTemplateSub;
    private HotThemeListEntity.DataBean mSelectBean;

    /**
     * Starts true, then follows setUserVisibleHint; tab events start or stop animations only while
     * it is true.
     */
    private boolean mVisibleToUser = true;
    private boolean mIsShow = false;

    public static ThemeFragment newInstance() {
        Bundle args = new Bundle();
        ThemeFragment fragment = new ThemeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pps_fragment_theme;
    }

    @Override
    protected void init() {
        mContext = getActivity();
        mRecyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mEmptyLayout = (EmptyLayout) findViewById(R.id.emptylayout);
        initView();
        initRxBus();

        // Set only after the views and listeners exist, so lazyLoad cannot call getData against
        // views that are not set up yet.
        isPrepared = true;
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        // All three conditions are needed: views prepared, fragment visible, and no earlier first
        // load. isLoadFinished is set before the request, so the automatic first load happens at
        // most once even if the request later fails.
        if (!isPrepared || !isVisible || isLoadFinished) {
            return;
        }
        isLoadFinished = true;
        getData();
    }

    private void initRxBus() {
        mSubList.add(RxBus.getInstance().toObserverable(NetWorkChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> refreshData()));

        mSubList.add(RxBus.getInstance().toObserverable(HomeTabSelectEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> onHomeTabSelect(event.tab)));
    }

    private void onHomeTabSelect(int tabId) {
        // A home-tab event with tab 2 resumes the visible animations and any other tab pauses
        // them, but only while this page is the visible one.
        if (tabId == 2) {
            if (mVisibleToUser) {
                startOrStopCurWebpAnim(true);
            }
        } else {
            if (mVisibleToUser) {
                startOrStopCurWebpAnim(false);
            }
        }
    }

    private void refreshData() {
        // After a network change, reloads only if the grid is still empty and no request is
        // pending.
        if (CommonUtils.isEmptyCollection(mData) && !mIsLoading) {
            getData();
        }
    }

    private void initView() {
        // The loading state is shown until the first reply switches it to hidden, no-data or
        // error.
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty or error layout retries only when a network is available;
                // otherwise it shows a toast and keeps the current state.
                if (!Utils.isNetworkAvailable(mContext)) {
                    CustomToask.showToast("网络不可用");
                    return;
                }
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                getData();
            }
        });
        mThemeId = getArguments().getString("themeid");
        // Sends an analytics event with the theme id as its label each time the view is built.
        MobclickAgent.onEvent(mContext, "pps_jietu_home_tab", mThemeId);
        mAdapter = new HotThemeAdapter(mContext, mData);
        // Two vertical columns; the spacing decoration below is also told there are two columns.
        layoutManager = new MyStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // Pull-down refresh is handled by the surrounding SwipeRefreshLayout, so XRecyclerView's
        // own pull refresh is switched off and only its load-more is used.
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Spacing is 12dp converted to pixels; the last flag is true only when the theme id is
        // "hot".
        mRecyclerView.addItemDecoration(new StaggeredItemDecoration(DensityUtil.dip2px(12), 2, "hot".equals(mThemeId)));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new HotThemeAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent(getContext(), LookPicActivity.class);
                // Every loaded item's img is gathered in list order and handed over through
                // DataHolder rather than the Intent, and the tapped position tells the viewer
                // where to start.
                String[] array = new String[mData.size()];
                for (int i = 0; i < mData.size(); i++) {
                    array[i] = mData.get(i).img;
                }
                DataHolder.getInstance().setData(array);
                intent.putExtra("type", "single");
                intent.putExtra("position", position);
                getContext().startActivity(intent);
            }
        });
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // If the request fails, getData takes this increment back.
                page++;
                getData();
            }
        });
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getData();
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LogUtils.d("===========" + " newState = " + newState);
                // Animations run only while the grid is idle and pause during dragging and fling
                // settling.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        startOrStopCurWebpAnim(true);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        startOrStopCurWebpAnim(false);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        startOrStopCurWebpAnim(false);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored so later home-tab events know whether this page is on screen.
        mVisibleToUser = isVisibleToUser;

        startOrStopCurWebpAnim(isVisibleToUser);
    }

    /**
     * 开始或者停止当前webp动画
     *
     * @param isStart true 开始动画, false 停止动画
     */
    public void startOrStopCurWebpAnim(boolean isStart) {
        // Any exception while walking the cells, such as a cell whose image has no controller, is
        // caught and printed, and the remaining cells are then skipped.
        try {
            if (mRecyclerView == null) return;
            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            if (layoutManager == null || !(layoutManager instanceof StaggeredGridLayoutManager)) return;
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            // Only children currently attached to the layout are visited, so cells scrolled off
            // screen are left as they are.
            int lastVisibleChild = staggeredGridLayoutManager.getChildCount();
            if (staggeredGridLayoutManager.getChildCount() <= 0) lastVisibleChild = 0;
            for (int i = 0; i < lastVisibleChild; i++) {
                View childView = staggeredGridLayoutManager.getChildAt(i);
                int position = mRecyclerView.getChildAdapterPosition(childView);//获取itemview在adapter里的索引
                RecyclerView.ViewHolder vh = mRecyclerView.findViewHolderForAdapterPosition(position);//获得viewHolder
                if (vh instanceof HotThemeAdapter.ViewHolder) {//如果是我们自己定义的viewHolder，则修改控件状态
                    HotThemeAdapter.ViewHolder viewHolder = (HotThemeAdapter.ViewHolder) vh;
                    // A null Animatable means the cell's image has no animation or has not
                    // finished loading, so that cell is skipped.
                    final Animatable animatable = viewHolder.pic.getController().getAnimatable();
                    if (animatable == null) continue;

                    if (isStart) {
                        animatable.start();
                    } else {
                        animatable.stop();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 返回一数组中的最大值
    private int findMax(int[] arr) {
        // The array must have at least one element, because arr[0] is read first; for {3, 7, 5}
        // the result is 7.
        int max = arr[0];
        for (int aMarr : arr) {
            if (aMarr > max) {
                max = aMarr;
            }
        }
        return max;
    }

    private void getData() {
        mIsLoading = true;
        Map<String, String> maps = new HashMap<>();
        maps.put("page", page + "");
        maps.put("count", count + "");
        maps.put("themeid", mThemeId);
        Log.d("themeid", "mThemeId :" + mThemeId);
        // This subscription is not added to mSubList, unlike the bus subscriptions.
        RetrofitHelper.getCampaignApi().getHotThemeList(maps)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    mIsLoading = false;
                    if ("0".equals(entity.busCode)) {

                        // A non-empty reply keeps load-more enabled; an empty one disables it
                        // below, so the grid stops asking for more pages.
                        if (entity.picList != null && entity.picList.size() > 0) {
                            mRecyclerView.setLoadingMoreEnabled(true);
                            // When the reply matches what is already shown, nothing is added and
                            // the user is told newer content is on its way.
                            if (isDataChanged(mData, entity.picList)) {
                                int size = mData.size();
                                // On page 1 the old items are removed first, so a refresh replaces
                                // the grid; later pages are appended.
                                if (page == 1 && size > 0) {
                                    mData.clear();
                                    mAdapter.notifyItemRangeRemoved(0, size);
                                }
                                mData.addAll(entity.picList);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                CustomToask.showToast("新一波正在赶来的路上");
                            }
                            // Starts animations in the cells that the new data has just brought on
                            // screen.
                            startOrStopCurWebpAnim(true);
                            mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                        } else {
                            mRecyclerView.setLoadingMoreEnabled(false);
                            // An empty first page shows the no-data state; an empty later page
                            // only means the end was reached, so the layout is hidden.
                            if (page == 1) {
                                mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                            } else {
                                mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                            }
                        }

                    } else {
                        // A non-zero business code counts as a failure: the page step is undone
                        // and the error state is shown.
                        if (page > 1) {
                            page--;
                        }
                        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                    }
                    // The refresh and load-more indicators are reset for every response; the
                    // error branch below resets them too.
                    loadComplete();
                }, e -> {
                    mIsLoading = false;
                    if (page > 1) {
                        page--;
                    }
                    loadComplete();
                    mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                    e.printStackTrace();
                });
    }

    /**
     * 判断数据是否改变
     */
    private boolean isDataChanged(List<HotThemeListEntity.DataBean> oldArray, List<HotThemeListEntity.DataBean> newArray) {
        // Compares by position against the start of the old list. It returns true at the first
        // index past the old size, at an empty old mid, or at a different mid. For example, old
        // mids [a, b] with new [a, b] gives false, with new [a, c] gives true, and with new [a, b,
        // c] gives true at index 2.
        int oldCount = oldArray.size();
        for (int i = 0; i < newArray.size(); i++) {
            if (oldCount <= i) return true;
            String mid = oldArray.get(i).mid;
            String new_mid = newArray.get(i).mid;
            if (TextUtils.isEmpty(mid) || !mid.equals(new_mid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops all three indicators together, whichever of refresh, pull or load-more started the
     * request.
     */
    private void loadComplete() {
        mRefreshLayout.setRefreshing(false);
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mTemplateSub is unsubscribed only when it holds a subscription that is still active.
        if (mTemplateSub != null && !mTemplateSub.isUnsubscribed()) {
            mTemplateSub.unsubscribe();
        }
    }
}
