/*
 * Shows a paged, two-column staggered list of past inclusions loaded from the campaign API, plus a
 * post button. The inherited page and count values drive every request: pull-to-refresh and a tap
 * on the empty layout reset page to 1, load-more increments it, and a failed load rolls it back.
 * Results arrive on the main thread and are appended to mData, the list the adapter renders,
 * followed by notifyDataSetChanged. The post button opens a popup only when Utils.isLoginAndIntent
 * returns true, and its two choices launch different screens with the same type extra.
 */
package com.evrovex.pps.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.evrovex.library.common.utils.CollectionUtils;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.PastIncludeAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.PastIncludeEntity;
import com.evrovex.pps.utils.PopWindowUtils;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.widget.EmptyLayout;
import com.evrovex.pps.widget.MyStaggeredGridLayoutManager;
import com.evrovex.pps.widget.StaggeredItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

public class PastIncludeActivity extends SwipeBaseActivity implements View.OnClickListener {
    private View mBackGroundV;
    private ImageView mIvBack;
    private RelativeLayout mRootLayout;
    private TextView mTvTitle;
    private TextView mTvPost;
    private EmptyLayout mEmptyLayout;
    private Context mContext;
    /**
     * Sent as the "type" extra by both popup choices; nothing in this class changes it.
     */
    private int mType = 2;

    private XRecyclerView mRecyclerView;
    private PastIncludeAdapter mAdapter;
    /**
     * Shared with the adapter by reference and only cleared and refilled in place, never
     * reassigned, so the adapter always renders the current rows.
     */
    private List<PastIncludeEntity.DataBean> mData = new ArrayList<>();
    private PastIncludeEntity.DataBean mSelectBean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_template_post;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mContext = this;
        initView();
        loadData();
    }

    private void initView() {
        mRootLayout = findViewById(R.id.root_layout);
        mIvBack = findViewById(R.id.iv_title_bar_left);
        mTvTitle = findViewById(R.id.tv_title_bar_name);
        mTvPost = findViewById(R.id.tv_post);
        mRecyclerView = findViewById(R.id.rv_template);
        mEmptyLayout = findViewById(R.id.emptylayout);
        mBackGroundV = findViewById(R.id.bg);
        mTvPost.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mTvTitle.setText(getString(R.string.past_include));

        // Two spans, vertical; the decoration gets 13dp converted to pixels and the same value 2
        // as the span count, so change both together.
        mRecyclerView.setLayoutManager(new MyStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.addItemDecoration(new StaggeredItemDecoration(
                DensityUtil.dip2px(13), 2, false));

        mAdapter = new PastIncludeAdapter(this, mData);
        mRecyclerView.setAdapter(mAdapter);

        // Tapping the empty or error layout restarts from the first page.
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                loadData();
            }
        });

        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                PastIncludeActivity.this.page = 1;
                loadData();
            }

            @Override
            public void onLoadMore() {
                PastIncludeActivity.this.page++;
                loadData();
            }
        });
    }

    private void loadData() {
        // Both values are sent as strings: with page 3 and a count of 10 the request carries page
        // "3" and count "10".
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("count", "" + count);
        // The request runs on an IO thread and the result is delivered on the main thread, which
        // the callbacks need because they update views.
        RetrofitHelper.getCampaignApi()
                .getPastIncludeList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    // Only busCode "0" counts as success; any other code is handled the same way
                    // as a thrown error.
                    if ("0".equals(entity.busCode)) {
                        onLoadSuccess(entity.recomList);
                    } else {
                        onLoadFail();
                    }
                }, e -> onLoadFail());
    }

    private void onLoadSuccess(final List<PastIncludeEntity.DataBean> list) {
        // Both spinners are stopped, whichever gesture started the load.
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
        // A short page means there is nothing more to fetch: with count 10 and 7 rows returned,
        // load-more is switched off, while a full page of 10 keeps it on.
        if (list.size() < count) {
            mRecyclerView.setLoadingMoreEnabled(false);
        } else {
            mRecyclerView.setLoadingMoreEnabled(true);
        }

        if (CollectionUtils.isNotEmpty(list)) {
            mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);

            // Page 1 replaces the list, as on refresh or retry; later pages are appended.
            if (page == 1) {
                mData.clear();
            }
            mData.addAll(list);
            mAdapter.notifyDataSetChanged();
        } else {
            // An empty page after earlier pages leaves the shown rows as they are; the clickable
            // no-data state appears only when nothing has been loaded at all, and tapping it
            // reloads page 1.
            if (CollectionUtils.isEmpty(mData)) {
                mEmptyLayout.setErrorType(EmptyLayout.NODATA_ENABLE_CLICK);
                mEmptyLayout.setVisibility(View.VISIBLE, View.VISIBLE, View.GONE);
                mEmptyLayout.setNoDataContent("暂时还没有收录哦");
            }
        }

    }

    private void onLoadFail() {
        // Undoes the increment made by onLoadMore so the same page is requested next time: a
        // failed page 3 leaves page at 2, and the next load-more asks for 3 again. Page 1 is left
        // as it is.
        if (page > 1) {
            page--;
        }
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
        // The network-error state is set even when earlier rows are already on screen.
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_title_bar_left) {
            finish();
        } else if (id == R.id.tv_post) {
            // The popup opens only when Utils.isLoginAndIntent returns true.
            if (Utils.isLoginAndIntent(mContext)) {
                showPopupWindow();
            }
        }
    }

    /**
     * The popup is anchored to the root layout and also given mBackGroundV. The first option opens
     * ChooseSpecialActivity and the second StartCreationActivity, and both pass mType as "type".
     */
    private void showPopupWindow() {
        PopWindowUtils.showPopupWindow(this, findViewById(R.id.root_layout), mBackGroundV,
                new PopWindowUtils.Text1OnClickListener() {
                    @Override
                    public void onClick() {
                        Intent intent;
                        intent = new Intent(mContext, ChooseSpecialActivity.class);
                        intent.putExtra("type", mType);
                        startActivity(intent);
                    }
                }, new PopWindowUtils.Text2OnClickListener() {
                    @Override
                    public void onClick() {
                        Intent intent;
                        intent = new Intent(mContext, StartCreationActivity.class);
                        intent.putExtra("type", mType);
                        startActivity(intent);
                    }
                });
    }
}
