/*
 * Relative layout whose height spec becomes EXACTLY sixteen ninths of the width spec's size, while
 * the width keeps its size and mode.
 */
package com.evrovex.pps.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class Rectangle9p16Layout extends RelativeLayout {
    public Rectangle9p16Layout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Rectangle9p16Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Rectangle9p16Layout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Multiplying first, then truncating: width 360 gives 640, and width 361 gives 5776 / 9 =
        // 641. A zero-size width spec gives height 0.
        int heightSize = widthSize * 16 / 9;

        int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.getMode(widthMeasureSpec));
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
        super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
    }
}
