/*
 * Text view that can cut its text back to what fits its current height and report how many
 * characters it removed.
 */
package com.evrovex.pps.widget;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ReadView extends AppCompatTextView {
    public ReadView(Context context) {
        super(context);
    }

    public ReadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ReadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Keeps text up to the end of the line from getLineNum and returns the dropped count. Before a
     * layout exists getCharNum returns 0, so all text is cleared and its full length is returned.
     */
    public int resize() {
        CharSequence ct = getText();
        CharSequence cresize = ct.subSequence(0, getCharNum());
        setText(cresize);
        return ct.length() - cresize.length();
    }

    public int getCharNum() {
        if (getLayout() != null) {
            return getLayout().getLineEnd(getLineNum());
        }

        return 0;
    }

    public int getCharNum(int a) {
        if (getLayout() != null) {
            return getLayout().getLineEnd(a);
        }

        return 0;
    }

    public int getLineNum() {
        Layout layout = getLayout();
        int inner = getHeight() - getPaddingTop() - getPaddingBottom() - getLineHeight();
        if (layout != null) {
            return layout.getLineForVertical(inner);
        }

        return 0;
    }
}
