/*
 * Shows the themes the logged-in user follows, fetched in one request with no paging. init builds
 * the list view and loads only when logged in, then subscribes to three RxBus events. A follow
 * change reloads, a login change reloads or empties the list, and a network change reloads only if
 * the list is empty and idle. Each successful non-empty response replaces mListData, which the
 * adapter renders, and pull-to-refresh is enabled only while logged in.
 */
package com.evrovex.pps.fragment;

import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.bus.event.NetWorkChangeEvent;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.usercenter.event.LoginEvent;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.CareAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.CareListEntity;
import com.evrovex.pps.utils.rx.ThemeCareEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 关注fragment
 */
public class CareFragment extends BaseFragment {

    private XRecyclerView mRecyclerView;
    private List<CareListEntity.ThemeListBean> mListData = new ArrayList<>();
    private CareAdapter mAdapter;
    /**
     * True while a request is in flight; refreshData reads it so a network change does not start a
     * second request.
     */
    private boolean mIsLoading;

    @Override
    protected int getLayoutId() {
        return R.layout.pps_fragment_care;
    }

    @Override
    protected void init() {
        // initUI must run first, because both branches below and requestData use mRecyclerView.
        initUI();
        if (AccountUtils.hasLogin()) {
            requestData();
        } else {
            mRecyclerView.setPullRefreshEnabled(false);
        }
        initRxBus();
    }

    private void initRxBus() {
        mSubList.add(RxBus.getInstance()
                .toObserverable(ThemeCareEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(themeCareEvent -> requestData()));

        mSubList.add(RxBus.getInstance()
                .toObserverable(LoginEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginEvent -> onLoginEvent()));

        mSubList.add(RxBus.getInstance()
                .toObserverable(NetWorkChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(networkChangeEvent -> refreshData()));
    }

    private void refreshData() {
        // Reloads only when nothing is shown and no request is running, so a reconnect fills an
        // empty list but leaves loaded data alone.
        if (CommonUtils.isEmptyCollection(mListData) && !mIsLoading) {
            requestData();
        }
    }

    private void onLoginEvent() {
        // The same event serves login and logout, so the current state is read again. When logged
        // in, the list reloads; when logged out, it is emptied and pull-refresh is turned off.
        if (AccountUtils.hasLogin()) {
            mRecyclerView.setPullRefreshEnabled(true);
            requestData();
        } else {
            mRecyclerView.setPullRefreshEnabled(false);
            mListData.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    private void requestData() {
        mIsLoading = true;
        Map<String, String> params = new HashMap<>();
        // The list is requested for the user id that SPUtils holds.
        params.put("quser", SPUtils.getUserId());
        mSubList.add(RetrofitHelper.getCareApi().getCareList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    // refreshComplete runs in both callbacks to end the pull-refresh indicator
                    // whether or not the request succeeds.
                    mRecyclerView.refreshComplete();
                    mIsLoading = false;
                    if (TextUtils.equals("0", entity.busCode)) {
                        // A non-empty themelist replaces the whole list; an empty one leaves the
                        // rows already shown.
                        if (!CommonUtils.isEmptyCollection(entity.themelist)) {
                            mListData.clear();
                            mListData.addAll(entity.themelist);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        CustomToask.showToast(entity.busMsg);
                    }
                }, throwable -> {
                    mRecyclerView.refreshComplete();
                    mIsLoading = false;
                    // Any failure is reported with the no-network toast.
                    CustomToask.showNoNetworkToast();
                    throwable.printStackTrace();
                }));
    }

    private void initUI() {
        mRecyclerView = (XRecyclerView) findViewById(R.id.mRecyclerView);
        //设置LinearLayoutManager
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Load-more is disabled because requestData fetches the whole list in one call.
        mRecyclerView.setLoadingMoreEnabled(false);
        mAdapter = new CareAdapter(getActivity(), mListData);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the whole list.
                requestData();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }
}
