/*
 * Lists all themes page by page in an XRecyclerView. page and count are inherited fields.
 * Pull-to-refresh resets to page 1, and load-more increments page before requesting. Results
 * either replace or extend mData, which is handed to AllThemeAdapter. A failed request rolls the
 * page number back so the same page is asked for again.
 */
package com.evrovex.pps.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.AllThemeAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.AllThemeListEntity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

/**
 * 全部主题：分页列表，每项可关注/取消关注（AllThemeAdapter处理）
 */
public class AllThemeActivity extends SwipeBaseActivity {

    private XRecyclerView mRecyclerView;
    private AllThemeAdapter mAdapter;
    /**
     * Accumulates every loaded page; the same list instance is given to the adapter after each
     * load.
     */
    private List<AllThemeListEntity.ThemeBean> mData = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_all_theme;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setStatusTextColorDark(true);
        ((TextView) findViewById(R.id.tv_title_bar_name)).setText(R.string.all_theme);
        findViewById(R.id.iv_title_bar_left).setOnClickListener(v -> finish());

        mRecyclerView = (XRecyclerView) findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AllThemeAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Old rows stay until page 1 returns, when they are cleared.
                page = 1;
                loadData();
            }

            @Override
            public void onLoadMore() {
                // page is moved forward before the request; onLoadFail undoes this if the request
                // fails.
                page++;
                loadData();
            }
        });
        loadData();
    }

    private void loadData() {
        Map<String, String> map = new HashMap<>();
        map.put("quser", SPUtils.getUserId());
        map.put("page", page + "");
        map.put("count", count + "");
        mSubList.add(RetrofitHelper.getCareApi().getAllThemeList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    // Server errors and network errors both end in onLoadFail, so the list
                    // indicators always stop.
                    if (TextUtils.equals("0", entity.busCode)) {
                        onLoadSuccess(entity.themelist);
                    } else {
                        onLoadFail();
                        CustomToask.showToast(entity.busMsg);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    onLoadFail();
                    CustomToask.showNoNetworkToast();
                }));
    }

    private void onLoadSuccess(List<AllThemeListEntity.ThemeBean> list) {
        // Both indicators are stopped, because it is not tracked whether a refresh or a load-more
        // started this request.
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
        // 第一页替换，之后追加；不满一页说明没有更多了
        if (page == 1) {
            mData.clear();
        }
        if (!CommonUtils.isEmptyCollection(list)) {
            mData.addAll(list);
        }
        // With count 10, a page of 7 or a null list turns off load-more, while a full page of 10
        // leaves it on. An exactly full last page costs one extra empty request.
        mRecyclerView.setNoMore(list == null || list.size() < count);
        // setDataList receives mData itself on every load.
        mAdapter.setDataList(mData);
    }

    private void onLoadFail() {
        // A failed refresh keeps page at 1 and leaves the rows shown before it.
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
        // 加载更多失败时退回页码，下次重新请求这一页
        if (page > 1) {
            page--;
        }
    }
}
