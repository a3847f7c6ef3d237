/*
 * Listener for ad load results: one loaded ad, a failed load with its error, a batch of loaded
 * ads, and clicks on an ad.
 */
package com.alsatec.fineadsdk.callback;

import com.alsatec.fineadsdk.model.FineAdEntity;
import com.alsatec.fineadsdk.model.FineAdError;

import java.util.List;

public interface AdLoadCallback {
    void onAdLoaded(FineAdEntity unifiedAd);

    void onAdLoadFailed(FineAdEntity unifiedAd, FineAdError error);

    void onAdsLoaded(List<FineAdEntity> unifiedAds);

    void onAdClicked(FineAdEntity ad);
}
