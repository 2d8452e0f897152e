/*
 * Shows a four-column grid of background images for one category and rate, loaded page by page
 * from the PPS service. init builds the views, starts the first request and listens on RxBus.
 * Scrolling to the last cell bumps page and calls getData again, which appends the results to
 * mBgList, the list the adapter renders. mLoading and mHasMore gate those scroll-triggered loads,
 * and the empty layout shows the loading, no-data or error state. Tapping a cell reports it and
 * posts a BgClickEvent carrying its image, which this fragment also receives and answers by
 * redrawing the grid.
 */
package com.evrovex.pps.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.usercenter.utils.StatisticsUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.BgAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.BgListEntity;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.rx.BgClickEvent;
import com.evrovex.pps.widget.EmptyLayout;
import com.evrovex.pps.widget.SpacesItemDecoration;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BgFragment extends BaseFragment {

    /**
     * getData clears and appends to this list in place and then notifies the adapter, and item
     * clicks index into it by adapter position.
     */
    private ArrayList<BgListEntity.DataBean> mBgList = new ArrayList<>();
    private BgAdapter mBgAdapter;
    private String mCid;
    private RecyclerView mRecyclerView;
    private EmptyLayout mEmptyLayout;
    /**
     * The 1-based page requested next, with count items per request. It is bumped before a
     * load-more request and stepped back if that request fails.
     */
    private int page = 1;
    private int count = 24;
    /**
     * Becomes true after any non-empty page and false after an empty one, so scroll loading stops
     * only when the server returns an empty page.
     */
    private boolean mHasMore = false;
    /**
     * Set only by the scroll listener before a load-more call and cleared by both getData
     * callbacks, so repeated onScrolled calls do not fire overlapping requests.
     */
    private boolean mLoading = false;
    private String mRate;

    /**
     * The bundle starts empty, and initView reads cid and rate from it, so both are null unless
     * the caller adds those keys.
     */
    public static BgFragment newInstance() {
        Bundle args = new Bundle();
        BgFragment fragment = new BgFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pps_fragment_sticker;
    }

    @Override
    protected void init() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mEmptyLayout = (EmptyLayout)findViewById(R.id.emptylayout);
        // initView must run before getData because it creates mBgAdapter and sets the empty layout
        // that getData's callbacks update.
        initView();
        getData();
        initRxBus();
    }

    private void initRxBus() {
        // The subscription is kept in mSubList. Delivery on the main thread is needed because the
        // handler touches the adapter.
        mSubList.add(RxBus.getInstance()
                .toObserverable(BgClickEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bgClickEvent -> bgClickEvent(bgClickEvent)));
    }

    private void bgClickEvent(BgClickEvent bgClickEvent) {
        if (mBgAdapter != null){
            mBgAdapter.notifyDataSetChanged();
        }
    }


    private void initView() {
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While offline, a retry is refused with a toast. Otherwise it shows the loading
                // state again and re-requests the current page, which the error path has already
                // stepped back.
                if (!Utils.isNetworkAvailable(mContext)) {
                    CustomToask.showToast("网络不可用");
                } else {
                    mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                    getData();
                }
            }
        });
        mCid = getArguments().getString("cid");
        mRate = getArguments().getString("rate");
        mBgAdapter = new BgAdapter(mContext, mBgList, mRate);
        // GridLayoutManager extends LinearLayoutManager, which is what lets onScrolled below cast
        // to LinearLayoutManager.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
        // Spreads 10dp gaps across the same 4 columns that the layout manager uses.
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(10), 4));
        mRecyclerView.setAdapter(mBgAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                //获取最后一个可见的itemPosition
                int lastItemPosition = llm.findLastVisibleItemPosition();
                // Loading fires when the last visible position is the adapter's last item. For
                // example, with 24 items and last visible index 23, 23 + 1 == 24. If mHasMore is
                // true and no load is in flight, mLoading is set and page goes from 1 to 2 before
                // the request.
                int itemCount = mBgAdapter.getItemCount();

                // 判断是否滑动到了最后一个item，并且还有更多数据
                if ((lastItemPosition + 1) == itemCount && mHasMore && !mLoading) {
                    //加载更多
                    mLoading = true;
                    page++;
                    getData();
                }
            }
        });
        mBgAdapter.setOnItemClickListener(new BgAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // position indexes mBgList directly, so the adapter's positions must line up with
                // this list.
                StatisticsUtils.report("pps_bg", mBgList.get(position).bid, mBgList.get(position).desc);
                // This fragment's own initRxBus subscription also receives the posted event and
                // redraws the grid.
                RxBus.getInstance().post(new BgClickEvent(mBgList.get(position).img));
            }
        });
    }

    private void getData() {
        // page, count, mCid and mRate are read when the call is built, so page must already be
        // advanced for a load-more.
        RetrofitHelper.getPPSServiceApi().getBgList(page, count, mCid, mRate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bgListEntity -> {
                    mLoading = false;
                    // A busCode other than "0" only clears mLoading; the list and the empty layout
                    // keep their current state.
                    if ("0".equals(bgListEntity.busCode)) {
                        if (bgListEntity.bgList != null && bgListEntity.bgList.size() > 0) {
                            mHasMore = true;
                            // Only the first page replaces the list; later pages append to it.
                            if (page == 1) {
                                mBgList.clear();
                            }
                            mBgList.addAll(bgListEntity.bgList);
                            mBgAdapter.notifyDataSetChanged();
                            mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                        } else {
                            mHasMore = false;
                            // An empty first page shows the no-data state, while an empty later
                            // page just hides the layout over the items already listed.
                            if (page == 1) {
                                mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                            } else {
                                mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                            }
                        }
                    }
                }, throwable -> {
                    mLoading = false;
                    // Stepping back makes the next bottom scroll retry the same page. For example,
                    // a failed page 3 leaves page at 2, and the next scroll asks for 3 again.
                    if (page > 1) {
                        page--;
                    }
                    // The error layout is shown even when earlier pages are already listed.
                    mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                    throwable.printStackTrace();
                });
    }

}
