/*
 * Stand-in for the Mintegral SDK (com.mintegral.msdk, "MTG" 9.x), which is not served here: only the
 * members this app calls. A native load answers on the main thread through the listener the app
 * set: campaigns whose texts come from the unit id, or, for a unit id containing "nofill", a
 * load error.
 */
package com.mintegral.msdk;

import android.content.Context;

import java.util.Map;

public interface MIntegralSDK {
    void preload(Map<String, Object> preloadMap);

    Map<String, String> getMTGConfigurationMap(String appId, String appKey);

    void init(Map<String, String> configurationMap, Context context);
}
