/*
 * Suppresses the overscroll glow at a ViewPager's edges. It reads the pager's private left and
 * right EdgeEffect fields through reflection. Then, on every scroll callback, it finishes both
 * effects and shrinks them to zero size. A reflection failure is printed and leaves the pager
 * without the listener.
 */
package com.evrovex.library.common.utils;

import android.widget.EdgeEffect;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * ViewPager判断是否已经到达边界时有个阴影动画, 下面的代码是去除此动画
 *
 */
public class ViewPagerUtils {

    public static void removeShadows(ViewPager vp) {
        try {
            //getDeclaredField反射获取类里面私有属性
            Field leftEdgeField = ViewPager.class.getDeclaredField("mLeftEdge");
            Field rightEdgeField = ViewPager.class.getDeclaredField("mRightEdge");

            EdgeEffect leftEdge = null;
            EdgeEffect rightEdge = null;

            if (leftEdgeField != null && rightEdgeField != null) {
                //setAccessible使用反射时取消Java语言访问检查
                leftEdgeField.setAccessible(true);
                rightEdgeField.setAccessible(true);

                leftEdge = (EdgeEffect) (leftEdgeField.get(vp));
                rightEdge = (EdgeEffect) (rightEdgeField.get(vp));
            }

            // Copied into final locals so the anonymous listener can capture them.
            final EdgeEffect finalLeftEdge = leftEdge;
            final EdgeEffect finalRightEdge = rightEdge;
            vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int i) {

                }

                @Override
                public void onPageScrolled(int i, float v, int i2) {
                    // Resetting both on each scroll frame cancels any glow already started; if
                    // either field read null, scrolling is left untouched.
                    if (finalLeftEdge != null && finalRightEdge != null) {
                        finalLeftEdge.finish();
                        finalRightEdge.finish();
                        finalLeftEdge.setSize(0, 0);
                        finalRightEdge.setSize(0, 0);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
