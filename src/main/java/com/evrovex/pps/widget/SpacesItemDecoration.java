/*
 * Gives every RecyclerView grid item half of space on the left, right and bottom. The first
 * numcolumns adapter positions get a full space on top. With space 20 and 3 columns, items 0 to 2
 * get 20 on top and the rest get 10, so neighbouring items are 20 apart.
 */
package com.evrovex.pps.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private int numcolumns;

    public SpacesItemDecoration(int space,int numcolumns) {
        this.space = space;
        this.numcolumns = numcolumns;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space/2;
        outRect.right = space/2;
        if (parent.getChildAdapterPosition(view) < numcolumns) {
            outRect.top = space;
        }else {
            outRect.top = space/2;
        }
        outRect.bottom = space/2;
    }
}
