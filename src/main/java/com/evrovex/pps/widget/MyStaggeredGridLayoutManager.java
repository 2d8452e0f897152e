package com.evrovex.pps.widget;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * The staggered grid used by the app's picture lists.
 */
public class MyStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public MyStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}
