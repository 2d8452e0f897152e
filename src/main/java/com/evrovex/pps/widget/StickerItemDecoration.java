/*
 * Gives every cell of a GridLayoutManager list space/2 on the left, right and top, whatever its
 * span index. Neighbours are therefore a full space apart and the outer edges get half: space 20
 * gives 10 on each side and a 20-pixel gap between columns.
 */
package com.evrovex.pps.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class StickerItemDecoration extends RecyclerView.ItemDecoration {

    private int space;
    private int numcolumns;

    public StickerItemDecoration(int space, int numcolumns) {
        this.space = space;
        this.numcolumns = numcolumns;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast needs a GridLayoutManager; with any other manager it throws ClassCastException.
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        if (params.getSpanIndex() % 3 == 0) {
            outRect.left = space / 2;
            outRect.right = space / 2;
        } else if (params.getSpanIndex() % 3 == 1) {
            outRect.left = space / 2;
            outRect.right = space / 2;
        } else {
            outRect.left = space / 2;
            outRect.right = space / 2;
        }
        outRect.top = space / 2;
    }

}
