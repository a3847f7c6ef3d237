/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), which is not served here: only the
 * members this app calls. Loads answer on the main thread through the listener the app set: an ad
 * whose texts come from its placement id, or, for a placement id containing "nofill", a no-fill
 * error (code 1001).
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    private final String placementId;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandIn.load(this, listener);
    }

    /**
     * Does nothing here; the real destroy releases the ad.
     */
    public void destroy() {
    }
}
