package com.alsatec.galleryvault.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that measures itself as a square unless both dimensions are unconstrained.
 */
public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
            // No constraint in either direction: measure normally
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // In UNSPECIFIED mode the size is usually 0, so a single unconstrained dimension
            // takes the size of the constrained one.
            int target = widthMode == MeasureSpec.UNSPECIFIED ? heightSize
                    : heightMode == MeasureSpec.UNSPECIFIED ? widthSize
                    : Math.min(widthSize, heightSize);
            // Square with the smaller of the two sizes
            setMeasuredDimension(target, target);
        }
    }
}
