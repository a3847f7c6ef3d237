/*
 * Stand-in for the Mintegral SDK (com.mintegral.msdk, "MTG" 9.x), which is not served here: only the
 * members this app calls. A native load answers on the main thread through the listener the app
 * set: campaigns whose texts come from the unit id, or, for a unit id containing "nofill", a
 * load error.
 */
package com.mintegral.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MtgNativeHandler {
    private final Map<String, Object> properties;
    private NativeListener.NativeAdListener listener;

    public MtgNativeHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
    }

    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    /** Answers "ad_num" campaigns (default 1) for the unit id, or an error for a "nofill" id. */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                String unitId = String.valueOf(properties.get("unit_id"));
                if (unitId.contains("nofill")) {
                    listener.onAdLoadError("EXCEPTION_RETURN_EMPTY");
                    return;
                }
                Object num = properties.get("ad_num");
                int count = num instanceof Integer ? (Integer) num : 1;
                List<Campaign> campaigns = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    campaigns.add(new Campaign(unitId));
                }
                listener.onAdLoaded(campaigns, 0);
            }
        });
    }

    public void release() {
    }

    /**
     * Empty, so clicks and impressions never reach the listener; the real handler tracks them
     * through this view.
     */
    public void registerView(View view, Campaign campaign) {
    }
}
