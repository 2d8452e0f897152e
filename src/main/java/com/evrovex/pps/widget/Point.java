/*
 * Stores one float coordinate pair; handleData scales it down by a factor with rounding and
 * restoreData multiplies it back.
 */
package com.evrovex.pps.widget;

import java.io.Serializable;
import java.math.BigDecimal;

public class Point implements Serializable {
	private static final long serialVersionUID = -1071250356646273291L;
	private float x;
	private float y;

	public Point(final float x, final float y) {
		super();
		this.x = x;
		this.y = y;
	}

	private float scaleFloat(float v) {
		return BigDecimal.valueOf(v).setScale(4, BigDecimal.ROUND_HALF_EVEN).floatValue();
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	/**
	 * Rounds to four decimals half-even, so 123 / 1000 gives 0.123 and later restores keep only
	 * that precision.
	 */
	public void handleData(int value) {
		x = scaleFloat(x / value);
		y = scaleFloat(y / value);
	}

	public void restoreData(int value) {
		x = x * value;
		y = y * value;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}
}
