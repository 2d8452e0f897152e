package com.evrovex.pps.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.pps.R;

/**
 * ImageView clipped to a rounded rectangle. The corner radius comes from the "radius" attribute
 * (4dp by default); a radius of half the shorter side or more gives a circle or a pill shape.
 */
public class RoundImageView extends ImageView {

    private float mRadius;
    private Path mPath = new Path();
    private RectF mRect = new RectF();

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        mRadius = a.getDimension(R.styleable.RoundImageView_radius, DensityUtil.dip2px(context, 4));
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(0, 0, getWidth(), getHeight());
        float radius = Math.min(mRadius, Math.min(getWidth(), getHeight()) / 2f);
        mPath.reset();
        mPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
