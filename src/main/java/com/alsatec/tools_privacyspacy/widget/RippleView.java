/*
 * Draws a translucent white circle that grows from a point until it reaches the farthest corner of
 * the view. A ValueAnimator drives it, updating the radius and redrawing on every frame. When the
 * animation ends, the circle is cleared and the registered listener, if any, is called with this
 * view. The duration and listener are plain fields, read when a ripple starts and when it ends.
 * Each call to startRipple creates its own animator, so overlapping calls share the one radius
 * field.
 */
package com.alsatec.tools_privacyspacy.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle that spreads from a point until it covers the view, then tells its listener.
 */
public class RippleView extends View {

    public interface OnRippleCompleteListener {
        void onRippleComplete(RippleView rippleView);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int rippleDuration = 300;
    private OnRippleCompleteListener listener;
    private float centerX;
    private float centerY;
    private float radius;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 96 out of 255 makes the circle about 38% opaque white.
        paint.setColor(Color.argb(96, 255, 255, 255));
    }

    public void setRippleDuration(int rippleDuration) {
        this.rippleDuration = rippleDuration;
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        this.listener = listener;
    }

    /** Spreads from (x, y); the listener set at the end is the one told. */
    public void startRipple(int x, int y) {
        centerX = x;
        centerY = y;
        // dx and dy are the distances to the farther horizontal and vertical edges, and their
        // hypotenuse reaches the farthest corner; for example, a ripple at (30, 40) in a 100x200
        // view gives dx 70, dy 160 and a final radius of about 174.6.
        float dx = Math.max(x, getWidth() - x);
        float dy = Math.max(y, getHeight() - y);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, (float) Math.hypot(dx, dy));
        animator.setDuration(rippleDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The radius goes back to 0 so that onDraw skips the circle once the ripple has
                // finished.
                radius = 0;
                invalidate();
                if (listener != null) {
                    listener.onRippleComplete(RippleView.this);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Between ripples the radius stays 0, so the view draws nothing of its own.
        if (radius > 0) {
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }
}
