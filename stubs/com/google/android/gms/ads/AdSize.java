/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads, play-services-ads 17), which is not
 * served here: only the members this app calls. Loads answer on the main thread through the
 * listener the app set: an ad whose texts come from its ad unit id, or, for an ad unit id
 * containing "nofill", ERROR_CODE_NO_FILL.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final int FULL_WIDTH = -1;

    public AdSize(int width, int height) {
    }
}
