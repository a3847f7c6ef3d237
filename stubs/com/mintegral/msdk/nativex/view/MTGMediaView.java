/*
 * Stand-in for the Mintegral SDK (com.mintegral.msdk, "MTG" 9.x), which is not served here: only the
 * members this app calls. A native load answers on the main thread through the listener the app
 * set: campaigns whose texts come from the unit id, or, for a unit id containing "nofill", a
 * load error.
 */
package com.mintegral.msdk.nativex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.mintegral.msdk.out.Campaign;

/** A plain view where the real SDK shows the campaign's picture or video. */
public class MTGMediaView extends View {

    public MTGMediaView(Context context) {
        super(context);
    }

    public MTGMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the campaign, so the view stays blank.
     */
    public void setNativeAd(Campaign campaign) {
    }
}
