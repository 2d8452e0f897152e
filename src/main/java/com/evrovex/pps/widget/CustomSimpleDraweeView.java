/*
 * Drawee view variant that clips its drawing to an outline with separately rounded corners and can
 * force its height to a fixed multiple of its width. Radii are set only through setRadius, since
 * init reads no attributes. onLayout caches the size and drops the path on a size change, and
 * onDraw clips to the outline built from those values before the drawee draws.
 */
package com.evrovex.pps.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class CustomSimpleDraweeView extends SimpleDraweeView {

    private Path path = new Path();

    private int mLeftTopRadius;                        //左上角Radius
    private int mRightTopRadius;                       //右上角Radius
    private int mLeftBottomRadius;                     //左下角Radius
    private int mRightBottomRadius;                    //右下角Radius

    //抗锯齿设置
    private DrawFilter mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Height over width; a value above zero forces the measured height.
     */
    private float widthHeightScale;

    private float width;
    private float height;

    public CustomSimpleDraweeView(Context context) {
        super(context);
        init(context, null);
    }

    public CustomSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomSimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public CustomSimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public CustomSimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        init(context, null);
    }

    /**
     * Empty, so every constructor leaves all radii at 0.
     */
    private void init(Context context, AttributeSet attrs) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (widthHeightScale > 0) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            // Width 720 with scale 0.75 measures 540 high, whatever the parent's height spec.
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
        width = (float) getWidth();
        height = (float) getHeight();

        // Nulling the path makes onDraw allocate a new one after a size change.
        if (changed) {
            path = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // path is recreated here only when onLayout has dropped it.
        if (path == null) {
            path = new Path();
        }

        // Top、Right
        path.moveTo(mLeftTopRadius, 0);
        // The outline starts after the left-top radius on the top edge and runs clockwise. Each
        // corner is a quadratic curve with the corner point as control, so width 300 and all radii
        // 30 give a straight top edge from 30 to 270.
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

        // Clip and filter are set before super.onDraw so the drawee's content lands inside the
        // outline.
        canvas.setDrawFilter(mDrawFilter);

        super.onDraw(canvas);
    }

    public void setRadius(int radius) {
        setRadius(radius, radius, radius, radius);
    }

    /**
     * Values are only stored; they apply at the next draw.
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
        widthHeightScale = scale;
        requestLayout();
    }
}
