/*
 * Lays out the adapter's views as tags and toggles a tag's own selected state on click unless the
 * listener returns true; the library's TagFlowLayout instead wraps each tag in a container view
 * and tracks selection itself.
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for TagFlowLayout (com.zhy.view.flowlayout), which no registry serves: a FlowLayout
 * filled from a TagAdapter. A tag click goes to the OnTagClickListener; unless that returns true,
 * the layout then toggles the tag's selected state. Tags without layout params get 5 dp margins.
 */
public class TagFlowLayout extends FlowLayout {

    private TagAdapter adapter;
    private OnTagClickListener onTagClickListener;

    public interface OnTagClickListener {
        /** Returns true when the click is fully handled and the tag should not toggle. */
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        adapter.setOnDataChangedListener(this::updateTags);
        updateTags();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    @SuppressWarnings("unchecked")
    private void updateTags() {
        removeAllViews();
        int margin = Math.round(5 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = adapter.getView(this, i, adapter.getItem(i));
            final int position = i;
            tag.setOnClickListener(v -> {
                if (onTagClickListener == null || !onTagClickListener.onTagClick(v, position, this)) {
                    v.setSelected(!v.isSelected());
                }
            });
            if (tag.getLayoutParams() == null) {
                MarginLayoutParams lp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.setMargins(margin, margin, margin, margin);
                tag.setLayoutParams(lp);
            }
            addView(tag);
        }
    }
}
