/*
 * Each call returns a fresh TranslateAnimation lasting 300 ms that slides a panel in from below or
 * out downwards.
 */
package com.evrovex.pps.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 底部弹出的进出动画
 */
public class AnimationUtils {
    private static final long DURATION = 300;

    /**
     * 从自身底部移到原位置
     */
    public static TranslateAnimation moveToViewLocation() {
        // The Y values are fractions of the view's own height, so a start of 1.0 puts the view one
        // full height below its final place.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(DURATION);
        return animation;
    }

    /**
     * 从原位置移到自身底部之下
     */
    public static TranslateAnimation moveToViewBottom() {
        // fillAfter is not set, so the view is drawn back in place when this ends unless the
        // caller hides it.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(DURATION);
        return animation;
    }
}
