/*
 * Guide screen with five tabs over a ViewPager, joined by IndicatorViewPager. Each tab is a key
 * and a label held in mTabList. The adapter draws the label in the tab strip and builds a fresh
 * GuideFragment for each page, passing the tab's key as its "position" argument. The back arrow
 * closes the screen.
 */
package com.evrovex.pps.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrovex.pps.R;
import com.evrovex.pps.fragment.GuideFragment;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import java.util.ArrayList;
import java.util.List;

import swipeback.app.SwipeBaseActivity;

public class PlayGuideActivity extends SwipeBaseActivity implements View.OnClickListener {
    private Context mContext;
    private IndicatorViewPager mIndicatorViewPager;
    private PagerAdapter mAdapter;
    private ImageView mIvImage;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private ViewPager mViewPager;
    private ScrollIndicatorView mScrollIndicatorView;
    /**
     * List order is tab order. The adapter reads its count and labels from here, so tabs are added
     * before setAdapter.
     */
    private List<TabBean> mTabList = new ArrayList<>();
    private GuideFragmentAdapter mGuideFragmentAdapter;


    @Override
    public int getLayoutId() {
        return R.layout.activity_play_guide;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mContext = this;
        mIvImage = findViewById(R.id.iv_bg);
        mIvBack = findViewById(R.id.iv_title_bar_left);
        mTvTitle = findViewById(R.id.tv_title_bar_name);
        mViewPager = findViewById(R.id.view_pager);
        mScrollIndicatorView = findViewById(R.id.scroll_indicator_view);
        // Keys 0 to 4 match the tab positions here, but the fragment receives the key, not the
        // position.
        mTabList.add(new TabBean(0, getString(R.string.joint_pic)));
        mTabList.add(new TabBean(1, getString(R.string.find_pic)));
        mTabList.add(new TabBean(2, getString(R.string.do_pic)));
        mTabList.add(new TabBean(3, getString(R.string.play_pic)));
        mTabList.add(new TabBean(4, getString(R.string.faq)));
        mIvBack.setOnClickListener(this);

        mIndicatorViewPager = new IndicatorViewPager(mScrollIndicatorView, mViewPager);
        mGuideFragmentAdapter = new GuideFragmentAdapter(getSupportFragmentManager());
        mIndicatorViewPager.setAdapter(mGuideFragmentAdapter);
        mTvTitle.setText(getString(R.string.play_guide));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_bar_left) {
            finish();
        }
    }

    private class GuideFragmentAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        public GuideFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mTabList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Reuses a recycled tab view when one is given and only updates its label.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.tab_play_guide, container, false);
            }
            TextView tabName = convertView.findViewById(R.id.tab_name);
            tabName.setText(mTabList.get(position).value);
            return convertView;
        }

        @Override
        public Fragment getCurrentFragment() {
            return super.getCurrentFragment();
        }

        @Override
        public Fragment getFragmentForPage(int position) {

            // A new fragment is built on each call. putInt on getArguments needs newInstance to
            // have set an arguments Bundle; otherwise this throws.
            GuideFragment guideFragment = GuideFragment.newInstance();
            guideFragment.getArguments().putInt("position", mTabList.get(position).key);
            return guideFragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells ViewPager that no existing page keeps its place, so after
            // notifyDataSetChanged every page is dropped and rebuilt through getFragmentForPage.
            return PagerAdapter.POSITION_NONE;
        }

    }

    /**
     * key is passed to GuideFragment as "position"; value is the label shown in the tab.
     */
    private class TabBean {
        int key;
        String value;

        TabBean(int key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
