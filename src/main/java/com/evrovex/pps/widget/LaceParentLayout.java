/*
 * A View that, in lace mode, stops its parent from intercepting touches and hands every event to
 * the listener, consuming it; otherwise touches get the default View handling. setInLaceMode also
 * copies the mode into the static Constants.LACE_MODE.
 */
package com.evrovex.pps.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evrovex.pps.utils.Constants;

public class LaceParentLayout extends View {
    private boolean mInLaceMode = true;
    private OnLaceTouchListener mOnLaceTouchListener;

    public LaceParentLayout(Context context) {
        this(context, null);
    }

    public LaceParentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LaceParentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor chains here, so lace mode starts off even though the field starts as
        // true.
        mInLaceMode = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mInLaceMode) {
            getParent().requestDisallowInterceptTouchEvent(true);
            // A listener must be set before lace mode is turned on, or this call throws on null.
            mOnLaceTouchListener.laceTouch(event);
            return true;
        } else {
            return super.onTouchEvent(event);
        }

    }
    public void setOnLaceTouchListener(OnLaceTouchListener listener) {
        mOnLaceTouchListener = listener;
    }

    public interface OnLaceTouchListener {
        void laceTouch(MotionEvent event);
    }

    public void setInLaceMode(boolean inLaceMode) {
        mInLaceMode = inLaceMode;
        Constants.LACE_MODE = mInLaceMode;
    }
}
