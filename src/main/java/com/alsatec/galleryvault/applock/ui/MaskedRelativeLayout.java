/*
 * Dims a RelativeLayout by painting a half-transparent black fill over its whole canvas after its
 * own background is drawn. Every constructor calls initPaint, so maskPaint exists before the first
 * draw.
 */
package com.alsatec.galleryvault.applock.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MaskedRelativeLayout extends RelativeLayout {
    private Paint maskPaint;

    private void initPaint() {
        maskPaint = new Paint();
        // Integer.MIN_VALUE as an ARGB color is 0x80000000: alpha 128 with red, green and blue all
        // 0, so half-opaque black.
        maskPaint.setColor(Integer.MIN_VALUE);
        maskPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super, so it covers the background; children are drawn later by dispatchDraw
        // and stay undimmed.
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), maskPaint);
    }

    public MaskedRelativeLayout(Context context) {
        super(context);
        initPaint();
    }

    public MaskedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public MaskedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public MaskedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }
}
