/*
 * Relative layout whose height spec becomes EXACTLY one and a half times the width spec's size,
 * while the width keeps its size and mode.
 */
package com.evrovex.pps.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class Rectangle2p3Layout extends RelativeLayout {
	public Rectangle2p3Layout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Rectangle2p3Layout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Rectangle2p3Layout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// Multiplying before dividing limits truncation: width 200 gives 300, and width 201 gives
		// 603 / 2 = 301.
		int heightSize = widthSize * 3 / 2;

		int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.getMode(widthMeasureSpec));
		int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
		super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
	}
}
