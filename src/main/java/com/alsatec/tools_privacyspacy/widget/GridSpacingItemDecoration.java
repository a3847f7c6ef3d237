/*
 * Adds spacing to RecyclerView grid items by splitting one horizontal gap across the columns and
 * putting a full gap under every item. Each item's column comes from its adapter position modulo
 * the span count, and the left and right insets swap when the configuration is right-to-left.
 */
package com.alsatec.tools_privacyspacy.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public GridSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // The cast requires a GridLayoutManager. The modulo column index is correct only when
        // every item takes one span.
        int column = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int position = parent.getChildAdapterPosition(view) % column; // item column

        Context context = view.getContext();
        Configuration configuration = context.getResources().getConfiguration();
        int layoutDirection = configuration.getLayoutDirection();
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            outRect.left = spacing - (position + 1) * spacing / column;
            outRect.right = position * spacing / column;
        } else {
            // Worked example with spacing 30 and 3 columns: column 0 gets left 0 and right 20,
            // column 1 gets 10 and 10, column 2 gets 20 and 0. Each pair of neighbours adds up to
            // 30, and the outer edges get nothing.
            outRect.left = position * spacing / column;
            outRect.right = spacing - (position + 1) * spacing / column;
        }
        // The vertical gap goes only below each item, with no top offset.
        outRect.bottom = spacing;

    }
}
