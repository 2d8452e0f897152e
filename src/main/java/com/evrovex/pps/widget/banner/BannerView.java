package com.evrovex.pps.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.pps.widget.banner.holder.HolderCreator;
import com.evrovex.pps.widget.banner.holder.ViewHolder;
import com.evrovex.pps.widget.banner.transformer.BannerViewPagerTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Carousel: a ViewPager of pages built by ViewHolders, with a row of indicator dots at the bottom.
 * Once started it turns to the next page every few seconds, wrapping after the last one; a finger
 * on the banner holds it.
 */
public class BannerView extends FrameLayout {

    private static final int DELAY = 3000;

    private ViewPager mViewPager;
    private LinearLayout mIndicatorLayout;
    private List<View> mIndicators = new ArrayList<>();
    private int mIndicatorSelectedRes;
    private int mIndicatorUnselectedRes;
    private boolean mAutoPlay = true;
    private boolean mPlaying;
    private int mCount;

    private final Runnable mLoopRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPlaying && mCount > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mCount, true);
                postDelayed(this, DELAY);
            }
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        mViewPager.setPageTransformer(false, new BannerViewPagerTransformer());
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mIndicatorLayout = new LinearLayout(context);
        mIndicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = DensityUtil.dip2px(context, 8);
        addView(mIndicatorLayout, params);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicators(position);
            }
        });
    }

    /**
     * Backgrounds (drawables or colours) of the current page's dot and of the others.
     */
    public void setIndicatorRes(int selectedRes, int unselectedRes) {
        mIndicatorSelectedRes = selectedRes;
        mIndicatorUnselectedRes = unselectedRes;
        updateIndicators(mViewPager.getCurrentItem());
    }

    /**
     * Whether setPages starts the carousel by itself; start() works either way.
     */
    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public <T, VH extends ViewHolder> void setPages(final List<T> data, final HolderCreator<VH> creator) {
        pause();
        final List<T> pages = new ArrayList<>(data);
        mCount = pages.size();
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @SuppressWarnings("unchecked")
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ViewHolder<T> holder = creator.createViewHolder();
                View view = holder.createView(container.getContext());
                holder.onBind(container.getContext(), position, pages.get(position));
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        mIndicatorLayout.removeAllViews();
        mIndicators.clear();
        int size = DensityUtil.dip2px(getContext(), 6);
        for (int i = 0; i < mCount && mCount > 1; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = params.rightMargin = size / 2;
            mIndicatorLayout.addView(dot, params);
            mIndicators.add(dot);
        }
        updateIndicators(0);

        if (mAutoPlay) {
            start();
        }
    }

    public void start() {
        removeCallbacks(mLoopRunnable);
        mPlaying = true;
        postDelayed(mLoopRunnable, DELAY);
    }

    public void pause() {
        mPlaying = false;
        removeCallbacks(mLoopRunnable);
    }

    private void updateIndicators(int position) {
        for (int i = 0; i < mIndicators.size(); i++) {
            int res = i == position ? mIndicatorSelectedRes : mIndicatorUnselectedRes;
            if (res != 0) {
                mIndicators.get(i).setBackgroundResource(res);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 手指按住时暂停轮播，抬起后继续
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(mLoopRunnable);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPlaying) {
                    removeCallbacks(mLoopRunnable);
                    postDelayed(mLoopRunnable, DELAY);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
