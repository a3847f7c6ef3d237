/*
 * Draws ripple rings, or scaled bitmaps, centered in a RelativeLayout and animates them growing
 * and fading in staggered waves. The constructor reads styled attributes, then builds the shared
 * Paint, the shared centered LayoutParams, and the child views with their animators, in that
 * order, because the later steps use the attribute values and the LayoutParams. startRipple and
 * stopRipple drive one AnimatorSet behind a running flag, and releaseBitmaps frees the bitmaps
 * decoded by the bitmap variant.
 */
package com.alsatec.galleryvault.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import common.util.log.Logger;
import com.fortrust.privatespace.R;

import java.util.ArrayList;

public class RippleLayout extends RelativeLayout {

    private final static int DEFAULT_COLOR = Color.rgb(0x33, 0x99, 0xcc);

    private int rippleColor = DEFAULT_COLOR;
    private float strokeWidth = 5;
    private float rippleRadius = 150;
    private int duration;
    private int rippleViewCount;
    private float maxScale;
    private boolean running = false;
    /**
     * Shared by every child's onDraw; initPaint replaces this instance.
     */
    private Paint paint = new Paint();
    private AnimatorSet animatorSet = new AnimatorSet();
    /**
     * Milliseconds between the starts of neighboring ripples, set by computeDelayStep.
     */
    private int delayStep;
    private ArrayList<Animator> animators = new ArrayList<Animator>();
    /**
     * One LayoutParams object is reused for every child.
     */
    private LayoutParams layoutParams;
    private int bitmapResId;

    public RippleLayout(Context context) {
        this(context, null);
    }

    public RippleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // load custom attributes
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RippleLayout);
        rippleColor = typedArray.getColor(0,
                RippleLayout.DEFAULT_COLOR);
        rippleRadius = typedArray.getDimension(4,
                rippleRadius);
        duration = typedArray.getInt(1, 6000);
        // Index 5 holds the ripple count; index 3 is read as maxScale below.
        rippleViewCount = typedArray.getInt(5, 2);
        strokeWidth = typedArray.getDimension(6,
                strokeWidth);
        maxScale = typedArray.getFloat(3, 4.0f);
        bitmapResId = typedArray.getResourceId(2, 0);
        typedArray.recycle();

        initPaint();
        initLayoutParams();
        initRipples();

        Logger.info("RippleLayout, mRippleRadius:" + rippleRadius + ", mRippleViewNums:" + rippleViewCount);
    }

    private void computeDelayStep() {
        // Integer division: the defaults of 6000 ms and 2 ripples give 6000 / 2 / 2 = 1500 ms, so
        // all ripples start within the first half cycle. A count of zero throws
        // ArithmeticException.
        delayStep = duration / rippleViewCount / 2;
    }

    private void initRipples() {
        // delayStep and the set's timing must be ready before the loop creates each child's
        // animators.
        computeDelayStep();
        setupAnimatorSet();
        for (int i = 0; i < rippleViewCount; i++) {
            CircleRippleView rippleView;
            // A non-zero bitmap attribute switches every ripple to the bitmap variant; the default
            // of 0 draws stroked circles.
            if (bitmapResId != 0) {
                rippleView = new BitmapRippleView(getContext(), bitmapResId);
            } else {
                rippleView = new CircleRippleView(getContext());
            }
            addView(rippleView, layoutParams);
            addRippleAnimators(rippleView, i);
        }
        // All animators start together; the per-ripple start delays create the stagger.
        animatorSet.playTogether(animators);
    }

    private void setupAnimatorSet() {
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Each ripple gets three endlessly restarting animators: scale X and Y from 1 to maxScale, and
     * alpha from 1 to 0, all delayed by ix * delayStep. With the defaults, ripple 1 starts 1500 ms
     * after ripple 0 and each ripple grows to 4 times its size while fading out.
     */
    private void addRippleAnimators(CircleRippleView rippleView, int ix) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleView, "scaleX", 1.0f, maxScale);
        scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
        scaleXAnimator.setStartDelay(ix * delayStep);
        scaleXAnimator.setDuration(duration);
        animators.add(scaleXAnimator);

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleView, "scaleY", 1.0f, maxScale);
        scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
        scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        scaleYAnimator.setStartDelay(ix * delayStep);
        scaleYAnimator.setDuration(duration);
        animators.add(scaleYAnimator);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleView, "alpha", 1.0f, 0.0f);
        alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
        alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        alphaAnimator.setDuration(duration);
        alphaAnimator.setStartDelay(ix * delayStep);
        animators.add(alphaAnimator);
    }


    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(rippleColor);
    }

    private void initLayoutParams() {
        // Covers the radius plus the stroke: the defaults 150 and 5 give (150 + 5) * 2 = 310 px
        // square, truncated to int.
        int rippleDiameter = (int) ((rippleRadius + strokeWidth) * 2);
        layoutParams = new LayoutParams(rippleDiameter, rippleDiameter);
        layoutParams.addRule(CENTER_IN_PARENT, TRUE);
    }

    /**
     * Ripples are created INVISIBLE, so they appear only once startRipple calls this.
     */
    private void showRippleViews() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof CircleRippleView) {
                child.setVisibility(VISIBLE);
            }
        }
    }

    public void startRipple() {
        // The running flag turns repeated starts and repeated stops into no-ops.
        if (!isRunning()) {
            showRippleViews();
            animatorSet.start();
            running = true;
        }
    }

    public void stopRipple() {
        if (isRunning()) {
            animatorSet.end();
            running = false;
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Afterwards each bitmap view draws nothing, because onDraw skips a null or recycled bitmap.
     */
    public void releaseBitmaps() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof BitmapRippleView) {
                BitmapRippleView bitmapRippleView = (BitmapRippleView) child;
                bitmapRippleView.bitmap.recycle();
                bitmapRippleView.bitmap = null;
            }
        }
    }

    private class CircleRippleView extends View {
        public CircleRippleView(Context context) {
            super(context);
            setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // For a 310 px view the radius is 155, and the circle is drawn at 150 with stroke 5,
            // keeping the stroke inside the view bounds.
            float radius = Math.min(getWidth(), getHeight()) / 2;
            canvas.drawCircle(radius, radius, radius - strokeWidth, paint);
        }
    }

    private class BitmapRippleView extends CircleRippleView {
        /**
         * Package-visible so releaseBitmaps can recycle and clear it.
         */
        Bitmap bitmap;
        private Rect dstRect;
        private Rect srcRect;

        public BitmapRippleView(Context context, int bitmpResId) {
            super(context);
            bitmap = BitmapFactory.decodeResource(getResources(), bitmpResId);
            srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The size is unknown in the constructor, so the destination square is built on the
            // first draw from the laid-out size, and the whole bitmap in srcRect is scaled into
            // it.
            if (null == dstRect) {
                int radius = Math.min(getWidth(), getHeight()) / 2;
                dstRect = new Rect(0, 0, radius * 2, radius * 2);
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            }
        }
    }


}
