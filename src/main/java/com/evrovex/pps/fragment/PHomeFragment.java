/*
 * Builds the home screen as a tab strip over a ViewPager of TemplateFragment pages, one per
 * template category fetched from the server. A local "my" tab always comes first. getData fills
 * mTemplateCateList, and the adapter reads that list for the tab count, the tab labels and each
 * page's "cid" argument. EmptyLayout shows loading, no-data or error states, and tapping it
 * retries when the network is up. A SaveTemplateEvent on the bus jumps back to the "my" tab. The
 * subscription is released in onDestroy.
 */
package com.evrovex.pps.fragment;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.permission.PermissionsUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.FileUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.TemplateCateEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.rx.SaveTemplateEvent;
import com.evrovex.pps.widget.EmptyLayout;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 首页
 */
public class PHomeFragment extends Fragment {
    private Context mContext;
    private ScrollIndicatorView mScrollIndicatorView;
    private IndicatorViewPager mIndicatorViewPager;
    private ViewPager mViewPager;
    /**
     * Shared with TabFragmentAdapter: index 0 is the local "my" entry, followed by the server
     * categories in the order they were received.
     */
    private ArrayList<TemplateCateEntity.DataBean> mTemplateCateList = new ArrayList<>();
    private TabFragmentAdapter mTabFragmentAdapter;
    private Subscription mTemplateSub;
    private EmptyLayout mEmptyLayout;

    public static PHomeFragment newInstance() {
        Bundle args = new Bundle();
        PHomeFragment fragment = new PHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.pps_fragment_home, container, false);
        mScrollIndicatorView = (ScrollIndicatorView) view.findViewById(R.id.scrollIndicatorView);
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        mEmptyLayout = (EmptyLayout) view.findViewById(R.id.emptylayout);

        mIndicatorViewPager = new IndicatorViewPager(mScrollIndicatorView, mViewPager);
        mTabFragmentAdapter = new TabFragmentAdapter(getChildFragmentManager());
        mIndicatorViewPager.setAdapter(mTabFragmentAdapter);
        // Keeps one page on each side of the current page alive, so neighbouring template lists
        // are not rebuilt on every swipe.
        mViewPager.setOffscreenPageLimit(1);

        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.isNetworkAvailable(mContext)) {
                    CustomToask.showToast("网络不可用");
                } else {
                    mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                    getData();
                }
            }
        });

        // The callback creates the download directory. It is handed to the permission check
        // together with the two storage permissions.
        PermissionsUtils.checkPermissions(getActivity(), () -> {
            FileUtils.createIfNoExists(Constants.PPS_SD_DOWNLOAD);
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        // getData runs before the bus subscription is made, so a SaveTemplateEvent posted during
        // this call is not seen.
        getData();
        initRxBus();
        return view;
    }

    private void initRxBus() {
        mTemplateSub = RxBus.getInstance().toObserverable(SaveTemplateEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saveTemplateEvent -> refreshLocalTemplate(saveTemplateEvent));
    }

    /**
     * A saved template lands in the local "my" tab at index 0, so the pager jumps there without
     * animation.
     */
    private void refreshLocalTemplate(SaveTemplateEvent saveTemplateEvent) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(0, false);
        }
    }

    private void getData() {
        RetrofitHelper.getPPSServiceApi()
                .getTemplateCate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(templateCateEntity -> {
                    if ("0".equals(templateCateEntity.busCode)) {
                        // An empty or null category list shows NODATA and leaves any earlier tabs
                        // untouched. Only a non-empty list replaces them.
                        if (templateCateEntity.cateList != null && templateCateEntity.cateList.size() > 0) {
                            mTemplateCateList.clear();
                            mTemplateCateList.add(new TemplateCateEntity.DataBean("my", mContext.getString(R.string.my)));
                            mTemplateCateList.addAll(templateCateEntity.cateList);
                            mTabFragmentAdapter.notifyDataSetChanged();
                            // Selects the first server category rather than "my". For example, if
                            // the server returns 3 categories, there are 4 tabs and index 1 opens
                            // the first of those 3.
                            mViewPager.setCurrentItem(1, false);
                            mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                        } else {
                            mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                        }
                    } else {
                        // A non-"0" busCode is shown the same way as a transport failure, and the
                        // layout click listener offers a retry.
                        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                    }
                }, throwable -> {
                    mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                    throwable.printStackTrace();
                });
    }

    private class TabFragmentAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public TabFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mTemplateCateList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.pps_sticker_tab, container, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tag_name);
            TemplateCateEntity.DataBean item = mTemplateCateList.get(position);
            textView.setText(item.desc);
            textView.setBackgroundResource(R.drawable.template_tab_selector);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            TemplateFragment fragment = TemplateFragment.newInstance();
            TemplateCateEntity.DataBean item = mTemplateCateList.get(position);
            // Each page learns its category only through the "cid" argument. The "my" page
            // receives the fixed id "my".
            fragment.getArguments().putString("cid", item.cid);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the ViewPager treat every existing page as gone on
            // notifyDataSetChanged. Pages are then rebuilt from the refreshed list instead of
            // keeping fragments made for old categories.
            return PagerAdapter.POSITION_NONE;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes only if the subscription exists and is still active, so the bus stops
        // delivering to this fragment after it is destroyed.
        if (mTemplateSub != null && !mTemplateSub.isUnsubscribed()) {
            mTemplateSub.unsubscribe();
        }
    }
}
