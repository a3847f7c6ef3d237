/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), which is not served here: only the
 * members this app calls. Loads answer on the main thread through the listener the app set: an ad
 * whose texts come from its placement id, or, for a placement id containing "nofill", a no-fill
 * error (code 1001).
 */
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final Context context;
    private final String placementId;
    private final int numAdsRequested;
    private final List<NativeAd> ads = new ArrayList<>();
    private int next;
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
        this.context = context;
        this.placementId = placementId;
        this.numAdsRequested = numAdsRequested;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Empty here; this stub never refreshes on its own, so nothing is stopped.
     */
    public void disableAutoRefresh() {
    }

    public void loadAds() {
        StandIn.later(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!StandIn.fills(placementId)) {
                    listener.onAdError(new AdError(StandIn.NO_FILL, "No Fill"));
                    return;
                }
                ads.clear();
                // Always fills exactly numAdsRequested ads; the real manager may return fewer.
                for (int i = 0; i < numAdsRequested; i++) {
                    ads.add(new NativeAd(context, placementId));
                }
                listener.onAdsLoaded();
            }
        });
    }

    public int getUniqueNativeAdCount() {
        return ads.size();
    }

    public NativeAd nextNativeAd() {
        if (ads.isEmpty()) {
            return null;
        }
        return ads.get(next++ % ads.size());
    }
}
