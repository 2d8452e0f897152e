/*
 * A ListView measured with an almost unbounded height so that every row is laid out, as needed
 * inside a scrolling parent. The public onMeasure flag is true from measuring until the next
 * layout.
 */
package com.evrovex.pps.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ListViewOnScrollView extends ListView {
    public boolean onMeasure = false;

    public ListViewOnScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        onMeasure = true;
        // Shifting right by two keeps the size within the 30 bits that MeasureSpec leaves after
        // its two mode bits.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        //高度几乎不受限，让列表完整展开
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        onMeasure = false;
        super.onLayout(changed, l, t, r, b);
    }
}
