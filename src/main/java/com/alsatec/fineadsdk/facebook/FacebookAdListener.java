package com.alsatec.fineadsdk.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdsManager;
import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.callback.AdLoadCallback;
import com.alsatec.fineadsdk.model.FineAdEntity;
import com.alsatec.fineadsdk.model.FineAdError;
import com.alsatec.fineadsdk.model.FineAdMarker;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives Facebook callbacks for one load and forwards them to an AdLoadCallback, tagged with the
 * FineAdEntity set through setAdEntity. matchesAd checks that a callback concerns the wrapped ad
 * object, binding it first when the entity is empty; a mismatch or a missing callback is turned
 * into a failure through onError. onAdsLoaded expands a NativeAdsManager into one FacebookAdEntity
 * per unique ad, and an interstitial dismissal destroys the ad and clears the entity.
 */
public class FacebookAdListener implements FineAdMarker, AdListener,
        InterstitialAdListener, NativeAdListener, NativeAdsManager.Listener {

    FineAdEntity adEntity;
    AdLoadCallback listener;

    public FacebookAdListener(AdLoadCallback l) {
        listener = l;
    }

    public void setAdEntity(FineAdEntity adEntity) {
        this.adEntity = adEntity;
    }

    @Override
    public void onAdClicked(Ad ad) {
        AdUtils.logDebug("facebook onAdClicked ");
        // A click from another ad, or one arriving with no callback set, is reported as a load
        // failure rather than a click.
        if (matchesAd(ad)) {
            if (listener != null) {
                listener.onAdClicked(adEntity);
                return;
            }
        }
        AdError e;
        if (listener == null) {
            e = new AdError(0, "null listener");
        } else {
            e = new AdError(0, "another ad " + ad.getPlacementId());
        }
        onError(ad, e);
    }

    @Override
    public void onAdError(AdError error) {
        FineAdError e = new FineAdError(error);
        // Consumed is true only for the no-fill codes listed in isNoFillError.
        e.setConsumed(isNoFillError(error));
        AdUtils.logDebug("facebook onError " + e);
        if (listener != null) {
            listener.onAdLoadFailed(adEntity, e);
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        AdUtils.logDebug("facebook onAdLoaded ");
        if (matchesAd(ad)) {
            // setAdObject copies the native fields into the entity before the callback sees it.
            adEntity.setAdObject(ad);
            AdUtils.logDebug("after facebook onAdLoaded " + adEntity);

            // Interstitials are only logged here; nothing is shown.
            if (adEntity.entity instanceof InterstitialAd) {
                AdUtils.logDebug("show facebook fullscreen ads");
            }

            if (listener != null) {
                listener.onAdLoaded(adEntity);
            }
        } else {
            AdError e;
            if (listener == null) {
                e = new AdError(0, "null listener");
            } else {
                e = new AdError(0, "another ad " + ad.getPlacementId());
            }
            onError(ad, e);
        }
    }

    @Override
    public void onAdsLoaded() {
        AdUtils.logDebug("facebook onAdsLoaded ");
        // If the entity holds no NativeAdsManager, an error with code 0 goes to onAdError instead.
        if (adEntity.entity != null && (adEntity.entity instanceof NativeAdsManager)) {
            NativeAdsManager adsManager = (NativeAdsManager) adEntity.entity;
            List<FineAdEntity> result = new ArrayList();
            // Each unique ad is taken with nextNativeAd and gets its own entity; with a count of 0
            // the callback receives an empty list.
            int count = adsManager.getUniqueNativeAdCount();
            for (int i = 0; i < count; i++) {
                NativeAd ad = adsManager.nextNativeAd();
                FacebookAdEntity oriEntity = new FacebookAdEntity(ad);
                oriEntity.setAdObject(ad);
                result.add(oriEntity);
            }

            AdUtils.logDebug("after facebook onAdLoaded, count:" + count);
            if (listener != null) {
                listener.onAdsLoaded(result);
            }
        } else {
            AdError e;
            if (listener == null) {
                e = new AdError(0, "null listener");
            } else {
                e = new AdError(0, "unknown error");
            }

            onAdError(e);
        }
    }

    @Override
    public void onError(Ad ad, AdError error) {
        FineAdError e = new FineAdError(error);
        e.setConsumed(isNoFillError(error));
        AdUtils.logWarning("facebook onError " + e);
        // Called for its side effect: it binds ad to an empty entity, or creates one when none was
        // set, so the failure reports an entity.
        matchesAd(ad);
        if (listener != null) {
            listener.onAdLoadFailed(adEntity, e);
        }
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // Destroying the interstitial and nulling entity empties the wrapper, so a later matchesAd
        // binds whichever ad it sees next.
        if (adEntity.entity instanceof InterstitialAd) {
            ((InterstitialAd) adEntity.entity).destroy();
            adEntity.entity = null;
        }
    }

    @Override
    public void onMediaDownloaded(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    /**
     * With no entity it wraps ad in a new FacebookAdEntity and returns true; with an empty entity
     * it stores ad first, so the first object seen always matches.
     */
    public boolean matchesAd(Object ad) {
        if (adEntity == null) {
            adEntity = new FacebookAdEntity(ad);
            return true;
        } else if (adEntity.entity == null) {
            adEntity.entity = ad;
        }

        return adEntity.entity == ad;
    }

    boolean isNoFillError(AdError error) {
        int code = error.getErrorCode();

        AdUtils.logDebug("isNoFill onError " + code);

        boolean result = false;
        // Codes 1001, 1002, 2000 and 2001 count as no fill; every other code gives false.
        switch (code) {
            case 1001:
            case 1002:
            case 2000:
            case 2001:
                result = true;
                break;
            default:
        }

        return result;
    }
}
