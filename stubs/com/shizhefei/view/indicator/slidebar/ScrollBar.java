package com.shizhefei.view.indicator.slidebar;

import android.view.View;

/**
 * Stand-in for ScrollBar of ViewPagerIndicator (com.shizhefei), which no registry serves: the bar
 * an indicator draws at its selected tab and slides along while the pager scrolls.
 */
public interface ScrollBar {

    enum Gravity {
        TOP, CENTER, BOTTOM
    }

    /** The bar's width for a tab of the given width. */
    int getWidth(int tabWidth);

    /** The bar's height for a tab of the given height. */
    int getHeight(int tabHeight);

    /** The view drawn as the bar; the indicator sizes it. */
    View getSlideView();

    Gravity getGravity();
}
