/*
 * Indicator slide bar whose first constructor builds the usual ColorBar and then replaces the bar
 * view's background with the given drawable resource; the second constructor only delegates.
 */
package com.elneza.pps;

import android.content.Context;

import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;

/**
 * @Description 底部滚动条
 */

public class ImageColorBar extends ColorBar {

    public ImageColorBar(Context context, int color, int height, int imageResId) {
        super(context, color, height);
        view.setBackgroundResource(imageResId);

    }

    public ImageColorBar(Context context, int width, int height, ScrollBar.Gravity gravity) {
        super(context, width, height, gravity);
    }


}
