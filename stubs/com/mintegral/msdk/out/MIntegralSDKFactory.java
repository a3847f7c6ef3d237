/*
 * Stand-in for the Mintegral SDK (com.mintegral.msdk, "MTG" 9.x), which is not served here: only the
 * members this app calls. A native load answers on the main thread through the listener the app
 * set: campaigns whose texts come from the unit id, or, for a unit id containing "nofill", a
 * load error.
 */
package com.mintegral.msdk.out;

import android.content.Context;

import com.mintegral.msdk.MIntegralSDK;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDKFactory {
    private static final MIntegralSDK SDK = new MIntegralSDK() {
        @Override
        public void preload(Map<String, Object> preloadMap) {
        }

        @Override
        public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
            Map<String, String> map = new HashMap<>();
            map.put("appId", appId);
            map.put("appKey", appKey);
            return map;
        }

        // Does nothing, so no SDK setup happens; the real init starts the SDK with this map.
        @Override
        public void init(Map<String, String> configurationMap, Context context) {
        }
    };

    public static MIntegralSDK getMIntegralSDK() {
        return SDK;
    }
}
