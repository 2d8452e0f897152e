/*
 * Lists the themes a given user follows, loaded in one request with no paging. The user id comes
 * in through newInstance and is read in init. requestData runs once on start and again on every
 * pull-to-refresh. A good, non-empty reply replaces the whole list, and any failure shows a toast.
 */
package com.evrovex.pps.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.UserCenterCareAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.CareListEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 用户关注的话题
 */

public class UserCenterCareFragment extends BaseFragment {
    private XRecyclerView mRecyclerView;
    private UserCenterCareAdapter mAdapter;
    private static final String KEY = "key";
    private String mUserId;

    private List<CareListEntity.ThemeListBean> mListData = new ArrayList<>();

    public static UserCenterCareFragment newInstance(String param) {
        Bundle args = new Bundle();
        // The value stored under KEY is read back in init as the user id to query.
        args.putString(KEY, param);
        UserCenterCareFragment fragment = new UserCenterCareFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pps_fragment_care;
    }

    @Override
    protected void init() {
        mUserId = getArguments().getString(KEY);
        initUI();
        requestData();
    }

    private void requestData() {
        Map<String, String> maps = new HashMap<>();
        // The followed-theme list is requested with the user id sent as "quser".
        maps.put("quser", mUserId);
        mSubList.add(RetrofitHelper.getCareApi().getCareList(maps)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // The pull-refresh indicator is stopped on both the success and the error
                    // path.
                    mRecyclerView.refreshComplete();
                    if (TextUtils.equals("0", result.busCode)) {
                        // The list is replaced only when the reply has themes; an empty reply
                        // leaves the previous items showing.
                        if (!CommonUtils.isEmptyCollection(result.themelist)) {
                            mListData.clear();
                            mListData.addAll(result.themelist);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        CustomToask.showToast(result.busMsg);
                    }
                }, e -> {
                    mRecyclerView.refreshComplete();
                    // Every request error shows the same no-network toast, whatever the cause.
                    CustomToask.showNoNetworkToast();
                    e.printStackTrace();
                }));
    }

    private void initUI() {
        mRecyclerView = (XRecyclerView) findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Load-more is disabled because the whole list arrives in one reply, so onLoadMore below
        // is never needed.
        mRecyclerView.setLoadingMoreEnabled(false);
        mAdapter = new UserCenterCareAdapter(getActivity(), mListData);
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
    }
}
