/*
 * Lists the template library from the network page by page in a two-column staggered grid and
 * plays animated thumbnails only while the list is idle and visible. requestData sends the current
 * mPageNum and mPageSize. Pull refresh resets the page to 1, the adapter's load-more hook advances
 * it unless the last page was short or a load is running, and a failed request rolls it back. Bus
 * events reload an empty list when the network changes and start or stop animations when the home
 * tab changes. Subscriptions are collected in the inherited mSubList.
 */
package com.evrovex.pps.fragment;

import android.graphics.drawable.Animatable;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.bus.event.NetWorkChangeEvent;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.TemplateLibraryAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.TemplateLibraryEntity;
import com.evrovex.pps.utils.rx.HomeTabSelectEvent;
import com.evrovex.pps.widget.MyStaggeredGridLayoutManager;
import com.evrovex.pps.widget.StaggeredItemDecoration;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 模板库页面
 */

public class TemplateLibraryFragment extends BaseFragment {
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private TemplateLibraryAdapter mAdapter;
    private int mPageNum = 1;
    private int mPageSize = 10;
    /**
     * mIsNoMore is set when a page returns fewer than mPageSize items; mIsLoading is true from
     * requestData until its response or error. Both gate load-more, and mIsLoading also gates the
     * network-change reload.
     */
    private boolean mIsNoMore, mIsLoading;
    /**
     * The latest list request, cancelled before a new one starts.
     */
    private Subscription mLoadSubscription;

    @Override
    protected int getLayoutId() {
        return R.layout.pps_fragment_template_library;
    }

    @Override
    protected void init() {
        initUI();
        requestData();
        initRxBus();
    }

    private void initRxBus() {
        mSubList.add(RxBus.getInstance().toObserverable(NetWorkChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> refreshData()));
        mSubList.add(RxBus.getInstance().toObserverable(HomeTabSelectEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> onHomeTabSelect(o.tab)));
    }

    /**
     * 首页tab切换
     */
    private void onHomeTabSelect(int index) {
        // Index 1 starts and any other index stops the visible animations, but only while this
        // fragment is visible to the user.
        if (index == 1) {
            if (mVisibleToUser) {
                startOrStopCurWebpAnim(true);
            }
        } else {
            if (mVisibleToUser) {
                startOrStopCurWebpAnim(false);
            }
        }
    }

    /**
     * 网络变化时，若无数据则自动刷新
     */
    private void refreshData() {
        // Reloads only when nothing is shown and no request is running, using the current
        // mPageNum.
        if (mAdapter != null && CommonUtils.isEmptyCollection(mAdapter.getDataList())
                && !mIsLoading) {
            requestData();
        }
    }

    private void requestData() {
        // Cancelling the previous request keeps its response from reaching onLoadSuccess, so an
        // older load-more cannot land after a refresh.
        if (mLoadSubscription != null) {
            mLoadSubscription.unsubscribe();
        }
        mIsLoading = true;
        Map<String, String> params = new HashMap<>();
        // Both numbers go into the query map as strings.
        params.put("page", "" + mPageNum);
        params.put("count", "" + mPageSize);

        mSubList.add(mLoadSubscription = RetrofitHelper.getTemplateApi()
                .templateLibList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(templateLibraryEntity -> {
                    mIsLoading = false;
                    // Both paths clear mIsLoading and the refresh spinner before the result is
                    // handled.
                    mRefreshLayout.setRefreshing(false);

                    onLoadSuccess(templateLibraryEntity);
                }, throwable -> {
                    mIsLoading = false;
                    throwable.printStackTrace();
                    mRefreshLayout.setRefreshing(false);

                    onLoadFail();
                }));
    }

    private void onLoadSuccess(TemplateLibraryEntity templateLibraryEntity) {
        try {
            // A non-"0" busCode only shows busMsg; the page number is left as it is.
            if (TextUtils.equals("0", templateLibraryEntity.busCode)) {
                if (!CommonUtils.isEmptyCollection(templateLibraryEntity.mouldList)) {
                    // Page 1 replaces the list. Its old items are cleared with a change notice,
                    // and the insert notice below then starts at position 0.
                    if (mPageNum == 1) {
                        mAdapter.getDataList().clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    int startPos = mAdapter.getDataList().size();

                    mAdapter.getDataList().addAll(templateLibraryEntity.mouldList);
                    mAdapter.notifyItemRangeInserted(startPos, templateLibraryEntity.mouldList.size());

                    // Example: with mPageSize 10, a page of 7 sets mIsNoMore and later load-more
                    // calls are ignored, while a full page of 10 keeps it open. An empty list
                    // changes nothing and keeps the previous flag.
                    if (templateLibraryEntity.mouldList.size() < mPageSize) {
                        mIsNoMore = true;
                    } else {
                        mIsNoMore = false;
                    }
                }
            } else {
                CustomToask.showToast(templateLibraryEntity.busMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onLoadFail() {
        // Undoes the increment made by load-more so the next attempt asks for the same page; page
        // 1 stays 1.
        if (mPageNum > 1) {
            mPageNum--;
        }
    }

    private void initUI() {
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        mRefreshLayout.setOnRefreshListener(() -> {
            mPageNum = 1;
            requestData();
        });
        // Two vertical columns; startOrStopCurWebpAnim only works with this staggered layout
        // manager type.
        StaggeredGridLayoutManager layoutManager = new MyStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new StaggeredItemDecoration(DensityUtil.dip2px(12), 2, false));

        mAdapter = new TemplateLibraryAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(() -> {
            if (!mIsNoMore && !mIsLoading) {
                mPageNum++;
                requestData();
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // States 0, 1 and 2 are idle, dragging and settling, so animations play only at
                // rest.
                switch (newState) {
                    case 0:
                        startOrStopCurWebpAnim(true);
                        break;
                    case 1:
                        startOrStopCurWebpAnim(false);
                        break;
                    case 2:
                        startOrStopCurWebpAnim(false);
                        break;
                }
            }
        });

    }

    /**
     * 播放或者停止当前页面上的动图
     *
     * @param isStart true播放动图
     */
    public void startOrStopCurWebpAnim(boolean isStart) {
        try {
            if (mRecyclerView == null) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            if (layoutManager == null || !(layoutManager instanceof StaggeredGridLayoutManager)) {
                return;
            }
            StaggeredGridLayoutManager linearLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            int count = linearLayoutManager.getChildCount();
            if (linearLayoutManager.getChildCount() > 0) {
                for (int i = 0; i < count; i++) {
                    // Each attached child is mapped to its holder; only library item holders with
                    // an animatable are started or stopped, and any exception is caught and
                    // printed.
                    RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(mRecyclerView.getChildAdapterPosition(linearLayoutManager.getChildAt(i)));
                    if (viewHolder instanceof TemplateLibraryAdapter.ViewHolder) {
                        TemplateLibraryAdapter.ViewHolder holder = (TemplateLibraryAdapter.ViewHolder) viewHolder;
                        Animatable animatable = holder.draweeView.getController().getAnimatable();
                        if (animatable != null) {
                            if (isStart) {
                                animatable.start();
                            } else {
                                animatable.stop();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts true and follows setUserVisibleHint; onHomeTabSelect acts only while it is true.
     */
    private boolean mVisibleToUser = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mVisibleToUser = isVisibleToUser;
        startOrStopCurWebpAnim(isVisibleToUser);
    }
}
