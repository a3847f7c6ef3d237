/*
 * Fades a view in or out while it slides up from, or down to, its own height below. Each run lasts
 * 300 ms on a decelerating curve. show and hide each start a new animator on the same target. The
 * shown flag records which of the two was called last, and it is set as soon as the animation
 * starts, not when it ends.
 */
package com.alsatec.galleryvault.ui;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class ViewFadeAnimator {
    public ViewFadeAnimator(View target) {
        this.target = target;
    }

    private View target;
    private boolean shown = false;

    private void fadeIn() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                target.setAlpha(value);
                // The offset runs from the full height at value 0 to none at value 1. For example,
                // a 120-pixel view starts 120 pixels lower.
                target.setTranslationY(target.getHeight() * (1 - value));
                // Setting VISIBLE on every frame makes a view that fadeOut left GONE appear again
                // from the first frame.
                target.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }

    private void fadeOut() {
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                target.setAlpha(value);
                target.setTranslationY(target.getHeight() * (1 - value));
                // Only the frame whose animated value is exactly 0 removes the view from layout.
                if (value == 0) {
                    target.setVisibility(View.GONE);
                }
            }
        });
        animator.start();
    }

    public void hide() {
        fadeOut();
        shown = false;
    }

    public boolean isShown() {
        return shown;
    }

    public void show() {
        fadeIn();
        shown = true;
    }
}
