/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), which is not served here: only the
 * members this app calls. Loads answer on the main thread through the listener the app set: an ad
 * whose texts come from its placement id, or, for a placement id containing "nofill", a no-fill
 * error (code 1001).
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * Empty here; the real call registers views for click and impression tracking.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView,
                                           List<View> clickableViews) {
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView) {
    }

    public void unregisterView() {
    }
}
