package com.evrovex.pps.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even grid spacing: every column edge, the outer ones included, is "space" wide, and each item
 * gets "space" below it. Views spanning the whole row, such as list headers, get no offsets.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private int spanCount;

    public SpaceItemDecoration(int space, int spanCount) {
        this.space = space;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int column;
        if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            if (params.getSpanSize() >= spanCount) {
                return;
            }
            column = params.getSpanIndex();
        } else {
            column = parent.getChildAdapterPosition(view) % spanCount;
        }
        // With 3 columns and space 15: left/right are 15/10, 5/5, 10/15, so every gap is 15.
        outRect.left = space - column * space / spanCount;
        outRect.right = (column + 1) * space / spanCount;
        outRect.bottom = space;
    }
}
