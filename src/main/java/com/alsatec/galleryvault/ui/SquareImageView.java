/*
 * An image view that reports a square size when its parent fixes the width but not the height, so
 * a cell's height follows its column width.
 */
package com.alsatec.galleryvault.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {


    public SquareImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a fixed width, use the width as the height (capped by an AT_MOST height) to draw a square image
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            int height;
            if (heightMode == MeasureSpec.AT_MOST) {
                final int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
                // For example, a width of 300 under an AT_MOST 250 height measures 300 by 250, so
                // the view is not square in that case.
                height = Math.min(width, maxHeight);
            } else {
                height = width;
            }
            setMeasuredDimension(width, height);
        } else {
            // If the height is exact, or the width is not exact, the normal ImageView measurement
            // runs unchanged.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
