/*
 * Pads each grid cell from one spacing value: outer columns get the full spacing on their outer
 * edge and half on the inner edge, inner columns get half on both sides, and every cell gets half
 * above and below, so two neighbouring halves make one full gap.
 */
package com.alsatec.galleryvault.media.Photo.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int columnCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        // With spacing 8 and 4 spans, position 7 is column 3, so it gets left 4 and right 8.
        int column = position % columnCount;
        outRect.left = column != 0 ? this.spacing / 2 : this.spacing;
        outRect.right = (column + 1) == columnCount ? this.spacing : this.spacing / 2;
        int defaultSpace = this.spacing / 2;
        outRect.bottom = defaultSpace;
        outRect.top = defaultSpace;
    }
}
