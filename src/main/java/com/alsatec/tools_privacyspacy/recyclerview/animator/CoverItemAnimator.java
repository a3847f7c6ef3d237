/*
 * Builds a FadeInItemAnimator with the given interpolator, then disables change animations so a
 * changed item keeps its holder and is rebound without a fade.
 */
package com.alsatec.tools_privacyspacy.recyclerview.animator;

import android.view.animation.Interpolator;

/**
 * FadeInItemAnimator for cover grids: a changed item (a new cover or count) is redrawn in place
 * rather than cross-faded.
 */
public class CoverItemAnimator extends FadeInItemAnimator {

    public CoverItemAnimator(Interpolator interpolator) {
        super(interpolator);
        setSupportsChangeAnimations(false);
    }
}
