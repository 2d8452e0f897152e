/*
 * Registers a global-layout listener on the activity's content child. Whenever the visible window
 * area changes, it sets that view's height so the view ends at the top of the on-screen keyboard,
 * or returns it to MATCH_PARENT. One instance lives per activity and keeps the last visible bottom
 * it saw, so repeat layouts are ignored.
 */
package com.evrovex.library.common.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 输入法弹出时调整界面高度。全屏/透明状态栏的界面里adjustResize不起作用，这里监听可见区域的变化，
 * 把content的子布局高度改成键盘上方剩下的高度，键盘收起后恢复。
 */
public class InputMothedUtil implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View mChildOfContent;
    /**
     * Starts at 0, so the first layout always goes through.
     */
    private int mUsableHeightPrevious;

    /**
     * Call after setContentView.
     */
    public static void assistActivity(Activity activity) {
        // The view tree observer holds the listener, so the instance needs no other reference.
        new InputMothedUtil(activity);
    }

    private InputMothedUtil(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        // Needs setContentView to have run first, or the content frame has no child.
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom;
        // This check also stops a loop: the requestLayout below triggers another global layout
        // with the same bottom.
        if (usableHeightNow == mUsableHeightPrevious) {
            return;
        }
        mUsableHeightPrevious = usableHeightNow;
        int rootHeight = mChildOfContent.getRootView().getHeight();
        ViewGroup.LayoutParams params = mChildOfContent.getLayoutParams();
        // A visible area more than a quarter shorter than the window means the keyboard is up.
        if (rootHeight - usableHeightNow > rootHeight / 4) {
            int[] location = new int[2];
            mChildOfContent.getLocationOnScreen(location);
            // Subtracting the child's top on screen makes the child end at the visible bottom: a
            // top of 0 gives a height of 1100.
            params.height = usableHeightNow - location[1];
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        mChildOfContent.requestLayout();
    }
}
