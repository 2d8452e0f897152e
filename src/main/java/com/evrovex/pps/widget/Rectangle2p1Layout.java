/*
 * Relative layout whose height spec becomes EXACTLY half the width spec's size, while the width
 * keeps its size and mode.
 */
package com.evrovex.pps.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class Rectangle2p1Layout extends RelativeLayout {
	public Rectangle2p1Layout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Rectangle2p1Layout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Rectangle2p1Layout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// Integer division truncates, so width 301 gives height 150; a width of size 0 gives
		// height 0.
		int heightSize = widthSize * 1 / 2;

		int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.getMode(widthMeasureSpec));
		int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
		super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
	}
}
