/*
 * Shows the detail screen of one campaign. It reads the campaign id and an ended flag from the
 * launching Intent, builds the collapsing header and a two-tab indicator pager, then requests the
 * campaign detail through RetrofitHelper on an io thread and fills the header on the main thread.
 * The adapter collects the tab TextViews in mTabTextList so that the page-change listener can bold
 * the selected tab. The AppBarLayout offset listener swaps between the plain and bold back and
 * share icons and the toolbar title as the header collapses. The share fields are written only by
 * onLoadSuccess and are then read by that listener and by share().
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.fragment.CampaignDetailFragment;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.CampaignDetailEntity;
import com.evrovex.pps.utils.PopWindowUtils;
import com.evrovex.pps.utils.Utils;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

/**
 * 1.此activity需要滑动返回，所以继承的是SwipeBaseActivity
 * 2.指示器和viewpager的搭配属于常规套路；
 * 3.初始化tabbean数据，传给adapter的getViewForTab和getFragmentForPage方法；
 * 4.为indicator和viewpager设置适配器CampaignFragmentAdapter,继承自IndicatorFragmentPagerAdapter
 * 5.为了实现加入活动模块上下滑动效果，此处需要给appbarlayout设置OnOffsetChangedListener；
 * 6.特别注意在getViewForTab方法中将textview存入集合和根据模块指针位置设置textview文字样式是实现滑动及指示器样式切换精髓所在；
 * 7.对于是否显示分享、返回按钮，特殊处理，与appbarlayout设置的滑动监听有关，见具体代码；
 * 8.对于是否显示加入pps模块，需要根据网络状态及活动是否结束设置coordinatorlayout的margin值
 */
public class CampaignDetailActivity extends SwipeBaseActivity implements View.OnClickListener {

    private RelativeLayout mRootLayout;
    private CoordinatorLayout mCoordinatorLayout;
    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private ImageView mIvBg;
    private TextView mTvTitle;
    private TextView mTvSub;
    private TextView mTvJoinCount;
    private TextView mTvReadCount;
    private Toolbar mToolbar;
    private ImageView mDetailBack;
    private TextView mTvDesc;
    private TextView mTvUp;
    private View mBackGroundV;
    private ImageView mBgTransparent;
    private ImageView mIvLeftArrow;
    private ImageView mIvRightArrow;
    private ScrollIndicatorView mScrollIndicatorView;
    private ViewPager mViewPager;
    private TextView mTvJoin;
    private TextView mTvToolbarTitle;
    private CampaignFragmentAdapter mCampaignFragmentAdapter;
    private IndicatorViewPager mIndicatorViewPager;
    private Context mContext;
    private ImageView mIvShare;
    private ImageView mIvBoldShare;
    private ImageView mIvBoldBack;

    /**
     * Tab key and label pairs; the list index is the page position, the key goes to the page
     * fragment as "order", and the value is the tab text.
     */
    private List<TabBean> mTabList = new ArrayList<TabBean>();
    /**
     * getViewForTab appends one entry on every call, and setTabTextStyle treats entry i as the tab
     * at position i.
     */
    private List<TextView> mTabTextList = new ArrayList<TextView>();
    /**
     * Read from the "time" extra, defaulting to false; onLoadSuccess uses it to decide whether the
     * join bar is removed.
     */
    private boolean mIsFinish; //标志着活动是否已经结束
    private String mCampid;
    private String mDesc;
    /**
     * These are filled from campdetail in onLoadSuccess; while mShareImage is null or empty, no
     * code path makes either share icon visible.
     */
    String mShareImage;
    String mShareTitle;
    String mShareContent;

    /**
     * Platforms offered in the share panel, in display order.
     */
    private SHARE_MEDIA[] shareList = {
            SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.SINA,
            SHARE_MEDIA.QZONE,
            SHARE_MEDIA.QQ};

    @Override
    public int getLayoutId() {
        return R.layout.activity_campaign_detail;
    }

    /**
     * initView must run before getData, because onLoadSuccess writes into the views found there
     * and reads mIsFinish, which is set there.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        mContext = this;
        initView();
        getData();
    }

    private void initView() {
        // A missing "campid" extra leaves mCampid null, and it is passed on unchanged to the
        // request map and the page fragments.
        mCampid = getIntent().getStringExtra("campid");
        mIsFinish = getIntent().getBooleanExtra("time", false);

        mRootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout); //垂直方向滑动的控制器
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout); //可折叠的toolbarLayout
        mIvBg = (ImageView) findViewById(R.id.iv_bg);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvSub = (TextView) findViewById(R.id.tv_sub);
        mTvJoinCount = (TextView) findViewById(R.id.join_count);
        mTvReadCount = (TextView) findViewById(R.id.read_count);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mDetailBack = (ImageView) findViewById(R.id.detail_back);
        mTvDesc = (TextView) findViewById(R.id.tv_desc);
        mTvUp = (TextView) findViewById(R.id.tv_up);
        mIvLeftArrow = (ImageView) findViewById(R.id.left_arrow);
        mIvRightArrow = (ImageView) findViewById(R.id.right_arrow);
        mTvJoin = (TextView) findViewById(R.id.tv_join);
        mBackGroundV = findViewById(R.id.bg);
        mBgTransparent = (ImageView) findViewById(R.id.bg_transparent);
        mScrollIndicatorView = (ScrollIndicatorView) findViewById(R.id.scroll_indicator_view);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mTvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar);
        mIvBoldBack = (ImageView) findViewById(R.id.iv_bold_back);
        mIvShare = (ImageView) findViewById(R.id.detail_share);
        mIvBoldShare = (ImageView) findViewById(R.id.iv_bold_share);

        mDetailBack.setOnClickListener(this);
        mIvBoldBack.setOnClickListener(this);
        mIvShare.setOnClickListener(this);
        mIvBoldShare.setOnClickListener(this);
        mTvUp.setOnClickListener(this);
        mTvJoin.setOnClickListener(this);

        // Adding "new" first and "hot" second makes them pages 0 and 1.
        mTabList.add(new TabBean("new", getString(R.string.new_zh)));
        mTabList.add(new TabBean("hot", getString(R.string.hot_zh)));

        //为IndicatorViewPager对象添加ViewPager的CampaignFragmentAdapter对象
        mIndicatorViewPager = new IndicatorViewPager(mScrollIndicatorView, mViewPager);
        mCampaignFragmentAdapter = new CampaignFragmentAdapter(getSupportFragmentManager());
        mIndicatorViewPager.setAdapter(mCampaignFragmentAdapter);

        // With two tabs, leaving page 1 shows only the left arrow, and any other previous item,
        // such as 0 moving to 1, shows only the right arrow.
        mIndicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                setTabTextStyle(currentItem);
                if (preItem == 1) {
                    mIvLeftArrow.setVisibility(View.VISIBLE);
                    mIvRightArrow.setVisibility(View.INVISIBLE);
                } else {
                    mIvRightArrow.setVisibility(View.VISIBLE);
                    mIvLeftArrow.setVisibility(View.INVISIBLE);
                }
            }
        });

        //为AppbarLayout设置OffsetChangedListener，控制toolbar文字和图片的显示；verticalOffset为折叠程度
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The header counts as fully collapsed only when the absolute offset equals the
                // total scroll range; with a range of 400, an offset of -400 takes the collapsed
                // branch and -399 takes the expanded one.
                if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
                    mDetailBack.setVisibility(View.GONE);
                    mIvBoldBack.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(mShareImage)) { //分享按钮是否显示取决于图片是否为空
                        mIvBoldShare.setVisibility(View.VISIBLE);
                    }
                    mIvShare.setVisibility(View.GONE);
                    mTvToolbarTitle.setVisibility(View.VISIBLE);
                } else {
                    mDetailBack.setVisibility(View.VISIBLE);
                    mIvBoldBack.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(mShareImage)) {
                        mIvShare.setVisibility(View.VISIBLE);
                    }
                    mIvBoldShare.setVisibility(View.GONE);
                    mTvToolbarTitle.setVisibility(View.GONE);
                }
            }
        });

        //根据是否有网设置coordinatorlayout的margin值
        if (!Utils.isNetworkAvailable(mContext)) {
            ViewGroup.LayoutParams layoutParams = mCoordinatorLayout.getLayoutParams();
            ViewGroup.MarginLayoutParams marginLayoutParams;
            // Reuses the current params when they already carry margins; otherwise it wraps them
            // in new MarginLayoutParams so that setMargins has something to write to.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            } else {
                marginLayoutParams = new ViewGroup.MarginLayoutParams(layoutParams);
            }
            marginLayoutParams.setMargins(0, 0, 0, 0);
            mCoordinatorLayout.setLayoutParams(marginLayoutParams);
            mTvJoin.setVisibility(View.GONE);
        }
    }

    /**
     * 根据当前指针位置设置tablayout文字样式
     *
     * @param currentItem
     */
    private void setTabTextStyle(int currentItem) {
        try{
            // The entry whose index equals currentItem gets bold and every other entry gets
            // normal; any exception is printed and swallowed instead of reaching the pager
            // callback.
            for (int i = 0; i < mTabTextList.size(); i++) {
                TextView tabView = mTabTextList.get(i);
                if (currentItem == i) {
                    tabView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    tabView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void getData() {
        // A null id is logged as the text "null" because of the string concatenation.
        Log.d("mCapid", mCampid + "");
        Map<String, String> maps = new HashMap<>();
        maps.put("campid", mCampid);
        // The request runs on the io scheduler and the result is delivered on the main thread, so
        // onLoadSuccess can touch views directly.
        RetrofitHelper.getCampaignApi().getCampaignDetail(maps)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                            // Only a busCode of "0" fills the screen; any other code leaves the
                            // header as laid out, and errors are only printed.
                            if ("0".equals(entity.busCode)) {
                                onLoadSuccess(entity);
                            }
                        }
                        , e -> {
                            e.printStackTrace();
                        });
    }

    private void onLoadSuccess(CampaignDetailEntity entity) {
        // The title is used for the toolbar, the header and the share title alike.
        mShareTitle = entity.campdetail.title;
        String sub = entity.campdetail.sub;
        mShareContent = entity.campdetail.intro;
        mShareImage = entity.campdetail.img;

        int joinnum = entity.campdetail.joinnum;
        int clicknum = entity.campdetail.clicknum;
        mTvToolbarTitle.setText(mShareTitle);
        mTvTitle.setText(mShareTitle);
        mTvSub.setText(sub);
        // Turns each two-character backslash-n sequence into a real line break, so a value of a\nb
        // as sent by the server shows as two lines.
        mDesc = mShareContent.replace("\\n", "\n");
        mTvDesc.setText(mDesc);

        ImageUtils.showHorizontal(this,mShareImage, mIvBg);
        // The join and read string resources are used as format patterns for the integer counts.
        mTvJoinCount.setText(String.format(getString(R.string.join), joinnum));
        mTvReadCount.setText(String.format(getString(R.string.read), clicknum));

        // The else branch shows the join bar explicitly, so an unfinished campaign shows it again
        // even when the offline check in initView hid it.
        if (mIsFinish) { //已结束去掉底部加入模块，边距设为0
            ViewGroup.LayoutParams layoutParams = mCoordinatorLayout.getLayoutParams();
            ViewGroup.MarginLayoutParams marginLayoutParams;
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            } else {
                marginLayoutParams = new ViewGroup.MarginLayoutParams(layoutParams);
            }

            marginLayoutParams.setMargins(0, 0, 0, 0);
            mCoordinatorLayout.setLayoutParams(marginLayoutParams);
            mTvJoin.setVisibility(View.GONE);
        } else {
            mTvJoin.setVisibility(View.VISIBLE);
        }

        // This is the same non-empty image rule the offset listener applies before showing a share
        // icon.
        if (!TextUtils.isEmpty(mShareImage)) {
            mIvShare.setVisibility(View.VISIBLE);
        }

        // The tv_up click also calls handleText, so the same method both lays out the description
        // here and toggles it later.
        handleText();
    }

    /**
     * 1.当文字小于三行且不超过72个字符时隐藏上拉按钮；
     * 2.正好三行时展开，最多展开到第10行，并显示收起按钮；
     * 3.超过三行时收起，只显示3行；
     */
    private void handleText() {
        // The line count is read fresh on each call, and every branch rewrites the text through
        // the text_space2 format. Repeated calls toggle the text: a five-line description is
        // clamped to 3 lines, the next call sees 3 lines and lets it grow to 10, and the call
        // after that sees more than 3 lines and clamps it again.
        if (mTvDesc.getLineCount() == 3) {
            //只够展开的不够收起的
            mTvDesc.setMaxLines(10);
            mTvDesc.setText(String.format(getString(R.string.text_space2), mDesc));
            mTvUp.setVisibility(View.VISIBLE);
            mBgTransparent.setVisibility(View.VISIBLE);
            mTvUp.setText(getString(R.string.close_up));
            mTvUp.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.arrow_down), null);
        } else if (mTvDesc.getLineCount() > 3) {
            //展开收起都够
            mTvDesc.setMaxLines(3);
            mTvDesc.setText(String.format(getString(R.string.text_space2), mDesc));
            mTvUp.setVisibility(View.VISIBLE);
            mBgTransparent.setVisibility(View.VISIBLE);
            mTvUp.setText(getString(R.string.open_more));
            mTvUp.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.arrow_down), null);
        } else if (mTvDesc.getLineCount() < 3) {
            //一个都不够的，把按钮去掉
            if (mTvDesc.length() <= 72) {
                mTvUp.setVisibility(View.GONE);
                mBgTransparent.setVisibility(View.GONE);
            } else {
                mTvUp.setVisibility(View.VISIBLE);
                mBgTransparent.setVisibility(View.VISIBLE);
            }
            mTvDesc.setText(String.format(getString(R.string.text_space2), mDesc));
        }
    }

    private void showPopupWindow() {
        // Anchors the popup on root_layout with mBackGroundV. The first choice opens
        // ChooseSpecialActivity and the second opens StartCreationActivity, both with type 1 and
        // the campaign id.
        PopWindowUtils.showPopupWindow(this, findViewById(R.id.root_layout), mBackGroundV, new PopWindowUtils.Text1OnClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(mContext, ChooseSpecialActivity.class);
                intent.putExtra("type",1);
                intent.putExtra("campid",mCampid);
                startActivity(intent);
            }
        }, new PopWindowUtils.Text2OnClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(mContext, StartCreationActivity.class);
                intent.putExtra("type",1);
                intent.putExtra("campid",mCampid);
                startActivity(intent);
            }
        });
    }

    /**
     * Records the analytics event "pps_campaign_share" with the title as its label. It then builds
     * a web share item from the title, the description and a thumbnail taken from mShareImage, and
     * opens a panel listing shareList.
     */
    private void share() {
        String image = mShareImage;
        UMImage thumb = new UMImage(this, image);
        // onLoadSuccess converted only mDesc, so the escaped line breaks in the share text are
        // turned into real breaks here; repeating this on a later share changes nothing.
        mShareContent = mShareContent.replace("\\n", "\n");
        String title = mShareTitle;
        // The link is a fixed prefix with the campaign id appended as the whole query string.
        String url = "http://share.example?" + mCampid;

        MobclickAgent.onEvent(this, "pps_campaign_share", mShareTitle);
        UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        web.setThumb(thumb);  //缩略图
        web.setDescription(mShareContent);//描述

        new ShareAction(this)
                .setDisplayList(shareList)
                .withMedia(web)
                .setListenerList(new UMShareListener() {
                    // Success, error and cancel each show their own toast through CustomToask,
                    // while onStart does nothing.
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        CustomToask.showToast(getString(R.string.share_success));
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        CustomToask.showToast(getString(R.string.share_fail));
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        CustomToask.showToast(getString(R.string.share_cancel));
                    }

                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }
                })
                .open();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The plain back icon shows while the header is expanded and the bold one while it is
        // collapsed, so both must finish the activity; the two share icons below follow the same
        // pattern.
        if (i == R.id.detail_back || i == R.id.iv_bold_back) {
            finish();
        } else if (i == R.id.tv_up) {
            handleText();
        } else if (i == R.id.tv_join) {
            // The popup opens only when Utils.isLoginAndIntent returns true.
            if (Utils.isLoginAndIntent(mContext)) {
                showPopupWindow();
            }
        } else if (i == R.id.detail_share || i == R.id.iv_bold_share) {
            share();
        }
    }

    /**
     * Exposes one tab view and one fragment per mTabList entry, matched by position.
     */
    private class CampaignFragmentAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public CampaignFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mTabList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // A recycled tab view is reused, and tab_action is inflated only when none is passed
            // in.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext)
                        .inflate(R.layout.tab_action, container, false);
            }
            TextView textView = ((TextView) convertView.findViewById(R.id.tab_name));
            textView.setText(mTabList.get(position).value);
            /*这里需要做初始化定位文字的样式,后续点击切换在跟onIndicatorPageChange 配合做其余的文字样式*/
            if (position == 0) {
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            mTabTextList.add(textView);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Writes the tab key as "order" and the campaign id into the Bundle that newInstance
            // attached to the fragment.
            CampaignDetailFragment f = CampaignDetailFragment.newInstance();
            f.getArguments().putString("order", mTabList.get(position).key);
            f.getArguments().putString("campid", mCampid);
            return f;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes ViewPager treat every page as changed whenever
            // notifyDataSetChanged runs, so the pages are rebuilt.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * 实体类，key参与接口请求，value用于页面显示
     */
    private class TabBean {

        /**
         * key is the query value sent as "order" and value is the label shown on the tab.
         */
        TabBean(String key, String value) {
            this.key = key;
            this.value = value;
        }

        String key;
        String value;
    }
}
