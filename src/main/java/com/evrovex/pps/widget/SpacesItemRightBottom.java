/*
 * Adds space pixels to the right and bottom of every RecyclerView item, leaving left and top at
 * zero, so gaps fall after each item.
 */
package com.evrovex.pps.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemRightBottom extends RecyclerView.ItemDecoration {
    private int space;

    public SpacesItemRightBottom(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.right = space;
        outRect.bottom = space;
    }
}
