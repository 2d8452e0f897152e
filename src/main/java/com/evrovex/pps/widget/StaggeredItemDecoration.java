/*
 * Adds spacing around the cells of a StaggeredGridLayoutManager list so that the gap between
 * columns equals the outer margin. A numcolumns of 2 uses a two-column scheme, and any other value
 * is treated as three columns. getItemOffsets reads each view's span index from its layout params,
 * so the list must use StaggeredGridLayoutManager or the cast fails.
 */
package com.evrovex.pps.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class StaggeredItemDecoration extends RecyclerView.ItemDecoration {

    private int space;
    private int numcolumns;
    private boolean hasHeader = false;

    public StaggeredItemDecoration(int space, int numcolumns) {
        this.space = space;
        this.numcolumns = numcolumns;
    }

    public StaggeredItemDecoration(int space, int numcolumns,boolean hasHeader) {
        this.space = space;
        this.numcolumns = numcolumns;
        this.hasHeader = hasHeader;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (numcolumns == 2) {
            // With a header, the item at adapter position 1 (not 0) gets only a bottom gap, with
            // no side or top offsets.
            if(parent.getChildAdapterPosition(view) == 1&&hasHeader){
                outRect.bottom = space;
            }else {
                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                // Example with space 20: span 0 gets left 20 and right 10, span 1 gets left 10 and
                // right 20, so the middle gap is 10 + 10 = 20, the same as each outer edge.
                if (params.getSpanIndex() % 2 == 0) {
                    outRect.left = space;
                    outRect.right = space / 2;
                } else {
                    outRect.left = space / 2;
                    outRect.right = space;
                }

                // The top is a fixed 2 pixels when there is a header, otherwise space/4, which is
                // 5 for space 20.
                if(hasHeader){
                    outRect.top = 2;
                }else {
                    outRect.top = space / 4;
                }
            }
        } else {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            // With three spans and space 20 the sides are 20/10, 10/10 and 10/20, so each inner
            // gap is again 20.
            if (params.getSpanIndex() % 3 == 0) {
                outRect.left = space;
                outRect.right = space / 2;
            } else if (params.getSpanIndex() % 3 == 1) {
                outRect.left = space / 2;
                outRect.right = space / 2;
            } else {
                outRect.left = space / 2;
                outRect.right = space;
            }

            outRect.top = space / 4;
        }
    }

}
