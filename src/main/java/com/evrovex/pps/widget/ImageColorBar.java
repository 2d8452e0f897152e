/*
 * Extends ColorBar with a constructor that also sets a drawable resource as the background of the
 * bar's view.
 */
package com.evrovex.pps.widget;

import android.content.Context;

import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;

/**
 * 自己定义的ColorBar，
 * 可以设置背景资源
 *
 */

public class ImageColorBar extends ColorBar {

    public ImageColorBar(Context context, int color, int height, ScrollBar.Gravity gravity) {
        super(context, color, height, gravity);
    }

    public ImageColorBar(Context context, int color, int height, int background) {
        super(context, color, height);
        // view is the field inherited from ColorBar, and background is a drawable resource id.
        view.setBackgroundResource(background);
    }
}
