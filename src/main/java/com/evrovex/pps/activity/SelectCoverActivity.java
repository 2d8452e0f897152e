/*
 * Lets the user pick a cover template from a horizontally scrolling, paged list for the set passed
 * in as "special_id", and previews the current choice in a large drawee sized by its rate.
 * requestData fetches page mPageNum of mPageSize items. onLoadSuccess appends the page to
 * mListData, selects the first item once, and sets mIsNoMore when a page comes back short.
 * onLastItemVisible requests the next page, and onLoadFail rolls mPageNum back so the failed page
 * is asked for again. The right title button returns the current bean as "mould_bean" with result
 * code 1.
 */
package com.evrovex.pps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.fresco.FrescoUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.SelectCoverAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.SpecialDetailEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.VideoThumb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

public class SelectCoverActivity extends SwipeBaseActivity implements View.OnClickListener {
    private String mSpecialId;
    private RelativeLayout mCoverRL;
    private SimpleDraweeView mDraweeView;
    private RecyclerView mRecyclerView;
    private SelectCoverAdapter mAdapter;

    /**
     * Preview width: the screen width minus dip2px(100), set in initUI before any load; all
     * preview heights are derived from it.
     */
    private int mDraweeViewWidth;
    private int mPageNum = 1;
    private int mPageSize = 10;
    /**
     * True once a page returns fewer than mPageSize items or none at all; it stops further page
     * requests.
     */
    private boolean mIsNoMore;
    /**
     * Current selection: set by an item tap or by the first successful load, and returned by the
     * next button.
     */
    private SpecialDetailEntity.MouldListBean mCurrBean;

    private List<SpecialDetailEntity.MouldListBean> mListData = new ArrayList<SpecialDetailEntity.MouldListBean>();

    /**
     * Four placeholder colors; setPicData chooses one from the low two bits of the clock.
     */
    private int[] mPlaceHolders = new int[]{R.color.place_holder1, R.color.place_holder2, R.color.place_holder3, R.color.place_holder4};

    @Override
    public int getLayoutId() {
        return R.layout.pps_activity_select_cover;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        initUI();
        initRecyclerView();
        requestData();
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new SelectCoverAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        // A tap replaces the selection and redraws the preview with the new bean.
        mAdapter.setOnItemClickListener(bean -> {
            mCurrBean = bean;
            setPicData();
        });
    }

    private void setPicData() {
        try {
            if (mCoverRL.getVisibility() != View.VISIBLE) {
                mCoverRL.setVisibility(View.VISIBLE);
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDraweeView.getLayoutParams();
            // 根据不同的比例计算出图片的原始尺寸
            if ("1:1".equals(mCurrBean.rate)) {
                // With mDraweeViewWidth 780, the heights are 780 for 1:1, 1040 for 3:4, 585 for
                // 4:3 and 1386 for 9:16; integer division drops any remainder.
                params.height = mDraweeViewWidth;
                mDraweeView.setAspectRatio(1);
            } else if ("3:4".equals(mCurrBean.rate)) {
                params.height = mDraweeViewWidth * 4 / 3;
                // Fresco's aspect ratio is width over height, matching the height computed above.
                mDraweeView.setAspectRatio(0.75f);
            } else if ("4:3".equals(mCurrBean.rate)) {
                params.height = mDraweeViewWidth * 3 / 4;
                // Width over height for 4:3, matching the height computed above.
                mDraweeView.setAspectRatio(1.3333334f);
            } else if ("9:16".equals(mCurrBean.rate)) {
                params.height = mDraweeViewWidth * 16 / 9;
                // 9/16 = 0.5625, the width-over-height value for the tall 9:16 rate.
                mDraweeView.setAspectRatio(0.5625f);
            } else {
                // An unknown or missing rate falls back to a square preview.
                params.height = mDraweeViewWidth;
                mDraweeView.setAspectRatio(1);
            }
            // For an .mp4 source, the bean's img is replaced in place with the thumbnail from
            // VideoThumb.get when one is returned, so later previews of this bean use the image.
            if (!TextUtils.isEmpty(mCurrBean.img) && mCurrBean.img.endsWith(".mp4")) {
                String videoThumb = VideoThumb.get(mCurrBean.img);
                if (videoThumb != null) {
                    mCurrBean.img = videoThumb;
                }
            }
            // Masking the millisecond clock with 0x03 gives 0 to 3, always a valid index into the
            // four placeholders; for example, a clock ending in binary 10 picks the third color.
            int position = (int) (System.currentTimeMillis() & 0x03);
            int placeHolder = mPlaceHolders[position];
            // The image is loaded at half the preview width, with the default compress suffix
            // added to its URL.
            FrescoUtils.showImage(FrescoUtils.addCompressPara(mCurrBean.img,
                    Constants.IMAGE_SUFFIX_DEFAULT), mDraweeView, true, mDraweeViewWidth / 2, placeHolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestData() {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("setid", mSpecialId);
            map.put("page", "" + mPageNum);
            map.put("count", "" + mPageSize);
            // The subscription is kept in mSubList; a failure is printed and then handled by
            // onLoadFail.
            mSubList.add(RetrofitHelper.getSpecialApi().getSpecialDetailList(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(specialDetailEntity -> onLoadSuccess(specialDetailEntity),
                            throwable -> {
                                throwable.printStackTrace();
                                onLoadFail();
                            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onLoadSuccess(SpecialDetailEntity specialDetailEntity) {
        try {
            // 后台code码为0是成功
            if (TextUtils.equals("0", specialDetailEntity.busCode)) {
                // The first page replaces the list; later pages append to it.
                if (mPageNum == 1) {
                    mListData.clear();
                }
                if (!CommonUtils.isEmptyCollection(specialDetailEntity.mouldList)) {
                    mListData.addAll(specialDetailEntity.mouldList);
                    // For example, with mPageSize 10, a page of 7 items marks the end and a page
                    // of 10 allows another request.
                    if (specialDetailEntity.mouldList.size() < mPageSize) {
                        mIsNoMore = true;
                    } else {
                        mIsNoMore = false;
                    }
                    // The first item is selected only while nothing is chosen yet, so loading
                    // later pages never overrides the user's choice.
                    if (mCurrBean == null) {
                        mCurrBean = mListData.get(0);
                        setPicData();
                        mAdapter.setSelectItem(0);
                    }
                } else {
                    mIsNoMore = true;
                }
                mAdapter.setDataList(mListData);
            } else {
                // A non-"0" busCode counts as a failure, the same as a network error.
                onLoadFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onLoadFail() {
        // Page 1 is never decremented; a later page is rolled back so that the next
        // onLastItemVisible asks for the same page again.
        if (mPageNum > 1) {
            mPageNum--;
        }
    }

    private void initUI() {
        mDraweeViewWidth = CommonUtils.getScreenWidth(this) - DensityUtil.dip2px(100);
        mSpecialId = getIntent().getStringExtra("special_id");
        setStatusBarHeight(findViewById(R.id.status_bar));
        findViewById(R.id.iv_title_bar_left).setVisibility(View.GONE);
        findViewById(R.id.tv_title_bar_left).setOnClickListener(this);
        findViewById(R.id.tv_title_bar_left).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_title_bar_name)).setText(getString(R.string.select_cover));
        TextView tvNext = (TextView) findViewById(R.id.tv_title_bar_right);
        tvNext.setVisibility(View.VISIBLE);
        tvNext.setOnClickListener(this);
        mCoverRL = (RelativeLayout) findViewById(R.id.rl_cover);
        mDraweeView = (SimpleDraweeView) findViewById(R.id.draweeView);
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
    }

    public void onLastItemVisible() {
        // Once the end is known the adapter is told and no request is made; otherwise the page
        // number is increased before the request.
        if (mIsNoMore) {
            mAdapter.setIsNoMore(mIsNoMore);
            return;
        }
        mPageNum++;
        requestData();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_title_bar_left) {
            finish();
        } else if (id == R.id.tv_title_bar_right) {
            // 选择海报后 把选择结果返回
            Intent intent = new Intent();
            intent.putExtra("mould_bean", mCurrBean);
            // Result code 1 carries the selected bean under "mould_bean"; the left button finishes
            // without setting a result.
            this.setResult(1, intent);
            finish();
        }
    }
}
