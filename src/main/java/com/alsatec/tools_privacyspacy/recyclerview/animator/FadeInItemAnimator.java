/*
 * Wraps DefaultItemAnimator so its add and remove fades use an interpolator chosen by the caller.
 * Each override first lets the superclass queue the animation, then sets the interpolator on the
 * item view's ViewPropertyAnimator before the queued fade runs. Moves and changes keep the
 * superclass defaults.
 */
package com.alsatec.tools_privacyspacy.recyclerview.animator;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Interpolator;

/**
 * DefaultItemAnimator (items fade in and out) whose fades run with the given interpolator.
 */
public class FadeInItemAnimator extends DefaultItemAnimator {
    private final Interpolator interpolator;

    public FadeInItemAnimator(Interpolator interpolator) {
        // Stored once and applied again to every item that is added or removed.
        this.interpolator = interpolator;
    }

    // DefaultItemAnimator resets the view's animator to its own interpolator here and starts the
    // fade later without setting one, so the one set after super is what the fade uses.
    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        boolean result = super.animateAdd(holder);
        holder.itemView.animate().setInterpolator(interpolator);
        return result;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // This follows the same order as animateAdd, because an interpolator set before super
        // would be reset by the superclass.
        boolean result = super.animateRemove(holder);
        holder.itemView.animate().setInterpolator(interpolator);
        return result;
    }
}
