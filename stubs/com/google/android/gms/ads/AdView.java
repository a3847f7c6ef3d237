/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads, play-services-ads 17), which is not
 * served here: only the members this app calls. Loads answer on the main thread through the
 * listener the app set: an ad whose texts come from its ad unit id, or, for an ad unit id
 * containing "nofill", ERROR_CODE_NO_FILL.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A plain, empty layout where the real SDK shows a banner. */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignores the size, which the real AdView uses to lay out its banner.
     */
    public void setAdSize(AdSize adSize) {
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
            }
        });
    }

    public void destroy() {
    }
}
