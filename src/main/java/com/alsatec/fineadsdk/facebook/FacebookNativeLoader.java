/*
 * Starts Facebook ad loads chosen by the ad's show type. Each stored loader first destroys and
 * removes any earlier entity under the same fineAdId, then builds the Facebook ad object, wraps it
 * in a FacebookAdEntity and wires a FacebookAdListener holding both that entity and the caller's
 * callback. It then stores the entity in the shared map and starts the load, with results arriving
 * later through the listener. Banners skip the map and are attached to the supplied FineBanner or
 * kept on the entity.
 */
package com.alsatec.fineadsdk.facebook;

import android.content.Context;
import android.view.View;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.facebook.ads.NativeBannerAd;
import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.callback.AdLoadCallback;
import com.alsatec.fineadsdk.model.FineAdEntity;
import com.alsatec.fineadsdk.model.FineAdInfo;
import com.alsatec.fineadsdk.ui.FineBanner;

import java.util.WeakHashMap;

/**
 * Facebook Native Ads Loader
 *
 */

public class FacebookNativeLoader {

    /**
     * Show types other than 1, 2, 5, 8 and 10 start nothing, and the callback is never called. For
     * type 5, adView must be a FineBanner or null because it is cast.
     */
    public static void loadAd(Context context, WeakHashMap<String, FineAdEntity> entityMap,
                              View adView, FineAdInfo adInfo, AdLoadCallback l) {
        // dispatch on the ad's show type code
        switch (adInfo.showType) {
            case 1:
                loadNativeAd(context, entityMap, adInfo, l);
                break;
            case 2:
                loadPlaceholderAd(context, adInfo, l);
                break;
            case 5:
                loadBannerAd(context, (FineBanner) adView, adInfo, l);
                break;
            case 8:
                loadSplashAd(context, entityMap, adInfo, l);
                break;
            case 10:
                loadNativeBannerAd(context, entityMap, adInfo, l);
                break;
            default:
        }
    }

    private static void loadNativeBannerAd(Context context, WeakHashMap<String, FineAdEntity> entityWeakHashMap, FineAdInfo adInfo, AdLoadCallback l) {
        AdUtils.logDebug("loadFacebookNativeBannerAd");
        // Reloading under the same id destroys the previous native banner first, so one slot keeps
        // a single live ad; an entry holding any other object is only removed.
        if (entityWeakHashMap.containsKey(adInfo.fineAdId)) {
            Object oldEntity = entityWeakHashMap.get(adInfo.fineAdId).entity;
            if (oldEntity instanceof NativeBannerAd) {
                ((NativeBannerAd) oldEntity).destroy();
            }
            entityWeakHashMap.remove(adInfo.fineAdId);
        }

        NativeBannerAd ad = new NativeBannerAd(context, adInfo.placementId);
        FineAdEntity entity = new FacebookAdEntity(ad);
        FacebookAdListener adListener = new FacebookAdListener(l);
        // Both the listener and its entity are wired before loadAd, so every callback finds the
        // entity already set.
        ad.setAdListener(adListener);
        adListener.setAdEntity(entity);
        entityWeakHashMap.put(adInfo.fineAdId, entity);
        ad.loadAd();
    }

    private static void loadSplashAd(Context context, WeakHashMap<String, FineAdEntity> entityWeakHashMap,
                                     FineAdInfo adInfo, AdLoadCallback l) {
        AdUtils.logDebug("loadSplashAd");
        if (entityWeakHashMap.containsKey(adInfo.fineAdId)) {
            Object oldEntity = entityWeakHashMap.get(adInfo.fineAdId).entity;
            if (oldEntity instanceof InterstitialAd) {
                ((InterstitialAd) oldEntity).destroy();
            }
            entityWeakHashMap.remove(adInfo.fineAdId);
        }

        InterstitialAd interstitialAd = new InterstitialAd(context,
                adInfo.placementId);
        FineAdEntity entity = new FacebookAdEntity(interstitialAd);
        FacebookAdListener adListener = new FacebookAdListener(l);
        adListener.setAdEntity(entity);
        interstitialAd.setAdListener(adListener);
        interstitialAd.loadAd();

        // Here the entity enters the map only after loadAd has started, while the other loaders
        // store it before loading.
        entityWeakHashMap.put(adInfo.fineAdId, entity);
    }

    private static void loadPlaceholderAd(Context context, FineAdInfo adInfo, AdLoadCallback l) {

    }

    private static void loadNativeAd(Context context, WeakHashMap<String, FineAdEntity> entityWeakHashMap, FineAdInfo adInfo, AdLoadCallback l) {
        AdUtils.logDebug("loadFacebookNativeAd");
        if (entityWeakHashMap.containsKey(adInfo.fineAdId)) {
            Object oldEntity = entityWeakHashMap.get(adInfo.fineAdId).entity;
            if (oldEntity instanceof NativeAd) {
                ((NativeAd) oldEntity).destroy();
            }
            entityWeakHashMap.remove(adInfo.fineAdId);
        }

        NativeAd ad = new NativeAd(context, adInfo.placementId);
        FineAdEntity entity = new FacebookAdEntity(ad);
        FacebookAdListener adListener = new FacebookAdListener(l);
        ad.setAdListener(adListener);
        adListener.setAdEntity(entity);
        entityWeakHashMap.put(adInfo.fineAdId, entity);
        ad.loadAd();
    }

    /**
     * Requests desireSize native ads through one NativeAdsManager; the listener's onAdsLoaded
     * later turns them into one entity per unique ad.
     */
    public static void loadNativeAds(Context context, WeakHashMap<String, FineAdEntity> entityWeakHashMap, FineAdInfo adInfo,
                                     AdLoadCallback l, final int desireSize) {
        AdUtils.logDebug("loadFacebookNativeAds, desireSize:" + desireSize);
        if (entityWeakHashMap.containsKey(adInfo.fineAdId)) {
            Object oldEntity = entityWeakHashMap.get(adInfo.fineAdId).entity;
            // Only an earlier NativeAd is destroyed; an entry holding any other object, such as an
            // earlier NativeAdsManager, is just removed.
            if (oldEntity instanceof NativeAd) {
                ((NativeAd) oldEntity).destroy();
            }
            entityWeakHashMap.remove(adInfo.fineAdId);
        }

        NativeAdsManager nativeAdsManager = new NativeAdsManager(context, adInfo.placementId, desireSize);
        FineAdEntity entity = new FacebookAdEntity(nativeAdsManager);
        FacebookAdListener adListener = new FacebookAdListener(l);
        nativeAdsManager.setListener(adListener);
        adListener.setAdEntity(entity);
        entityWeakHashMap.put(adInfo.fineAdId, entity);

        // Auto refresh is turned off before loadAds, so further loads come only from new calls to
        // this method.
        nativeAdsManager.disableAutoRefresh();
        nativeAdsManager.loadAds();
    }

    private static void loadBannerAd(Context context, FineBanner adView, FineAdInfo adInfo, AdLoadCallback l) {
        // Banners use the 50-high Facebook size and never enter entityMap, so only the
        // FineBanner's destroy2 clears an older one.
        AdView ad = new AdView(context, adInfo.placementId, AdSize.BANNER_HEIGHT_50);

        FacebookAdListener adListener = new FacebookAdListener(l);
        FineAdEntity entity = new FacebookAdEntity(ad);
        adListener.setAdEntity(entity);
        ad.setAdListener(adListener);
        ad.loadAd();

        // With no FineBanner, the AdView is kept on entity.view; otherwise the banner's old
        // content is cleared and the new AdView set on it.
        if (adView == null) {
            entity.view = ad;
        } else {
            adView.destroy2();
            adView.setAdView(ad);
        }
    }
}
