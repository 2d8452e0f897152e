/*
 * A RelativeLayout that treats large changes in its own height as the soft keyboard opening or
 * closing and reports them to a registered listener. The first layout, where the old width or
 * height is zero, is skipped.
 */
package com.evrovex.pps.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

public class AdjustSizeLinearRelativeLayout extends RelativeLayout {


    private int mChangeSize = 200;

    public AdjustSizeLinearRelativeLayout(Context context) {
        super(context);
    }

    public AdjustSizeLinearRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);


        Log.e("###dev", "change" + w + " " + h + " " + oldw + " " + oldh);
        if (oldw != 0 && oldh != 0) {
            if (boardListener != null) {
                // A shrink from 1800 to 1000 px gives h - oldh = -800, below -200, so
                // keyBoardVisable(800) fires. Changes of 200 px or less either way report nothing.
                if (oldw != 0 && h - oldh < -mChangeSize) {
                    boardListener.keyBoardVisable(Math.abs(h - oldh));
                }
                if (oldw != 0 && h - oldh > mChangeSize) {
                    boardListener.keyBoardInvisable(Math.abs(h - oldh));
                }
            }
        }
    }

    SoftkeyBoardListener boardListener;

    public void setSoftKeyBoardListener(SoftkeyBoardListener softKeyBoardListener) {
        this.boardListener = softKeyBoardListener;
    }

    public interface SoftkeyBoardListener {
        void keyBoardVisable(int keyBoardHeight);

        void keyBoardInvisable(int keyBoardHeight);
    }
}
