/*
 * Spreads a fixed 4-pixel gap between grid cells so that each column gives up the same total width
 * and each row after the first gets the same gap above it. RecyclerView calls getItemOffsets for
 * every child during layout.
 */
package com.alsatec.galleryvault.ui;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing = 4;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // This cast requires a GridLayoutManager; any other layout manager makes it throw.
        GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
        int spanCount = gridLayoutManager.getSpanCount();
        int index = parent.getChildAdapterPosition(view);
        int column = index % spanCount;

        // Integer division splits the gap. With spanCount 3, the left/right offsets are 0/3, 1/2
        // and 2/0, so each pair of neighbouring cells adds up to 4.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        // The first row gets no top offset, so the grid starts flush with the list's top edge.
        if (index >= spanCount) {
            outRect.top = spacing;
        }
    }
}
