/*
 * A seek bar whose touch input can be switched off with setCanSeek. While it is off, touches
 * return false and never reach the seek bar, so the user cannot drag it.
 */
package com.evrovex.pps.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class LaceSeekbar extends AppCompatSeekBar{
    private boolean mCanSeek = true;
    public LaceSeekbar(Context context) {
        super(context);
    }

    public LaceSeekbar(Context context, AttributeSet attrs) {
        // Passing seekBarStyle gives the standard seek bar look when the view is inflated from
        // XML.
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public LaceSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCanSeek(boolean canSeek) {
        mCanSeek = canSeek;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCanSeek) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }
}
