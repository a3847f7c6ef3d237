/*
 * Draws a solid strip of dividerSize pixels after each visible child of a RecyclerView, painted
 * over the items in onDrawOver. The orientation fixed at construction picks between a full-width
 * horizontal line below each child and a full-height vertical line right of each child. setColor
 * and setDividerSize change the shared Paint and width, which are read on every draw. No item
 * offsets are reserved, so the strip covers whatever lies just past the child's margin.
 */
package com.alsatec.galleryvault.media.video.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private int orientation;
    /**
     * Thickness of each strip in pixels; it is added to the child's edge coordinate, so 0 draws an
     * empty rectangle.
     */
    private int dividerSize = 1;
    private Paint paint;

    /**
     * Defaults to a vertical list, which gets horizontal lines.
     */
    public DividerItemDecoration() {
        this(LinearLayoutManager.VERTICAL);
    }

    public DividerItemDecoration(int orientation) {
        this.orientation = orientation;
        paint = new Paint();
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setDividerSize(int dividerSize) {
        this.dividerSize = dividerSize;
    }

    /**
     * Example: a child whose bottom is 200 with bottomMargin 8 and dividerSize 2 gets a rectangle
     * from y 208 to 210, spanning the parent's width between its left and right padding.
     */
    protected void drawHorizontal(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // The cast needs RecyclerView.LayoutParams, which extends MarginLayoutParams, so the
            // child's margins can be read.
            final ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            canvas.drawRect(left, top, right, bottom, paint);
        }
    }

    protected void drawVertical(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Example: a child whose right edge is 300 with rightMargin 0 and dividerSize 1 gets a
            // strip from x 300 to 301, spanning the padded height.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            canvas.drawRect(left, top, right, bottom, paint);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // onDrawOver runs after the items are drawn, so the strips appear on top of item content.
        super.onDrawOver(c, parent, state);
        // a vertical list gets horizontal divider lines below each child
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

}
