/*
 * GridView that measures with a huge AT_MOST height, so it takes the full height of all rows
 * instead of scrolling, and flags measure passes.
 */
package com.evrovex.pps.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewOnScrollView extends GridView {

    /**
     * True from onMeasure until the next onLayout.
     */
    public boolean onMeasure;

    public GridViewOnScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        onMeasure = true;

        // 该值是相当大的
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // MAX_VALUE >> 2 stays within the 30 bits MeasureSpec leaves for size, since its top two
        // bits hold the mode.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        onMeasure = false;
        super.onLayout(changed, l, t, r, b);

    }
}
