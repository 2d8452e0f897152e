/*
 * Shows the signed-in user's picture sets in a two-column grid, with a placeholder AI entry put
 * first on each successful load, and keeps it current from bus events. init builds the list and
 * requests data only when logged in. requestData queries the special API with the stored user id,
 * and onLoadSuccess replaces mListData, inserts the placeholder at index 0 and posts a
 * ShowSpecialCountEvent with the server's count. initRxBus subscribes to edit, create, delete,
 * template, publish, login and network events; most just refresh the list, while a delete removes
 * the adapter's selected item locally. mIsLoading spans each request so the network handler does
 * not start a second one.
 */
package com.evrovex.pps.fragment;

import android.text.TextUtils;

import androidx.recyclerview.widget.GridLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.bus.event.NetWorkChangeEvent;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.usercenter.event.LoginEvent;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.SpecialAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.SpecialEntity;
import com.evrovex.pps.utils.rx.CreateTemplateEvent;
import com.evrovex.pps.utils.rx.DeleteTemplateEvent;
import com.evrovex.pps.utils.rx.PublishTrendsEvent;
import com.evrovex.pps.utils.rx.ShiftTemplateEvent;
import com.evrovex.pps.utils.rx.ShowSpecialCountEvent;
import com.evrovex.pps.utils.rx.SpecialCreateEvent;
import com.evrovex.pps.utils.rx.SpecialDeleteEvent;
import com.evrovex.pps.utils.rx.SpecialEditEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 套图
 */

public class SpecialFragment extends BaseFragment {
    private XRecyclerView mRecyclerView;
    private SpecialAdapter mAdapter;
    /**
     * Shared with SpecialAdapter; after a successful load, index 0 holds the AI placeholder,
     * followed by the server's sets.
     */
    private List<SpecialEntity.SetListBean> mListData = new ArrayList<>();
    /**
     * Set in requestData and cleared in releaseUI, which both request callbacks call first.
     */
    private boolean mIsLoading;

    @Override
    protected int getLayoutId() {
        return R.layout.pps_fragment_special;
    }

    @Override
    protected void init() {
        mRecyclerView = (XRecyclerView) findViewById(R.id.mRecyclerView);
        // The whole list comes from one request, so load-more is off and onLoadMore does nothing.
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mAdapter = new SpecialAdapter(getActivity(), mListData);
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

        // Logged-out users get no request and no pull refresh; a later LoginEvent turns both on.
        if (AccountUtils.hasLogin()) {
            requestData();
        } else {
            mRecyclerView.setPullRefreshEnabled(false);
        }
        initRxBus();
    }

    private void initRxBus() {
        // Every bus subscription and every request is added to mSubList, which comes from
        // BaseFragment.
        Subscription editEvent = RxBus.getInstance().toObserverable(SpecialEditEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SpecialEditEvent>() {
                    @Override
                    public void call(SpecialEditEvent event) {
                        // refresh() runs the listener's onRefresh, which calls requestData and
                        // reloads the whole list.
                        mRecyclerView.refresh();
                    }
                });
        mSubList.add(editEvent);

        Subscription createEvent = RxBus.getInstance().toObserverable(SpecialCreateEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SpecialCreateEvent>() {
                    @Override
                    public void call(SpecialCreateEvent event) {
                        mRecyclerView.refresh();
                    }
                });
        mSubList.add(createEvent);

        Subscription deleteEvent = RxBus.getInstance().toObserverable(SpecialDeleteEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SpecialDeleteEvent>() {
                    @Override
                    public void call(SpecialDeleteEvent event) {
                        // A delete is applied to the local list instead of refetching; see
                        // deleteSpecial.
                        deleteSpecial();
                    }
                });
        mSubList.add(deleteEvent);

        Subscription createTemplateEvent = RxBus.getInstance().toObserverable(CreateTemplateEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CreateTemplateEvent>() {
                    @Override
                    public void call(CreateTemplateEvent event) {
                        mRecyclerView.refresh();
                    }
                });
        mSubList.add(createTemplateEvent);

        Subscription deleteTemplateEvent = RxBus.getInstance().toObserverable(DeleteTemplateEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DeleteTemplateEvent>() {
                    @Override
                    public void call(DeleteTemplateEvent event) {
                        mRecyclerView.refresh();
                    }
                });
        mSubList.add(deleteTemplateEvent);

        Subscription shiftTemplateEvent = RxBus.getInstance().toObserverable(ShiftTemplateEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ShiftTemplateEvent>() {
                    @Override
                    public void call(ShiftTemplateEvent event) {
                        mRecyclerView.refresh();
                    }
                });
        mSubList.add(shiftTemplateEvent);

        Subscription publishEvent = RxBus.getInstance().toObserverable(PublishTrendsEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PublishTrendsEvent>() {
                    @Override
                    public void call(PublishTrendsEvent event) {
                        mRecyclerView.refresh();
                    }
                });
        mSubList.add(publishEvent);

        Subscription loginEvent = RxBus.getInstance().toObserverable(LoginEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LoginEvent>() {
                    @Override
                    public void call(LoginEvent bean) {
                        loginEvent();
                    }
                });
        mSubList.add(loginEvent);

        Subscription netEvent = RxBus.getInstance().toObserverable(NetWorkChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<NetWorkChangeEvent>() {
                    @Override
                    public void call(NetWorkChangeEvent event) {
                        // Reloads only when nothing is shown and no request is running; see
                        // refreshData.
                        refreshData();
                    }
                });
        mSubList.add(netEvent);
    }

    /**
     * 网络恢复重新加载数据
     */
    private void refreshData() {
        // A network change while the grid already has items, or while a request is in flight, does
        // nothing, so reconnecting cannot stack duplicate requests.
        if (CommonUtils.isEmptyCollection(mListData) && !mIsLoading) {
            requestData();
        }
    }

    private void loginEvent() {
        try {
            if (AccountUtils.hasLogin()) {
                // Pull refresh is re-enabled first so the refresh that follows runs with it on.
                mRecyclerView.setPullRefreshEnabled(true);
                mRecyclerView.refresh();
            } else {
                mRecyclerView.setPullRefreshEnabled(false);
                // On logout, the previous user's sets are cleared from the grid.
                mListData.clear();
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteSpecial() {
        try {
            // Any exception while removing falls back to a full reload in the catch block.
            mListData.remove(mAdapter.getSelectItem());
            mAdapter.notifyDataSetChanged();
            // One is subtracted for the AI placeholder. With 5 sets the list holds 6 entries;
            // after one removal, 5 - 1 = 4 is posted, the same count onLoadSuccess would report.
            RxBus.getInstance().post(new ShowSpecialCountEvent(mListData.size() - 1));
        } catch (Exception e) {
            e.printStackTrace();
            mRecyclerView.refresh();
        }
    }

    private void requestData() {
        mIsLoading = true;

        Map<String, String> params = new HashMap<>();
        // The server filters sets by this user id, read from SPUtils.
        params.put("queryuser", SPUtils.getUserId());
        Subscription request = RetrofitHelper.getSpecialApi().getSpecialList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SpecialEntity>() {
                    @Override
                    public void call(SpecialEntity specialEntity) {
                        // releaseUI runs first in both callbacks, so the flag and the indicators
                        // reset whether or not the response is usable.
                        releaseUI();
                        onLoadSuccess(specialEntity);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        releaseUI();
                        // A failed request leaves the current list as it is and shows no message.
                        throwable.printStackTrace();
                    }
                });
        mSubList.add(request);
    }

    private void releaseUI() {
        mIsLoading = false;

        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
    }

    private void onLoadSuccess(SpecialEntity specialEntity) {
        try {
            // busCode "0" means success; any other code shows the server's busMsg as a toast.
            if (TextUtils.equals("0", specialEntity.busCode)) {
                List<SpecialEntity.SetListBean> setList = specialEntity.setList;
                // A null or empty set list leaves the current items and the shown count untouched.
                if (!CommonUtils.isEmptyCollection(setList)) {
                    mListData.clear();
                    // Clear, then the placeholder, then the server sets: this order keeps the
                    // placeholder at index 0.
                    addAiSpecial();
                    mListData.addAll(setList);
                    mAdapter.notifyDataSetChanged();

                    //显示套图数目
                    RxBus.getInstance().post(new ShowSpecialCountEvent(setList.size()));
                }
            } else {
                CustomToask.showToast(specialEntity.busMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addAiSpecial() {
        // Only the type is set; the adapter tells the placeholder apart by TYPE_AI.
        SpecialEntity.SetListBean bean = new SpecialEntity.SetListBean();
        bean.type = SpecialEntity.TYPE_AI;
        mListData.add(0, bean);
    }
}
