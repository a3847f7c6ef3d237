/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads, play-services-ads 17), which is not
 * served here: only the members this app calls. Loads answer on the main thread through the
 * listener the app set: an ad whose texts come from its ad unit id, or, for an ad unit id
 * containing "nofill", ERROR_CODE_NO_FILL.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** Loads like the real one; show() shows nothing. */
public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    /**
     * Keeps no context, which the real interstitial needs to open its full-screen ad.
     */
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        StandIn.load(adUnitId, listener, new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
    }
}
