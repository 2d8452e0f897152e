package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Stand-in for DrawableBar of ViewPagerIndicator (com.shizhefei), which no registry serves: a bar
 * showing a drawable at its own size, at the bottom of the tab. A drawable without a size (a
 * plain shape) takes the tab's width and 3 dp.
 */
public class DrawableBar implements ScrollBar {

    protected View view;
    protected Drawable drawable;
    private final int defaultHeight;

    public DrawableBar(Context context, int drawableId) {
        drawable = ContextCompat.getDrawable(context, drawableId);
        view = new View(context);
        view.setBackground(drawable);
        defaultHeight = Math.round(3 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getWidth(int tabWidth) {
        return drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : tabWidth;
    }

    @Override
    public int getHeight(int tabHeight) {
        return drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : defaultHeight;
    }

    @Override
    public View getSlideView() {
        return view;
    }

    @Override
    public Gravity getGravity() {
        return Gravity.BOTTOM;
    }
}
