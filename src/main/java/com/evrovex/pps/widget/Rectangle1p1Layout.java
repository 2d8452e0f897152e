/*
 * Relative layout forced to a square: its height spec becomes EXACTLY the width spec's size, while
 * the width keeps its size and mode.
 */
package com.evrovex.pps.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class Rectangle1p1Layout extends RelativeLayout {
	public Rectangle1p1Layout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Rectangle1p1Layout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Rectangle1p1Layout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// Only the width's size is read, so a width spec of size 0 yields a zero-height layout
		// whatever the parent offered for height.
		int heightSize = widthSize * 1 / 1;

		int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.getMode(widthMeasureSpec));
		int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
		super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
	}
}
