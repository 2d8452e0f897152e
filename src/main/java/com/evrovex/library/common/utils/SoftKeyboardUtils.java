/*
 * Detects the soft keyboard showing or hiding by listening to the root view's global layout
 * passes. Each pass compares the window's visible frame with the root view's height. Register with
 * onSoftKeyboardListener and detach with release. mVisible keeps the last state between passes, so
 * the callback fires only on a change, and a first pass with the keyboard hidden reports nothing.
 */
package com.evrovex.library.common.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyboardUtils {

    private boolean mVisible;

    private View mRootView;
    private ViewTreeObserver.OnGlobalLayoutListener mOnLayoutListener;

    public void onSoftKeyboardListener(View rootView, final OnSoftKeyboardListener listener) {
        if (rootView == null) {
            return;
        }

        mRootView = rootView;

        mOnLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //判断window中可见部分的区域
                Rect r = new Rect();
                mRootView.getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = mRootView.getRootView().getHeight();
                //计算软键盘高度
                final int softKeyboardHeight = screenHeight - r.bottom;

                // The keyboard counts as shown when the gap is more than a third of the height:
                // with a 1920 px root and a visible frame ending at 1100, the gap is 820, above
                // 640, so it is visible.
                boolean visible = (double) softKeyboardHeight > screenHeight / 3;
                if (mVisible == visible) {
                    return;
                }

                mVisible = visible;
                if (listener != null) {
                    listener.onListener(visible, softKeyboardHeight);
                }
            }
        };
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mOnLayoutListener);
    }

    public void release() {
        if (mRootView != null) {
            mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnLayoutListener);
        }
    }

    public interface OnSoftKeyboardListener {
        void onListener(boolean isVisible, int heightDiff);
    }
}
