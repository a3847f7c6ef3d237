/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads, play-services-ads 17), which is not
 * served here: only the members this app calls. Loads answer on the main thread through the
 * listener the app set: an ad whose texts come from its ad unit id, or, for an ad unit id
 * containing "nofill", ERROR_CODE_NO_FILL.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
