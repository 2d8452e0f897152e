/*
 * Page transformer for a ViewPager that shrinks pages as they move off centre, with a floor of
 * MIN_SCALE.
 */
package com.evrovex.pps.widget.banner.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

@SuppressWarnings("all")
public class BannerViewPagerTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.800f;

    @Override
    public void transformPage(View page, float position) {
        // For |position| past 1 the difference goes negative, so max() already yields MIN_SCALE;
        // for example, -0.1 gives 0.9 and -0.5 gives 0.8.
        float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
        // Each branch scales X and Y equally, so pages shrink without distortion.
        if (position < -1) {    // [-Infinity,-1)
            // This page is way off-screen to the left.
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
        } else if (position <= 0) {    // [-1,0]
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        } else if (position <= 1) {    // (0,1]
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        } else {    // (1,+Infinity]
            // This page is way off-screen to the right.
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
        }
    }
}
