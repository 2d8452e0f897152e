/*
 * Shows one user's albums in a two-column grid that a single request fills. The grid reloads on
 * pull-to-refresh, or on a network-change event while the list is still empty. The user id comes
 * in through the arguments bundle that newInstance builds. requestData sets the loading flag and
 * subscribes on the io scheduler, and releaseUI and onLoadSuccess then run on the main thread. A
 * successful load replaces the whole list and posts the new count on RxBus.
 */
package com.evrovex.pps.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.GridLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.bus.event.NetWorkChangeEvent;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.UserCenterSpecialAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.SpecialEntity;
import com.evrovex.pps.utils.rx.ShowUserCenterSpecialCountEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 用户中心-专辑：按传入的用户id查询其专辑，两列显示，数目通过ShowUserCenterSpecialCountEvent通知页面
 */
public class UserCenterSpecialFragment extends BaseFragment {
    private static final String KEY_USER_ID = "user_id";

    private XRecyclerView mRecyclerView;
    private UserCenterSpecialAdapter mAdapter;
    private List<SpecialEntity.SetListBean> mListData = new ArrayList<>();
    /**
     * True from the moment a request starts until its success or error callback runs; refreshData
     * checks it so a second request is not started on top of one in flight.
     */
    private boolean mIsLoading;

    public static UserCenterSpecialFragment newInstance(String userId) {
        UserCenterSpecialFragment fragment = new UserCenterSpecialFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_USER_ID, userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pps_fragment_special;
    }

    @Override
    protected void init() {
        // getArguments is read without a null check, so the fragment has to be created through
        // newInstance.
        mUserId = getArguments().getString(KEY_USER_ID);
        mRecyclerView = (XRecyclerView) findViewById(R.id.mRecyclerView);
        // 一次请求取全部专辑，只有下拉刷新
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mAdapter = new UserCenterSpecialAdapter(getActivity(), mListData, mUserId);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                requestData();
            }

            @Override
            public void onLoadMore() {

            }
        });

        requestData();

        // This subscription goes into mSubList along with the requests. Events are moved to the
        // main thread because refreshData reads mListData and may start a request that updates
        // views.
        mSubList.add(RxBus.getInstance().toObserverable(NetWorkChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> refreshData()));
    }

    /**
     * 网络恢复重新加载数据
     */
    private void refreshData() {
        // Retries only when nothing has been shown yet and no request is running, so a reconnect
        // does not reload a list that already has items.
        if (CommonUtils.isEmptyCollection(mListData) && !mIsLoading) {
            requestData();
        }
    }

    private void requestData() {
        mIsLoading = true;

        Map<String, String> params = new HashMap<>();
        params.put("queryuser", mUserId);
        mSubList.add(RetrofitHelper.getSpecialApi().getSpecialList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(specialEntity -> {
                    // releaseUI runs first on both paths, so the loading flag and the refresh
                    // header are reset before the result is handled.
                    releaseUI();
                    onLoadSuccess(specialEntity);
                }, throwable -> {
                    releaseUI();
                    throwable.printStackTrace();
                }));
    }

    private void releaseUI() {
        mIsLoading = false;

        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
    }

    private void onLoadSuccess(SpecialEntity specialEntity) {
        // A busCode of "0" means success; any other code shows the server's busMsg as a toast and
        // leaves the current list as it was.
        if (TextUtils.equals("0", specialEntity.busCode)) {
            // Clearing before adding makes every refresh replace the list rather than append to
            // it; a null or empty setList gives an empty grid and a posted count of 0.
            mListData.clear();
            if (!CommonUtils.isEmptyCollection(specialEntity.setList)) {
                mListData.addAll(specialEntity.setList);
            }
            mAdapter.notifyDataSetChanged();

            //显示专辑数目
            RxBus.getInstance().post(new ShowUserCenterSpecialCountEvent(mListData.size()));
        } else {
            CustomToask.showToast(specialEntity.busMsg);
        }
    }
}
