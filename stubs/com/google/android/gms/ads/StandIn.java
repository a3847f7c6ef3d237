/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads, play-services-ads 17), which is not
 * served here: only the members this app calls. Loads answer on the main thread through the
 * listener the app set: an ad whose texts come from its ad unit id, or, for an ad unit id
 * containing "nofill", ERROR_CODE_NO_FILL.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** The stand-in's own rules: answers come later on the main thread; "nofill" ids do not fill. */
final class StandIn {
    private StandIn() {
    }

    static boolean fills(String adUnitId) {
        // A null unit id still fills, where the real SDK refuses to load without one.
        return adUnitId == null || !adUnitId.contains("nofill");
    }

    static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** Loads a banner or interstitial: onAdLoaded, or onAdFailedToLoad(ERROR_CODE_NO_FILL). */
    static void load(final String adUnitId, final AdListener listener, final Runnable onFill) {
        later(new Runnable() {
            @Override
            public void run() {
                if (!fills(adUnitId)) {
                    if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    return;
                }
                onFill.run();
                if (listener != null) listener.onAdLoaded();
            }
        });
    }
}
