package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for ColorBar of ViewPagerIndicator (com.shizhefei), which no registry serves: a bar of
 * one colour, as wide as the tab unless setWidth is given, at the bottom unless told otherwise.
 * Subclasses may restyle the protected view.
 */
public class ColorBar implements ScrollBar {

    protected View view;
    protected int height;
    protected int width;
    protected Gravity gravity;

    public ColorBar(Context context, int color, int height) {
        this(context, color, height, Gravity.BOTTOM);
    }

    public ColorBar(Context context, int color, int height, Gravity gravity) {
        this.view = new View(context);
        this.height = height;
        this.gravity = gravity;
        view.setBackgroundColor(color);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getWidth(int tabWidth) {
        return width > 0 ? width : tabWidth;
    }

    @Override
    public int getHeight(int tabHeight) {
        return height > 0 ? height : tabHeight;
    }

    @Override
    public View getSlideView() {
        return view;
    }

    @Override
    public Gravity getGravity() {
        return gravity;
    }
}
