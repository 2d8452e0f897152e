/*
 * Shows a paged list of specials from the special API and opens ChooseAllMouldActivity for the
 * tapped one, passing its setid and setname along with this screen's type and campid. initView
 * wires pull-to-refresh, load-more and the empty-layout click to loadData, which sends the user
 * id, page and count. The result arrives on the main thread in onLoadSuccess or onLoadFail. The
 * page counter decides whether onLoadSuccess replaces mData or appends to it. mData is the same
 * list the adapter displays, so it is changed in place and then notified.
 */
package com.evrovex.pps.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.evrovex.library.common.utils.CollectionUtils;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.ChooseSpecialAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.SpecialEntity;
import com.evrovex.pps.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

public class ChooseSpecialActivity extends SwipeBaseActivity implements View.OnClickListener  {

    private Context mContext;

    private LinearLayout mRootLayout;
    private ImageView mBack;
    private TextView mTitleBar;
    private XRecyclerView mRecyclerView;
    private EmptyLayout mEmptyLayout;

    private ChooseSpecialAdapter mAdapter;

    /**
     * Shared with ChooseSpecialAdapter by reference, so it must be cleared and filled rather than
     * reassigned, or the adapter would keep showing the old list.
     */
    private List<SpecialEntity.SetListBean> mData = new ArrayList<>();

    private String mCampid;
    private int mType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_special;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mContext = this;
        initView();
        loadData();
    }

    private void initView() {
        // type defaults to 0 and campid may be null when absent. Both are only forwarded unchanged
        // to the next activity.
        mType = getIntent().getIntExtra("type", 0);
        mCampid = getIntent().getStringExtra("campid");

        mRootLayout = (LinearLayout) findViewById(R.id.root_layout);
        mBack = (ImageView) findViewById(R.id.iv_title_bar_left);
        mTitleBar = (TextView) findViewById(R.id.tv_title_bar_name);
        mRecyclerView = (XRecyclerView) findViewById(R.id.rv_choose_special);
        mEmptyLayout = (EmptyLayout) findViewById(R.id.emptylayout);

        mBack.setOnClickListener(this);
        //状态栏高度获取不到时使用默认值
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mRootLayout.getLayoutParams();
        int statusHeight = CommonUtils.getStatusHeight(mContext);
        // If the status bar height cannot be read (0 or negative), the top margin falls back to
        // 24dp converted to pixels.
        statusHeight = statusHeight <= 0 ? DensityUtil.dip2px(24f) : statusHeight;
        params.topMargin = statusHeight;
        mRootLayout.setLayoutParams(params);

        mAdapter = new ChooseSpecialAdapter(mContext, mData);
        mRecyclerView.setAdapter(mAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter.setOnItemClickListener(new ChooseSpecialAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes mData directly, which holds because the adapter was built on
                // this same list.
                Log.d("specia", mData.get(position).setid);
                Intent intent = new Intent(mContext, ChooseAllMouldActivity.class);
                intent.putExtra("setid", mData.get(position).setid);
                intent.putExtra("type", mType);
                intent.putExtra("campid", mCampid);
                intent.putExtra("title", mData.get(position).setname);
                mContext.startActivity(intent);
            }
        });
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarting at page 1 makes the next successful response replace the list instead
                // of appending to it.
                page = 1;
                loadData();
            }
        });
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadData();
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request, so the response is treated as the next
                // page and appended.
                page ++;
                loadData();
            }
        });
        mTitleBar.setText(getString(R.string.all_special));
        mBack.setImageResource(R.mipmap.close);
    }

    /**
     * 数据请求以及处理
     */
    private void loadData() {
        // The user id and the page are sent; onLoadSuccess replaces the list on page 1 and
        // appends later pages.
        Map<String, String> map = new HashMap<>();
        map.put("queryuser", SPUtils.getUserId());
        map.put("page", page + "");
        map.put("count", count + "");
        mSubList.add(RetrofitHelper.getSpecialApi().getSpecialList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    // Only busCode "0" counts as success. Any other code, or an error from the
                    // observable, goes to onLoadFail.
                    if ("0".equals(entity.busCode)) {
                        onLoadSuccess(entity.setList);
                    } else {
                        onLoadFail();
                    }
                }, e -> onLoadFail()));
    }

    /**
     * 请求成功
     * @param data 数据
     */
    private void onLoadSuccess(List<SpecialEntity.SetListBean> data) {
        //刷新以及加载更多
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
        // A short page means there is nothing further to fetch. With count 10 and 7 items
        // returned, load-more is switched off; with 10 returned it stays on.
        if (data.size() < count) {
            mRecyclerView.setLoadingMoreEnabled(false);
        } else {
            mRecyclerView.setLoadingMoreEnabled(true);
        }
        // A non-empty page hides the empty layout and is merged in. An empty page leaves existing
        // rows untouched, and the no-data layout appears only when mData is also empty.
        if (CollectionUtils.isNotEmpty(data)) {
            mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            int oldDataSize = mData.size();
            if (page == 1) {
                mData.clear();
            }
            mData.addAll(data);
            mAdapter.notifyDataSetChanged();
        } else if (CollectionUtils.isEmpty(mData)) {
            mEmptyLayout.setErrorType(EmptyLayout.NODATA_ENABLE_CLICK);
            mEmptyLayout.setVisibility(View.VISIBLE, View.VISIBLE, View.GONE);
            mEmptyLayout.setNoDataContent("还没有专辑呢，赶快去创建吧！");
        }
    }

    /**
     * 请求失败
     */
    private void onLoadFail() {
        // Both indicators are stopped because either a refresh or a load-more may have started the
        // failed request.
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
    }

    @Override
    public void onClick(View view) {
        // Only the back icon registers this listener, so any other view is ignored.
        if (view.getId() == R.id.iv_title_bar_left) {
            finish();
        }
    }
}
