/*
 * Relative layout whose height spec becomes EXACTLY four thirds of the width spec's size, while
 * the width keeps its size and mode.
 */
package com.evrovex.pps.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class Rectangle3p4Layout extends RelativeLayout {
	public Rectangle3p4Layout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Rectangle3p4Layout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Rectangle3p4Layout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// Multiplying first, then truncating: width 300 gives 400, and width 301 gives 1204 / 3 =
		// 401.
		int heightSize = widthSize * 4 / 3;

		int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.getMode(widthMeasureSpec));
		int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
		super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
	}
}
