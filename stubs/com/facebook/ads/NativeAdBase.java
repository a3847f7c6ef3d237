/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), which is not served here: only the
 * members this app calls. Loads answer on the main thread through the listener the app set: an ad
 * whose texts come from its placement id, or, for a placement id containing "nofill", a no-fill
 * error (code 1001).
 */
package com.facebook.ads;

import android.content.Context;

public abstract class NativeAdBase implements Ad {
    private final String placementId;
    private NativeAdListener listener;

    NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandIn.load(this, listener);
    }

    public void destroy() {
    }

    public String getAdvertiserName() {
        // Built from the placement id; the real ad returns the advertiser's name from the served
        // ad.
        return placementId + " title";
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    public String getAdBodyText() {
        return placementId + " body";
    }

    public String getAdCallToAction() {
        return placementId + " action";
    }

    /** The real one returns a rating object, or null when the ad has none, as here. */
    public Object getAdStarRating() {
        return null;
    }
}
