/*
 * Starts the Audience Network ads SDK unless it already reports itself initialized, using a new
 * instance of this class as the listener that logs the SDK's result message.
 */
package com.alsatec.galleryvault;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

import common.util.log.Logger;

public class AudienceNetworkInitializer implements AudienceNetworkAds.InitListener {

    static void initAudienceNetwork(Context context) {
        // Repeat calls do nothing once the SDK is up.
        if (!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds
                    .buildInitSettings(context)
                    .withInitListener(new AudienceNetworkInitializer())
                    .initialize();
        }
    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult initResult) {
        Logger.log("FBAudienceNetwork", new Object[]{initResult.getMessage()});
    }
}
