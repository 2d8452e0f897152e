/*
 * Shows a theme's detail page. It has a header with background, round theme image, title and
 * follow button, plus a pager of two ThemeDetailFragment tabs (handpicked first, then square), and
 * each fragment gets an order type and the theme id. init finds the views and builds the pager
 * before requesting the detail; a successful reply fills the header and the follow state. Tapping
 * follow sends a care request and flips the state only when the server returns "0"; unfollowing
 * asks for confirmation first. Tab TextViews are collected as tabs are created so the selected one
 * can be bolded, and collapsing the app bar swaps the back buttons and shows the toolbar title.
 */
package com.evrovex.pps.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.common.widget.dialog.DialogHint;
import com.evrovex.pps.R;
import com.evrovex.pps.fragment.ThemeDetailFragment;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.ThemeDetailNewEntity;
import com.evrovex.pps.utils.rx.ThemeCareEvent;
import com.evrovex.pps.widget.ImageColorBar;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

/**
 * 专题详情页
 */
public class ThemeDetailActivity extends SwipeBaseActivity implements View.OnClickListener {

    /**
     * Order types passed to each fragment under "ordertype".
     */
    private static final int SQUARE = 0;
    private static final int HANDPICKED = 1;

    private Context mContext;
    /**
     * Defines the tabs; its size is the pager's page count and each entry's key becomes the
     * fragment's order type.
     */
    private List<TabBean> mTabList = new ArrayList<>();
    /**
     * Filled by getViewForTab; setTabTextStyle bolds the entry whose index equals the selected
     * page.
     */
    private List<TextView> mTabTextList = new ArrayList<>();
    private String mThemeId;
    /**
     * Follow state from the server; it decides the status sent by requestCare and whether
     * unfollowing needs confirmation.
     */
    private boolean mIsCare;

    private RelativeLayout mRootLayout;
    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private Toolbar mToolbar;
    private ImageView mIvBg;
    private ImageView mThemeImg;
    private TextView mTvTitle;
    private ImageView mDetailBack;
    private TextView mTvAttention;
    private ScrollIndicatorView mScrollIndicatorView;
    private ViewPager mViewPager;
    private TextView mTvPublish;
    private TextView mTvToolbarTitle;
    private ImageView mIvBoldBack;

    private IndicatorViewPager mIndicatorViewPager;
    private ThemeFragmentAdapter mThemeFragmentAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_theme_detail;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mContext = this;
        initView();
        getData();
    }

    private void initView() {
        // Read before anything else so getData and the fragments created by the adapter receive
        // it.
        mThemeId = getIntent().getStringExtra("themeid");

        mRootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        mIvBg = (ImageView) findViewById(R.id.iv_bg);
        mThemeImg = (ImageView) findViewById(R.id.iv_theme_img);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mDetailBack = (ImageView) findViewById(R.id.detail_back);
        mTvAttention = (TextView) findViewById(R.id.tv_attention);
        mTvPublish = (TextView) findViewById(R.id.tv_publish);
        mScrollIndicatorView = (ScrollIndicatorView) findViewById(R.id.scroll_indicator_view);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mTvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar);
        mIvBoldBack = (ImageView) findViewById(R.id.iv_bold_back);

        mDetailBack.setOnClickListener(this);
        mIvBoldBack.setOnClickListener(this);
        mTvPublish.setOnClickListener(this);
        mTvAttention.setOnClickListener(this);

        // Insertion order is tab order, so handpicked is position 0, the tab getViewForTab bolds
        // at first.
        mTabList.add(new TabBean(HANDPICKED, getString(R.string.handpicked)));
        mTabList.add(new TabBean(SQUARE, getString(R.string.square)));

        // Indicator bar in the theme colour, 3 dp tall and 35 dp wide, drawn with the round pink
        // gradient drawable.
        ColorBar colorBar = new ImageColorBar(
                this,
                getResources().getColor(R.color.app_theme),
                DensityUtil.dip2px(this, 3.0F),
                R.drawable.round_3_pink_gradient_bg);

        colorBar.setWidth(DensityUtil.dip2px(this, 35.0F));
        mScrollIndicatorView.setScrollBar(colorBar);

        mIndicatorViewPager = new IndicatorViewPager(mScrollIndicatorView, mViewPager);
        // The adapter's getCount reads mTabList, so the tabs must be added before the adapter is
        // set.
        mThemeFragmentAdapter = new ThemeFragmentAdapter(getSupportFragmentManager());
        mIndicatorViewPager.setAdapter(mThemeFragmentAdapter);
        mIndicatorViewPager.setOnIndicatorPageChangeListener((previousPosition, currentPosition)
                -> setTabTextStyle(currentPosition));

        // show the compact back button and toolbar title once the app bar is fully collapsed
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is zero when expanded and grows negative while collapsing; e.g.
                // with a 300 px scroll range, -300 shows the compact back button and title, while
                // -150 keeps the large back button.
                if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
                    mDetailBack.setVisibility(View.GONE);
                    mIvBoldBack.setVisibility(View.VISIBLE);
                    mTvToolbarTitle.setVisibility(View.VISIBLE);
                } else {
                    mDetailBack.setVisibility(View.VISIBLE);
                    mIvBoldBack.setVisibility(View.GONE);
                    mTvToolbarTitle.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Bolds the tab text at pos and sets all others to normal; exceptions are caught and printed.
     */
    private void setTabTextStyle(int pos) {
        try {
            TextView tabTextView;
            for (int i = 0; i < mTabTextList.size(); i++) {
                tabTextView = mTabTextList.get(i);
                if (pos == i) {
                    tabTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    tabTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the detail on an io thread and handles it on the main thread; only busCode "0"
     * reaches onLoadSuccess, and errors are printed.
     */
    private void getData() {
        Log.d("themeid", "" + mThemeId);
        RetrofitHelper.getCampaignApi().getThemeDetail(mThemeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    if ("0".equals(entity.busCode)) {
                        onLoadSuccess(entity);
                    }
                }, e -> e.printStackTrace());
    }

    /**
     * The same title goes to both the toolbar title and the header. The background is loaded as a
     * horizontal image, the theme image as a circle.
     */
    private void onLoadSuccess(ThemeDetailNewEntity entity) {
        String title = entity.detail.title;
        String img = entity.detail.img;
        String bgimg = entity.detail.bgimg;
        mIsCare = entity.detail.iscare;
        mTvToolbarTitle.setText(title);
        mTvTitle.setText(title);
        // The follow label is chosen from the server's iscare flag.
        mTvAttention.setText(getString(mIsCare ? R.string.cared : R.string.care));
        ImageUtils.showHorizontal(this, bgimg, mIvBg);
        ImageUtils.showCircle(mContext, img, mThemeImg);
    }

    /**
     * Same request as the theme list's follow button; the label changes only once the server has
     * agreed.
     */
    private void requestCare() {
        Map<String, String> map = new HashMap<>();
        map.put("relacode", mThemeId);
        map.put("type", "theme");
        // Status sends the state before the toggle, e.g. not following sends "0"; on success
        // mIsCare becomes true, the label shows cared and the care_success toast appears.
        map.put("status", mIsCare ? "1" : "0");
        RetrofitHelper.getCareApi().care(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    if (TextUtils.equals("0", entity.busCode)) {
                        mIsCare = !mIsCare;
                        mTvAttention.setText(getString(mIsCare ? R.string.cared : R.string.care));
                        // A ThemeCareEvent is posted on RxBus after every successful change.
                        RxBus.getInstance().post(new ThemeCareEvent());
                        CustomToask.showToast(mIsCare ? R.string.care_success : R.string.cancel_care);
                    } else {
                        // On any other code the state and label are unchanged and the server's
                        // message is shown.
                        CustomToask.showToast(entity.busMsg);
                    }
                }, Throwable::printStackTrace);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both back views close the page; only one of them is visible at a time, depending on the
        // app bar offset.
        if (id == R.id.detail_back) {
            finish();
        } else if (id == R.id.iv_bold_back) {
            finish();
        } else if (id == R.id.tv_attention) {
            // Unfollowing asks for confirmation first, as in the theme list.
            if (mIsCare) {
                new DialogHint(this, "是否取消关注?", null, this::requestCare);
            } else {
                requestCare();
            }
        } else if (id == R.id.tv_publish) {
            // Passes the theme id and the title as it currently appears in the header.
            Intent intent = new Intent(mContext, PublishThemeActivity.class);
            intent.putExtra("theme_id", mThemeId);
            intent.putExtra("theme_name", mTvTitle.getText().toString());
            startActivity(intent);
        }
    }

    /**
     * Pairs a tab's order type with its label.
     */
    private class TabBean {

        int key;
        String value;

        TabBean(int key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Supplies one tab view and one fragment per mTabList entry.
     */
    private class ThemeFragmentAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public ThemeFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mTabList.size();
        }

        @Override
        public View getViewForTab(int i, View view, ViewGroup viewGroup) {
            // Inflates a new tab only when no view is passed in. Every call appends its TextView
            // to mTabTextList and bolds position 0.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.tab_action, viewGroup, false);
            }
            TextView textView = (TextView) view.findViewById(R.id.tab_name);
            textView.setText(mTabList.get(i).value);
            mTabTextList.add(textView);
            if (i == 0) {
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            return view;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // getArguments() is written to directly, so this depends on newInstance() having
            // attached a Bundle.
            ThemeDetailFragment detailFragment = ThemeDetailFragment.newInstance();
            detailFragment.getArguments().putInt("ordertype", mTabList.get(position).key);
            detailFragment.getArguments().putString("themeid", mThemeId);
            return detailFragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged
            // and rebuild it.
            return PagerAdapter.POSITION_NONE;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the collected tab TextViews along with the activity.
        mTabTextList.clear();
    }
}
