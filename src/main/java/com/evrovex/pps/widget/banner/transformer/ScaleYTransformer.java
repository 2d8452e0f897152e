/*
 * Page transformer for a ViewPager that scales each page linearly from MAX_SCALE at the centre to
 * MIN_SCALE one page away. Positions beyond one page are clamped first, so every off-screen page
 * rests at MIN_SCALE.
 */
package com.evrovex.pps.widget.banner.transformer;

import android.os.Build;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

@SuppressWarnings("all")
public class ScaleYTransformer implements ViewPager.PageTransformer {
    public static final float MIN_SCALE = 0.83f;
    public static final float MAX_SCALE = 1.0f;

    @Override
    public void transformPage(View view, float position) {
        // Clamping to [-1,1] keeps tempScale in [0,1], so the scale never drops below MIN_SCALE.
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            position = -1;
        } else if (position > 1) { // (1,+Infinity]
            // This page is way off-screen to the right.
            position = 1;
        }
        // tempScale equals 1 - |position|: 1 for the centred page and 0 for a neighbour at ±1.
        float tempScale = position < 0 ? 1 + position : 1 - position;
        float slope = (MAX_SCALE - MIN_SCALE) / 1;
        // Example: position 0.5 gives 0.83 + 0.5 * 0.17 = 0.915.
        float scaleValue = MIN_SCALE + tempScale * slope;
        view.setScaleX(scaleValue);
        view.setScaleY(scaleValue);
        // On API levels below KITKAT the parent is also asked to lay out again after the scale
        // change.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            view.getParent().requestLayout();
        }
    }
}
