/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), which is not served here: only the
 * members this app calls. Loads answer on the main thread through the listener the app set: an ad
 * whose texts come from its placement id, or, for a placement id containing "nofill", a no-fill
 * error (code 1001).
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** The stand-in's own rules: answers come later on the main thread; "nofill" ids do not fill. */
final class StandIn {
    static final int NO_FILL = 1001;

    private StandIn() {
    }

    static boolean fills(String placementId) {
        return placementId == null || !placementId.contains("nofill");
    }

    static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** Loads a single ad: the listener hears onAdLoaded, or onError with a no-fill error. */
    static void load(final Ad ad, final AdListener listener) {
        later(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (fills(ad.getPlacementId())) {
                    listener.onAdLoaded(ad);
                } else {
                    listener.onError(ad, new AdError(NO_FILL, "No Fill"));
                }
            }
        });
    }
}
