/*
 * Image view whose height can be tied to its width by a ratio and whose drawable is darkened with
 * a gray multiply filter while pressed. Only the two-argument constructor reads the ratio
 * styleable attribute. The other constructors leave the ratio at 0 until setRatio is called, and 0
 * passes the parent's height spec through unchanged.
 */
package com.evrovex.pps.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.evrovex.pps.R;

public class RatioImageView extends ImageView {
    private float mRatio = 0;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        mRatio = a.getFloat(R.styleable.RatioImageView_ratio, 0);
        a.recycle();
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRatio(float ratio) {
        this.mRatio = ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With ratio 1.5 and width 300 the height is forced to exactly 200; the cast truncates any
        // fraction.
        int height = mRatio != 0f ? (int) ((width) / mRatio) : heightMeasureSpec;

        super.onMeasure(widthMeasureSpec, mRatio != 0f ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) : heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Drawable drawable = getDrawable();
                if (drawable != null) {
                    // mutate keeps the filter off other views sharing this drawable's state. Up or
                    // cancel clears the filter, and every event still reaches the superclass.
                    drawable.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Drawable drawable2 = getDrawable();
                if (drawable2 != null) {
                    drawable2.mutate().clearColorFilter();
                }
                break;
        }

        return super.onTouchEvent(event);
    }
}
