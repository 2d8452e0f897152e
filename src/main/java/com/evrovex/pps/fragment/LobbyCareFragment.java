/*
 * Shows a pull-to-refresh, paged list of feed items plus recommended themes, both lists owned here
 * and shared by reference with LobbyCareAdapter. requestData asks the care API for page mPageNum
 * of mPageSize items on an IO thread. onLoadSuccess replaces the lists on page 1 and appends on
 * later pages, while onLoadFail steps the page number back. Pull-down, the adapter's load-more
 * callback and four RxBus events (comment success, network change, refresh, login) all lead into
 * requestData or edit the lists in place. Every subscription is collected in mSubList inherited
 * from BaseFragment.
 */
package com.evrovex.pps.fragment;

import android.content.Intent;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.bus.event.NetWorkChangeEvent;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.library.usercenter.event.LoginEvent;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.TrendsDetailActivity;
import com.evrovex.pps.adapter.LobbyCareAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.LobbyCareEntity;
import com.evrovex.pps.utils.rx.CommentSuccessEvent;
import com.evrovex.pps.utils.rx.NotifyShowThemeSplashEvent;
import com.evrovex.pps.utils.rx.RefreshCareEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LobbyCareFragment extends BaseFragment {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private LobbyCareAdapter mAdapter;
    /**
     * The adapter holds these same list objects, so they are cleared and filled in place and never
     * reassigned.
     */
    private List<LobbyCareEntity.DynamicListBean> mListData = new ArrayList<>();
    private List<LobbyCareEntity.ThemeListBean> mRecommendList = new ArrayList<>();

    /**
     * Set only by setUserVisibleHint and false until it is called; onLoadSuccess reads it so a
     * failed load while hidden never opens the login screen.
     */
    private boolean mIsVisibleToUser;

    /**
     * True from the start of requestData until its success or error callback runs; refreshData
     * checks it to avoid a second overlapping request.
     */
    private boolean mIsLoading;
    /**
     * Page index starting at 1; load-more increments it, refresh and login reset it to 1, and
     * onLoadFail decrements it.
     */
    private int mPageNum = 1;
    private int mPageSize = 10;

    /**
     * Set when an item is tapped, so refreshItem knows which row the detail screen's comment
     * changed.
     */
    private int mSelectItem;//当前选中的item position

    @Override
    protected int getLayoutId() {
        return R.layout.pps_fragment_lobby_care;
    }

    @Override
    protected void init() {
        initUI();
        // 初始化列表
        initRecyclerView();

        // 加载数据
        requestData(false);

        initRxBus();
    }

    private void initUI() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            // 刷新数据
            mPageNum = 1;
            // requestData(false) calls setRefreshing(false), so the gesture's spinner is hidden as
            // soon as the request starts.
            requestData(false);
        });

        mSwipeRefreshLayout.setFocusableInTouchMode(true);
        mSwipeRefreshLayout.requestFocus();

        initRecyclerView();
    }

    private void initRxBus() {
        mSubList.add(RxBus.getInstance().toObserverable(CommentSuccessEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> refreshItem(bean)));

        mSubList.add(RxBus.getInstance().toObserverable(NetWorkChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> refreshData()));

        // Only this event shows the pull-down spinner while it loads; it starts again from page 1,
        // so the list is replaced rather than appended to.
        mSubList.add(RxBus.getInstance().toObserverable(RefreshCareEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    mPageNum = 1;
                    requestData(true);
                }));

        mSubList.add(RxBus.getInstance().toObserverable(LoginEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> loginEvent()));
    }

    private void loginEvent() {
        try {
            // A login reloads from page 1; a logout clears only the feed rows and keeps the
            // recommended themes.
            if (AccountUtils.hasLogin()) {
                mPageNum = 1;
                requestData(false);
            } else {
                mListData.clear();
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshData() {
        // Reloads only an empty list while no request is running, so a network change never
        // discards shown items; mPageNum is left as it is.
        if (CommonUtils.isEmptyCollection(mListData) && !mIsLoading) {
            requestData(false);
        }
    }

    private void refreshItem(CommentSuccessEvent event) {
        try {
            if (event.bean != null) {
                // Removing then inserting at the same index swaps the tapped row for the updated
                // one without shifting the others, e.g. mSelectItem 4 replaces the fifth row. An
                // index no longer in range throws, and the catch leaves the list unchanged.
                mListData.remove(mSelectItem);
                mListData.add(mSelectItem, event.bean);
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initRecyclerView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAdapter = new LobbyCareAdapter(getActivity(), mListData, mRecommendList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(() -> {
            // 加载更多
            mPageNum++;
            requestData(false);
        });

        mAdapter.setOnItemClickListener((pos, isShowInput) -> {
            // Kept for refreshItem, which replaces this row when a CommentSuccessEvent arrives.
            mSelectItem = pos;
            LobbyCareEntity.DynamicListBean bean = mListData.get(pos);
            Intent intent = new Intent(getActivity(), TrendsDetailActivity.class);
            intent.putExtra("trends_bean", bean);
            intent.putExtra("is_comment", isShowInput);
            startActivity(intent);
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // Once scrolling stops, animation is started again.
                    case RecyclerView.SCROLL_STATE_IDLE://停止滑动列表
                        startOrStopCurWebpAnim(true);
                        break;
                    // No break here: dragging falls through to the settling case, so both states
                    // stop the animation.
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        //拖动中（该状态会回调多次）
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        //惯性滑动中
                        startOrStopCurWebpAnim(false);//拖动时停止webp播放
                        break;
                }
            }
        });

        // 通知显示主题开屏
        mAdapter.setShowThemeSplashListener(info -> {
            // The adapter's splash request is relayed on the RxBus for another subscriber to
            // handle.
            RxBus.getInstance().post(new NotifyShowThemeSplashEvent(info));
        });
    }


    /*
     * 遍历当前可见的item holder（仅瀑布流布局）
     * */
    public void startOrStopCurWebpAnim(boolean isStart) {
        try {
            if (mRecyclerView == null) {
                return;
            }
            //mRecyclerView 的布局管理器
            final RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager sgl = (StaggeredGridLayoutManager) layoutManager;
                int childCount = sgl.getChildCount();
                if (sgl.getChildCount() > 0) {
                    for (int i = 0; i < childCount; i++) {
                        int pos = mRecyclerView.getChildAdapterPosition(sgl.getChildAt(i));
                        //获得当前item的holder
                        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(pos);
                        if (holder instanceof LobbyCareAdapter.ViewHolder1) {
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestData(final boolean isPull2RefreshIn) {
        mIsLoading = true;
        // The flag only decides whether the spinner shows during the request; both callbacks clear
        // mIsLoading and hide the spinner before handling the result.
        mSwipeRefreshLayout.setRefreshing(isPull2RefreshIn);
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + mPageNum);
        map.put("count", "" + mPageSize);
        mSubList.add(RetrofitHelper.getCareApi()
                .trendsList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    mIsLoading = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                    onLoadSuccess(entity);
                }, throwable -> {
                    mIsLoading = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                    throwable.printStackTrace();
                    // A transport error shows the no-network toast and, through onLoadFail, undoes
                    // a load-more page step.
                    CustomToask.showNoNetworkToast();
                    onLoadFail();
                })
        );
    }

    private void onLoadSuccess(LobbyCareEntity entity) {
        try {
            // busCode "0" marks success; any other code counts as a failed load, and its busMsg is
            // shown.
            if (TextUtils.equals("0", entity.busCode)) {
                // Page 1 replaces both lists; later pages append to them.
                if (mPageNum == 1) {
                    mListData.clear();
                    mRecommendList.clear();
                }
                if (!CommonUtils.isEmptyCollection(entity.dynamicList)) {
                    mListData.addAll(entity.dynamicList);
                }
                if (!CommonUtils.isEmptyCollection(entity.themeList)) {
                    mRecommendList.addAll(entity.themeList);
                }
                mAdapter.setRecommendIndex(entity.recomindex);
                // A short page ends paging: e.g. 7 items with mPageSize 10 sets no-more, while
                // exactly 10 keeps load-more on even if the next page comes back empty.
                if (CommonUtils.isEmptyCollection(entity.dynamicList) || entity.dynamicList.size() < mPageSize) {
                    mAdapter.setIsNoMore(true);
                } else {
                    mAdapter.setIsNoMore(false);
                }
                mAdapter.notifyDataSetChanged();
            } else {
                onLoadFail();
                // When logged out, the message and login screen appear only while the fragment is
                // visible, so a hidden tab fails silently.
                if (!AccountUtils.hasLogin()) {
                    if (mIsVisibleToUser) {
                        CustomToask.showToast(entity.busMsg);
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                } else {
                    CustomToask.showToast(entity.busMsg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onLoadFail() {
        // Only a load-more page is stepped back, e.g. a failed page 3 leaves mPageNum at 2 so the
        // next load-more asks for page 3 again; page 1 stays 1.
        if (mPageNum > 1) {
            mPageNum--;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
    }
}
