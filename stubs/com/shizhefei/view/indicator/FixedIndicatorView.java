package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for FixedIndicatorView of ViewPagerIndicator (com.shizhefei), which no registry serves:
 * a horizontal row of tabs sharing the width equally. The selected tab is marked selected (for
 * state-list backgrounds) and the scroll bar, if set, is drawn under it and slides with the pager.
 */
public class FixedIndicatorView extends LinearLayout implements Indicator {

    /** Tabs share the width equally; ScrollIndicatorView turns this off and lets tabs wrap. */
    boolean split = true;

    private IndicatorAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private OnTransitionListener onTransitionListener;
    private ScrollBar scrollBar;
    private int currentItem;
    private int scrollPosition;
    private float scrollOffset;
    private final Runnable dataObserver = this::updateTabs;

    public FixedIndicatorView(Context context) {
        this(context, null);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerObserver(dataObserver);
        }
        updateTabs();
    }

    /** Rebuilds the tabs, handing each position its old view back as convertView. */
    private void updateTabs() {
        List<View> oldTabs = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            oldTabs.add(getChildAt(i));
        }
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View tab = adapter.getView(i, i < oldTabs.size() ? oldTabs.get(i) : null, this);
            final int position = i;
            tab.setOnClickListener(v -> onTabClick(position));
            // A tab keeps the size its layout gives it; tabs share the width of a row that has one.
            LayoutParams lp = tab.getLayoutParams() instanceof MarginLayoutParams
                    ? new LayoutParams((MarginLayoutParams) tab.getLayoutParams())
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            if (split && (getLayoutParams() == null || getLayoutParams().width != LayoutParams.WRAP_CONTENT)) {
                lp.width = 0;
                lp.weight = 1;
            }
            addView(tab, lp);
        }
        setCurrentItem(Math.max(0, Math.min(currentItem, count - 1)));
    }

    private void onTabClick(int position) {
        int preSelect = currentItem;
        setCurrentItem(position);
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(getChildAt(position), position, preSelect);
        }
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    @Override
    public void setOnTransitionListener(OnTransitionListener listener) {
        onTransitionListener = listener;
        notifyTransition();
    }

    @Override
    public void setScrollBar(ScrollBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    @Override
    public void setCurrentItem(int item) {
        currentItem = item;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == item);
        }
        onPageScrolled(item, 0);
    }

    @Override
    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        scrollPosition = position;
        scrollOffset = positionOffset;
        notifyTransition();
        invalidate();
    }

    private void notifyTransition() {
        if (onTransitionListener == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            float percent = i == scrollPosition ? 1 - scrollOffset : i == scrollPosition + 1 ? scrollOffset : 0;
            onTransitionListener.onTransition(getChildAt(i), i, percent);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = getChildAt(scrollPosition);
        if (scrollBar == null || tab == null) {
            return;
        }
        View next = getChildAt(scrollPosition + 1);
        float center = tab.getLeft() + tab.getWidth() / 2f;
        float tabWidth = tab.getWidth();
        if (next != null) {
            center += (next.getLeft() + next.getWidth() / 2f - center) * scrollOffset;
            tabWidth += (next.getWidth() - tabWidth) * scrollOffset;
        }
        int width = scrollBar.getWidth((int) tabWidth);
        int height = scrollBar.getHeight(tab.getHeight());
        View bar = scrollBar.getSlideView();
        bar.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        bar.layout(0, 0, width, height);
        float top;
        switch (scrollBar.getGravity()) {
            case TOP:
                top = 0;
                break;
            case CENTER:
                top = (getHeight() - height) / 2f;
                break;
            default:
                top = getHeight() - height;
                break;
        }
        canvas.save();
        canvas.translate(center - width / 2f, top);
        bar.draw(canvas);
        canvas.restore();
    }
}
