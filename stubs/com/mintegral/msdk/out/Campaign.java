/*
 * Stand-in for the Mintegral SDK (com.mintegral.msdk, "MTG" 9.x), which is not served here: only the
 * members this app calls. A native load answers on the main thread through the listener the app
 * set: campaigns whose texts come from the unit id, or, for a unit id containing "nofill", a
 * load error.
 */
package com.mintegral.msdk.out;

/** One native ad; its texts come from the unit id it was loaded for. */
public class Campaign {
    private final String unitId;

    Campaign(String unitId) {
        this.unitId = unitId;
    }

    public String getAppName() {
        return unitId + " title";
    }

    public String getAppDesc() {
        return unitId + " body";
    }

    public String getAdCall() {
        return unitId + " action";
    }
}
