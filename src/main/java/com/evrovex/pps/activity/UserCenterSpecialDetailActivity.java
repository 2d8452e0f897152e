/*
 * Shows one album: its cover, blurred header background, name and like count, then a two-column
 * grid of its templates loaded page by page from the network. init runs the steps in a fixed
 * order: initUI reads the album bean from the launching intent and binds views, setData fills the
 * header from that bean, initRecyclerView wires pull-to-refresh and load-more, and requestData
 * fetches the first page. mPageNum is shared state: refresh resets it, load-more advances it, and
 * a failed load moves it back. mListData accumulates pages and is handed to the adapter, and
 * tapping a tile opens a template-selection dialog for that entry.
 */
package com.evrovex.pps.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.material.appbar.AppBarLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.NumberUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.SpecialDetailAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.SpecialDetailEntity;
import com.evrovex.pps.network.entity.SpecialEntity;
import com.evrovex.pps.widget.SpacesItemRightBottom;
import com.evrovex.pps.widget.UserCenterSelectTemplateDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

public class UserCenterSpecialDetailActivity extends SwipeBaseActivity implements View.OnClickListener {
    private ImageView mBackIV;
    private ImageView mSpecialImgIV;
    private TextView mSpecialNameTV;
    private TextView mSpecialPraiseTV;
    private TextView mTitleName;
    private ImageView mTopBgIV;
    private XRecyclerView mRecyclerView;
    private SpecialDetailAdapter mAdapter;
    private SpecialEntity.SetListBean mSpecialBean;//专辑bean
    private SpecialDetailEntity.MouldListBean mSelectBean;
    private int mPageNum = 1;
    private int mPageSize = 10;

    private List<SpecialDetailEntity.MouldListBean> mListData = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_center_special_detail;
    }

    /**
     * The order matters: initUI must set mSpecialBean and the views before setData and requestData
     * read them.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        initUI();
        setData();
        initRecyclerView();
        requestData();
    }


    /**
     * Does nothing when no album bean came with the intent; any exception from image loading or
     * formatting is only logged, so the header stays blank.
     */
    private void setData() {
        try {
            if (mSpecialBean != null) {
                ImageUtils.showSquare(this, mSpecialBean.coverimg, mSpecialImgIV);
                ImageUtils.showBlur(this, mSpecialBean.coverimg, mTopBgIV);
                mSpecialNameTV.setText(mSpecialBean.setname);
                // The like count goes through NumberUtils.formatWan with the R.string.wan
                // resource, and a fixed like-count label is appended.
                mSpecialPraiseTV.setText(NumberUtils.formatWan(mSpecialBean.praisenum, getString(R.string.wan)) + "个喜欢");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initRecyclerView() {
        // Two columns, with an 18dp gap turned into pixels and applied by SpacesItemRightBottom.
        final GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(mLayoutManager);
        final int space = DensityUtil.dip2px(18f);
        mRecyclerView.addItemDecoration(new SpacesItemRightBottom(space));
        mAdapter = new SpecialDetailAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                mPageNum = 1;
                requestData();
            }

            @Override
            public void onLoadMore() {
                mPageNum++;
                requestData();
            }
        });
        // The adapter's position is used to index mListData, so the adapter must show items in the
        // same order as this list; an out-of-range position is caught and only logged.
        mAdapter.setOnItemClickListener((position) -> {
            try {
                //点击了专辑某一项
                mSelectBean = mListData.get(position);
                //显示模板选择dialog
                UserCenterSelectTemplateDialog dialog = new UserCenterSelectTemplateDialog(UserCenterSpecialDetailActivity.this, mSelectBean);
                dialog.setOnPraiseListener(isPraise -> {
                    // The tile shows no heart or count; the dialog has changed mSelectBean, the
                    // list's own item.
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Without an album bean there is no setid to send, so nothing is requested. The page and size
     * are sent as strings.
     */
    private void requestData() {
        try {
            if (mSpecialBean == null) return;
            Map<String, String> params = new HashMap<>();
            params.put("setid", mSpecialBean.setid);
            params.put("page", "" + mPageNum);
            params.put("count", "" + mPageSize);
            mSubList.add(RetrofitHelper.getSpecialApi().getSpecialDetailList(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(entity -> {
                        // Both indicators are stopped on success and on error because the same
                        // request serves refresh and load-more, and either one may be spinning.
                        mRecyclerView.refreshComplete();
                        mRecyclerView.loadMoreComplete();
                        onLoadSuccess(entity);
                    }, e -> {
                        mRecyclerView.refreshComplete();
                        mRecyclerView.loadMoreComplete();
                        e.printStackTrace();
                        CustomToask.showNoNetworkToast();
                        onLoadFail();
                    }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only busCode "0" counts as success. Page 1 replaces the list and later pages append to it. A
     * successful but empty page leaves the list and the page number as they are.
     */
    private void onLoadSuccess(SpecialDetailEntity entity) {
        if (TextUtils.equals("0", entity.busCode)) {
            if (!CommonUtils.isEmptyCollection(entity.mouldList)) {
                if (mPageNum == 1) {
                    mListData.clear();
                }
                mListData.addAll(entity.mouldList);
                mAdapter.setDataList(mListData);
            }
        } else {
            onLoadFail();
            CustomToask.showToast(entity.busMsg);
        }
    }

    /**
     * Reverts the increment done in onLoadMore so the next load-more asks for the same page again.
     * For example, if loading page 3 fails, mPageNum goes back to 2 and the next scroll requests 3
     * again. Page 1 is never decremented.
     */
    private void onLoadFail() {
        if (mPageNum > 1) {
            mPageNum--;
        }
    }

    private void initUI() {
        try {
            mSpecialBean = (SpecialEntity.SetListBean) getIntent().getSerializableExtra("special_bean");
            mBackIV = findViewById(R.id.iv_title_bar_left);
            mTopBgIV = findViewById(R.id.iv_bg);
            mTitleName = findViewById(R.id.mTitleName);
            mSpecialImgIV = findViewById(R.id.iv_special_img);
            mSpecialNameTV = findViewById(R.id.tv_special_name);
            mSpecialPraiseTV = findViewById(R.id.tv_special_praise);
            mRecyclerView = findViewById(R.id.mRecyclerView);
            mBackIV.setOnClickListener(this);
            AppBarLayout mAppBarLayout = findViewById(R.id.smooth_app_bar_layout);
            mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // verticalOffset is zero when the bar is fully expanded and grows more
                    // negative as it collapses, so its absolute value reaching
                    // getTotalScrollRange() means fully collapsed.
                    if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                        //完全收起的状态
                        mTitleName.setTypeface(Typeface.DEFAULT_BOLD);
                        mBackIV.setImageResource(R.mipmap.arrow_left_bloack_bold);
                    } else {
                        //未完全收起的状态
                        mTitleName.setTypeface(Typeface.DEFAULT);
                        mBackIV.setImageResource(R.mipmap.back_round);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_title_bar_left) {
            finish();
        }
    }
}
