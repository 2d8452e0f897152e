/*
 * Image view that clips its drawing to a rectangle with separately rounded corners and can force
 * its height to a fixed multiple of its width. Radii come from XML attributes or setRadius.
 * onLayout records the size, and onDraw builds the clipping outline from that size and the radii
 * before the image is drawn. setWidthHeightScale triggers a new measure with the forced height.
 */
package com.evrovex.pps.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.evrovex.pps.R;

public class CustomImageView extends ImageView {

    private Path path = new Path();

    /**
     * 左上角Radius
     */
    private int mLeftTopRadius;

    /**
     * 右上角Radius
     */
    private int mRightTopRadius;

    /**
     * 左下角Radius
     */
    private int mLeftBottomRadius;

    /**
     * 右下角Radius
     */
    private int mRightBottomRadius;

    /**
     * 抗锯齿设置
     */
    private DrawFilter mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Height divided by width; zero or a negative value leaves measuring to the normal rules.
     */
    private float widthHeightScale;

    private float width;
    private float height;

    public CustomImageView(Context context) {
        this(context, null);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Views built in code without attributes skip both the software layer and the attribute
        // reads, so all radii stay 0 until setRadius is called.
        if (context == null || attrs == null) {
            return;
        }

        // Clipping to a path on a hardware-accelerated canvas is unsupported before API 18, so
        // older devices draw this view in software.
        if (Build.VERSION.SDK_INT < 18) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.CustomImageView);
        mLeftTopRadius = (int) ta.getDimension(
                R.styleable.CustomImageView_leftTopRadius, 0);

        mRightTopRadius = (int) ta.getDimension(
                R.styleable.CustomImageView_rightTopRadius, 0);

        mLeftBottomRadius = (int) ta.getDimension(
                R.styleable.CustomImageView_leftBottomRadius, 0);

        mRightBottomRadius = (int) ta.getDimension(
                R.styleable.CustomImageView_rightBottomRadius, 0);

        float radius = ta.getDimension(
                R.styleable.CustomImageView_radius, 0);

        // A nonzero radius attribute overrides all four per-corner values.
        if (radius != 0) {
            mLeftTopRadius = mRightTopRadius = mLeftBottomRadius = mRightBottomRadius = (int) radius;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (widthHeightScale > 0) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            // Height follows width whatever the parent's height spec: width 1080 with scale 0.5
            // gives 540.
            int heightSize = (int) (widthSize * widthHeightScale);
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cached for onDraw, which builds the outline from these fields.
        width = (float) getWidth();
        height = (float) getHeight();

        // Dropping the path on size change makes onDraw rebuild it; otherwise the path is reused
        // and reset before it is rebuilt every draw.
        if (changed) {
            path = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (path == null) {
            path = new Path();
        }
        path.reset();

        // Top、Right
        path.moveTo(mLeftTopRadius, 0);
        // Each corner is a quadratic curve whose control point is the corner itself. For width 200
        // and all radii 20, the top edge runs from x 20 to 180 and then curves down to (200, 20).
        path.lineTo(width - mRightTopRadius, 0);
        path.quadTo(width, 0, width, mRightTopRadius);

        // Right、Bottom
        path.lineTo(width, height - mRightBottomRadius);
        path.quadTo(width, height, width - mRightBottomRadius, height);

        // Bottom、Left
        path.lineTo(mLeftBottomRadius, height);
        path.quadTo(0, height, 0, height - mLeftBottomRadius);

        // Left、Top
        path.lineTo(0, mLeftTopRadius);
        path.quadTo(0, 0, mLeftTopRadius, 0);

        // clipPath
        canvas.clipPath(path);

        canvas.setDrawFilter(mDrawFilter);

        // Clip and filter must be in place before super.onDraw so the image is drawn inside the
        // outline.
        super.onDraw(canvas);
    }

    public void setRadius(int radius) {
        setRadius(radius, radius, radius, radius);
    }

    /**
     * New radii take effect on the next draw; this method does not request one.
     */
    public void setRadius(int leftTop, int rightTop, int leftBottom, int rightBottom) {
        this.mLeftTopRadius = leftTop;
        this.mRightTopRadius = rightTop;
        this.mLeftBottomRadius = leftBottom;
        this.mRightBottomRadius = rightBottom;
    }

    /**
     * 设置高宽比例
     * @param scale
     */
    public void setWidthHeightScale(float scale) {
        // Stored before requestLayout so the rerun onMeasure sees the new ratio.
        widthHeightScale = scale;
        requestLayout();
    }
}
