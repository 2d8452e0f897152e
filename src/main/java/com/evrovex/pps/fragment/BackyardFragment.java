/*
 * Builds a home screen from three parts: a banner child fragment at the top, five fixed tiles
 * filled from a module-list request, and a tab strip bound to a pager whose tabs come from a
 * hot-theme request. init finds the views and creates the adapter, sets up the toolbar and banner,
 * starts both requests, and then listens for network-change events. Tab data goes from getData to
 * onLoadSuccess, which caches the JSON under HOME_TAB_CACHE, or to onLoadFail, which falls back to
 * that cache; either path fills mTabList and refreshes the adapter. mIsLoading is shared between
 * getData and refreshData so a network change does not start a second request, and mTabTextList
 * collects the tab labels that setTabTextStyle bolds or un-bolds.
 */
package com.evrovex.pps.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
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

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.bus.event.NetWorkChangeEvent;
import com.evrovex.library.common.permission.PermissionsUtils;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.FileUtils;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.common.utils.ViewPagerUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.NewFeatureActivity;
import com.evrovex.pps.activity.PastIncludeActivity;
import com.evrovex.pps.activity.PlayGuideActivity;
import com.evrovex.pps.activity.PreviousCampaignListActivity;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.HotThemeCateEntity;
import com.evrovex.pps.network.entity.MouldEntity;
import com.evrovex.pps.utils.Constants;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BackyardFragment extends BaseFragment implements View.OnClickListener {

    private ScrollIndicatorView mHomeTab;
    private ViewPager mHomePager;

    /**
     * Backing list read directly by TabFragmentAdapter, so it is only changed together with a
     * notifyDataSetChanged call.
     */
    private ArrayList<HotThemeCateEntity.DataBean> mTabList = new ArrayList<>();
    private TabFragmentAdapter mTabFragmentAdapter;
    private IndicatorViewPager mIndicatorViewPager;
    private RelativeLayout mTabLayout;
    private AppBarLayout mAppBarLayout;
    /**
     * Set true when getData starts and cleared in every callback path (completed, error, next), so
     * refreshData sees a request in flight.
     */
    private boolean mIsLoading;
    /**
     * SharedPreferences key holding the last tab entity that had a non-empty theme list, as JSON.
     */
    private final String HOME_TAB_CACHE = "home_tab_cache";

    //五个分区view
    private ImageView mIvIndex1, mIvIndex2, mIvIndex3, mIvIndex4, mIvIndex5, mIvIconIndex1;
    private TextView mTvIndex1, mTvIndex2, mTvIndex3, mTvIndex4, mTvIndex5;
    private String mCampid = null;
    private boolean mIsTemplateLoading;

    @Override
    protected int getLayoutId() {
        return R.layout.pps_fragment_backyard;
    }

    @Override
    protected void init() {
        // initView creates the adapter and finds the tile views that the request callbacks write
        // to, so it runs before either request.
        initView();
        initUI();
        getData();
        getMouldData();
        initRxBus();
    }

    private void initRxBus() {
        // Added to mSubList so BaseFragment.onDestroyView unsubscribes it with the view.
        mSubList.add(RxBus.getInstance().toObserverable(NetWorkChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<NetWorkChangeEvent>() {
                    @Override
                    public void call(NetWorkChangeEvent netWorkChangeEvent) {
                        refreshData();
                    }
                }));
    }

    private void refreshData(){
        // Refetches only when no tabs are shown and no request is pending; after a failure with no
        // cache, the next network change reloads, while a cache hit fills mTabList and stops
        // further refetches.
        if(CommonUtils.isEmptyCollection(mTabList) && !mIsLoading){
            getData();
        }
    }

    private void initUI(){
        setToolBarUI();
        //设置轮播
        BannerFragment bannerFragment = BannerFragment.newInstance();
        // replace leaves at most one fragment added by this call in the container.
        getChildFragmentManager().beginTransaction().replace(R.id.banner_container, bannerFragment).commit();
    }

    /**
     * 设置ToolBar
     */
    private void setToolBarUI() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        int statusHeight = CommonUtils.getStatusHeight(getActivity());
        // Falls back to 24dp when the status bar height is not positive; the toolbar is then sized
        // to exactly that height.
        if (statusHeight <= 0) {
            statusHeight = DensityUtil.dip2px(24);
        }
        layoutParams.height = statusHeight;
        toolbar.setLayoutParams(layoutParams);
    }

    /**
     * Asks for storage read and write permission and creates the download directory only once it
     * is granted.
     */
    private void initPermission() {
        PermissionsUtils.checkPermissions(getActivity(), new PermissionsUtils.PermissionsListener() {

            @Override
            public void getSucceed() {
                FileUtils.createIfNoExists(Constants.PPS_SD_DOWNLOAD);
            }

        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void initView() {
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        mTabLayout = (RelativeLayout) findViewById(R.id.tab_layout);
        mHomePager = (ViewPager) findViewById(R.id.home_pager);
        mHomeTab = (ScrollIndicatorView) findViewById(R.id.home_tab);

        // Links the scrolling tab indicator and the pager so that selecting a tab changes the page
        // and swiping moves the indicator.
        mIndicatorViewPager = new IndicatorViewPager(mHomeTab, mHomePager);
        mTabFragmentAdapter = new TabFragmentAdapter(getChildFragmentManager());
        mIndicatorViewPager.setAdapter(mTabFragmentAdapter);

        //五个分区上的view
        mIvIndex1 = (ImageView) findViewById(R.id.iv_bg_index_1);
        mIvIndex2 = (ImageView) findViewById(R.id.iv_bg_index_2);
        mIvIndex5 = (ImageView) findViewById(R.id.iv_bg_index_5);
        mIvIndex4 = (ImageView) findViewById(R.id.iv_bg_index_4);
        mIvIndex3 = (ImageView) findViewById(R.id.iv_bg_index_3);
        mIvIconIndex1 = (ImageView) findViewById(R.id.iv_index_1);
        mTvIndex1 = (TextView) findViewById(R.id.tv_index_1);
        mTvIndex2 = (TextView) findViewById(R.id.tv_index_2);
        mTvIndex3 = (TextView) findViewById(R.id.tv_index_3);
        mTvIndex4 = (TextView) findViewById(R.id.tv_index_4);
        mTvIndex5 = (TextView) findViewById(R.id.tv_index_5);

        mIvIndex1.setOnClickListener(this);
        mIvIndex2.setOnClickListener(this);
        mIvIndex5.setOnClickListener(this);
        mIvIndex4.setOnClickListener(this);
        mIvIndex3.setOnClickListener(this);

        // Semi-transparent dark shadow (alpha aa) behind the tile titles so they stay readable on
        // image backgrounds.
        int color = Color.parseColor("#aa282828");
        mTvIndex1.setShadowLayer(3, 2, 2, color);
        mTvIndex2.setShadowLayer(3, 2, 2, color);
        mTvIndex3.setShadowLayer(3, 2, 2, color);
        mTvIndex4.setShadowLayer(3, 2, 2, color);
        mTvIndex5.setShadowLayer(3, 2, 2, color);

        //设置tab变化后的效果
        mIndicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItemPosition, int currentItemPosition) {
                setTabTextStyle(currentItemPosition);
            }
        });

        ViewPagerUtils.removeShadows(mHomePager);

        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The offset is 0 when expanded and minus the total scroll range when fully
                // collapsed, e.g. with a range of 300 only an offset of -300 picks the 40dp
                // height.
                if (Math.abs(i) == appBarLayout.getTotalScrollRange()) { //完全折叠时tab栏高40dp,否则32dp
                    Log.d("tag", "1");
                    ViewGroup.LayoutParams layoutParams = mTabLayout.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = DensityUtil.dip2px(40);
                    mTabLayout.setLayoutParams(layoutParams);
                } else {
                    ViewGroup.LayoutParams layoutParams = mTabLayout.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = DensityUtil.dip2px(32);
                    mTabLayout.setLayoutParams(layoutParams);
                }
            }
        });
    }

    /**
     * Tab labels added by getViewForTab, in the order they were created; cleared when the view is
     * destroyed.
     */
    private List<TextView> mTabTextList = new ArrayList<>();

    private void setTabTextStyle(int position){
        try {
            // Bolds only the label whose list index equals the selected position; any exception is
            // printed and the remaining labels are left as they are.
            for (int i = 0; i < mTabTextList.size(); i++) {
                TextView textView = mTabTextList.get(i);
                if (position == i) {
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void getData() {
        mIsLoading = true;
        RetrofitHelper.getCampaignApi().getHotThemeTab().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HotThemeCateEntity>() {

                    @Override
                    public void onCompleted() {
                        mIsLoading = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mIsLoading = false;
                        onLoadFail();
                    }

                    @Override
                    public void onNext(HotThemeCateEntity hotThemeCateEntity) {
                        mIsLoading = false;
                        // Only busCode "0" counts as success; any other code is handled like a
                        // network error and falls back to the cache.
                        if ("0".equals(hotThemeCateEntity.busCode)){
                            onLoadSuccess(hotThemeCateEntity);
                        }else {
                            onLoadFail();
                        }
                    }
                });
    }

    private void getMouldData(){
        RetrofitHelper.getCampaignApi().getMouldList().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mouldEntity -> {
                    // A non-zero code or an error leaves the tiles as laid out, since module data
                    // is not cached.
                    if ("0".equals(mouldEntity.busCode)){
                        loadMouldData(mouldEntity.module);
                    }
                }, e->e.printStackTrace());
    }

    private void loadMouldData(List<MouldEntity.DataBean> modelBean) {
        // Needs at least five entries mapped to tiles 1 to 5 by index; fewer leaves every tile
        // unchanged and extra entries are ignored.
        if (modelBean != null && modelBean.size() >= 5) {
            try {
                ImageUtils.show(mContext, modelBean.get(0).bgimg, mIvIndex1);
                ImageUtils.show(mContext, modelBean.get(1).bgimg, mIvIndex2);
                ImageUtils.show(mContext, modelBean.get(2).bgimg, mIvIndex3);
                ImageUtils.show(mContext, modelBean.get(3).bgimg, mIvIndex4);
                ImageUtils.show(mContext, modelBean.get(4).bgimg, mIvIndex5);
                // The first tile also shows an icon, taken from the first entry's img.
                ImageUtils.show(mContext, modelBean.get(0).img, mIvIconIndex1);

                mTvIndex1.setText(modelBean.get(0).title);
                mTvIndex2.setText(modelBean.get(1).title);
                // Titles 3 to 5 turn a literal backslash-n into a real line break, e.g.
                // "Past\nworks" spelled with a backslash becomes two lines; a null title throws
                // and is caught, which skips the titles after it.
                mTvIndex3.setText(modelBean.get(2).title.replace("\\n", "\n"));
                mTvIndex4.setText(modelBean.get(3).title.replace("\\n", "\n"));
                mTvIndex5.setText(modelBean.get(4).title.replace("\\n", "\n"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void cacheTab(HotThemeCateEntity entity){
        // Serializes the whole entity so onLoadFail can rebuild it with the same Gson mapping.
        SPUtils.put(HOME_TAB_CACHE, new Gson().toJson(entity));
    }

    private void onLoadFail(){
        // An empty string means nothing has been cached yet, so the user only gets a failure
        // toast.
        String tabCache = (String) SPUtils.get(HOME_TAB_CACHE, "");
        if(TextUtils.isEmpty(tabCache)){
            CustomToask.showToast("加载失败,请检查网络是否正常");
        }else{
            HotThemeCateEntity tabEntity = new Gson().fromJson(tabCache, HotThemeCateEntity.class);
            // The cached entity goes through the same success path and is written back to the
            // cache again.
            onLoadSuccess(tabEntity);
        }
    }

    private void onLoadSuccess(HotThemeCateEntity tabEntity){
        // A null or empty theme list is ignored, so earlier tabs and the cache stay as they were.
        if(tabEntity.themelist != null && tabEntity.themelist.size() > 0){
            mTabList.clear();
            mTabList.addAll(tabEntity.themelist);
            cacheTab(tabEntity);
            mTabFragmentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_bg_index_1) {
            Intent intent = new Intent(mContext, PreviousCampaignListActivity.class);
            startActivity(intent);
        } else if (id == R.id.iv_bg_index_2) { //新功能
            Intent intent2 = new Intent(mContext, NewFeatureActivity.class);
            startActivity(intent2);
        } else if (id == R.id.iv_bg_index_5) { //播放引导页
            Intent intent3 = new Intent(mContext, PlayGuideActivity.class);
            startActivity(intent3);
        } else if (id == R.id.iv_bg_index_4) { //反馈
            FeedbackAPI.openFeedbackActivity();
        } else if (id == R.id.iv_bg_index_3) {
            Intent pastIntent = new Intent(mContext, PastIncludeActivity.class);
            startActivity(pastIntent);
        }
    }

    /**
     * Creates one tab label and one ThemeFragment per entry of mTabList.
     */
    private class TabFragmentAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public TabFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mTabList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Reuses a recycled tab view when one is given and inflates a new one only otherwise.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.hot_theme_tab_item, container, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tag_name);
            textView.setText(mTabList.get(position).title);
            // Position 0 is bolded here because the page-change listener has not fired yet for the
            // first page.
            if (position == 0) {
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            // Registers the label so setTabTextStyle can restyle it later.
            mTabTextList.add(textView);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            ThemeFragment fragment = ThemeFragment.newInstance();
            // Passes the tab's themeid through the arguments Bundle, which this line expects
            // ThemeFragment.newInstance to have set.
            fragment.getArguments().putString("themeid", mTabList.get(position).themeid);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page after
            // notifyDataSetChanged, so a new tab list replaces the old fragments.
            return PagerAdapter.POSITION_NONE;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the labels of the destroyed view before a new view builds new ones.
        mTabTextList.clear();
    }
}
