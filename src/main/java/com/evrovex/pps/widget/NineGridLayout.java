package com.evrovex.pps.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrovex.library.common.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Up to nine pictures in a grid: three columns of square cells, two columns for exactly four
 * pictures. A single picture is sized by displayOneImage through setOneImageLayoutParams (one cell
 * until then). Subclasses load the pictures and handle taps.
 */
public abstract class NineGridLayout extends ViewGroup {

    private static final int MAX_COUNT = 9;

    private int mSpacing;
    private List<String> mUrlList = new ArrayList<>();
    // 单张图片的宽高，0 表示按一个格子显示
    private int mOneWidth;
    private int mOneHeight;
    // displayOneImage 返回 false 时，单张图片按比例缩到不超过父宽度
    private boolean mFitOne;
    private boolean mDisplayed;

    public NineGridLayout(Context context) {
        this(context, null);
    }

    public NineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = DensityUtil.dip2px(context, 3);
    }

    /**
     * Shows the given pictures (the first nine); they are loaded once the grid has its width.
     */
    public void setUrlList(List<String> urlList) {
        mUrlList.clear();
        if (urlList != null) {
            mUrlList.addAll(urlList.subList(0, Math.min(urlList.size(), MAX_COUNT)));
        }
        removeAllViews();
        mOneWidth = mOneHeight = 0;
        mFitOne = false;
        mDisplayed = false;
        for (int i = 0; i < mUrlList.size(); i++) {
            final int index = i;
            RatioImageView imageView = new RatioImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickImage(index, mUrlList.get(index), mUrlList);
                }
            });
            addView(imageView);
        }
        requestLayout();
    }

    /**
     * Sets the size of the single picture; called from displayOneImage.
     */
    protected void setOneImageLayoutParams(RatioImageView imageView, int width, int height) {
        mOneWidth = width;
        mOneHeight = height;
        requestLayout();
    }

    /**
     * Loads the only picture and may size it with setOneImageLayoutParams. Returns true when that
     * size is final, false to have it scaled down to fit parentWidth.
     */
    protected abstract boolean displayOneImage(RatioImageView imageView, String url, int parentWidth);

    protected abstract void displayImage(RatioImageView imageView, String url);

    protected abstract void onClickImage(int i, String url, List<String> urlList);

    private int columns() {
        return getChildCount() == 4 ? 2 : 3;
    }

    private int cellSize(int width) {
        return (width - mSpacing * 2) / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int cell = cellSize(width);
        int height = 0;
        if (count == 1) {
            int w = mOneWidth > 0 ? mOneWidth : cell;
            int h = mOneHeight > 0 ? mOneHeight : cell;
            if (mFitOne && w > width) {
                h = h * width / w;
                w = width;
            }
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            height = h;
        } else if (count > 1) {
            int rows = (count + columns() - 1) / columns();
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
            }
            height = rows * cell + (rows - 1) * mSpacing;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int cell = cellSize(r - l);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int left = (i % columns()) * (cell + mSpacing);
            int top = (i / columns()) * (cell + mSpacing);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        // 首次得到宽度后再加载图片，单张图片此时已有一个格子的大小
        if (!mDisplayed && count > 0 && r - l > 0) {
            mDisplayed = true;
            post(new Runnable() {
                @Override
                public void run() {
                    display();
                }
            });
        }
    }

    private void display() {
        if (getChildCount() == 1) {
            mFitOne = !displayOneImage((RatioImageView) getChildAt(0), mUrlList.get(0), getWidth());
            requestLayout();
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            displayImage((RatioImageView) getChildAt(i), mUrlList.get(i));
        }
    }
}
