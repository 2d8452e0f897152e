/*
 * Puts space to the right and bottom of every RecyclerView item. Only adapter position 0 also gets
 * a left inset of left, so a row starts with that leading margin.
 */
package com.evrovex.pps.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemsDecoration extends RecyclerView.ItemDecoration {

    private int space;
    private int left;

    public SpacesItemsDecoration(int space,int left) {
        this.space = space;
        this.left = left;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // All other items keep a left offset of 0, so only the first item is pushed in.
        if (parent.getChildAdapterPosition(view) == 0){
            outRect.left = left;
        }
        outRect.right = space;
        outRect.bottom = space;
    }
}
