/*
 * Classifies touches on a view as a single click, a double click or a long press by timing. The
 * first press starts a 500 ms check on a Handler, and a second press within that window fires
 * onDoubleClick at once. When the check runs, a finger still down counts as a long press, which
 * only logs; a released finger with no double click fires onSingleClick. The fields carry this
 * state between touch events and the delayed check, which resets them.
 */
package com.evrovex.pps.widget;

import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class OnClickListener implements View.OnTouchListener {
    private long firstClickTime;
    private long secondClickTime;
    private long stillTime;
    private ClickCallback mCallback;
    private boolean isUp = false;
    private boolean isDoubleClick = false;

    public OnClickListener(ClickCallback callback) {
        mCallback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isUp = false;
                // Both times are zero only when no press is pending, so this branch opens a new
                // window.
                if (firstClickTime == 0 & secondClickTime == 0) {
                    firstClickTime = System.currentTimeMillis();
                    // The no-argument Handler posts to the current thread's looper, so the check
                    // runs on the thread that received the touch.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isUp) {
                                /**
                                 * 500ms后仍未松开，视为长按
                                 */
                                Log.d(TAG, "\u957f\u5b89");
                                firstClickTime = 0;
                                secondClickTime = 0;
                                isDoubleClick = false;
                            } else {
                                if (!isDoubleClick && mCallback != null) {
                                    /**
                                     * 已松开且未发生双击，视为单击
                                     */
                                    mCallback.onSingleClick();
                                    Log.d(TAG, "\u70b9\u51fb");
                                }
                                isDoubleClick = false;
                                firstClickTime = 0;
                                secondClickTime = 0;
                            }
                        }
                    }, 500);
                } else {
                    secondClickTime = System.currentTimeMillis();
                    // For a first press at 1000 ms and a second at 1300 ms, stillTime is 300, so a
                    // double click fires. The check at 1500 ms then sees isDoubleClick and skips
                    // the single click.
                    stillTime = secondClickTime - firstClickTime;
                    if (stillTime < 500 ) {

                        if (mCallback != null) {
                            mCallback.onDoubleClick();
                            Log.d("OnClickListener", "\u53cc\u51fb");
                            isDoubleClick = true;
                            firstClickTime = 0;
                            secondClickTime = 0;
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                isUp = true;
                break;
        }
        // Returns true for every action so the view keeps receiving the rest of the gesture.
        return true;
    }

    private static final String TAG = "OnClickListener";

    /**
     * 点击回调
     */
    public interface ClickCallback {
        void onSingleClick();

        void onDoubleClick();
    }
}
