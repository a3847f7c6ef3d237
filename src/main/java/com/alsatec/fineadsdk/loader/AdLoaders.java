/*
 * Starts AdMob requests for one configured ad slot and keeps the resulting FineAdEntity in a
 * caller-supplied map keyed by fineAdId. loadAd picks the request kind from showType. Each loader
 * drops any existing entry for the id and initializes MobileAds with the account id only when no
 * entry existed. It then builds an AdLoadListener tied to a new entity and the caller's callback,
 * starts the request and stores the entity. Results flow back through the listener to the
 * callback.
 */
package com.alsatec.fineadsdk.loader;

import android.content.Context;
import android.view.View;

import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.callback.AdLoadCallback;
import com.alsatec.fineadsdk.model.FineAdEntity;
import com.alsatec.fineadsdk.model.FineAdInfo;
import com.alsatec.fineadsdk.ui.FineBanner;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAdOptions;

import java.util.WeakHashMap;

public class AdLoaders {
    public static void loadAd(Context context, WeakHashMap<String, FineAdEntity> entities,
                              View fineBanner,
                              FineAdInfo info, AdLoadCallback callback) {

        // 1 is native, 2 and 3 are fullscreen, 5 is banner and 8 is interstitial. 7 and any other
        // value start no request and call nothing, so the callback never fires.
        switch (info.showType) {
            case 1:
                loadNativeAdvanced(context, entities, info, callback);
                break;
            case 2:
            case 3:
                loadFullscreenAd(context, entities, info, callback);
                break;
            case 7:
                // 全屏广告放弃处理
                break;
            case 5:
                // fineBanner must be a FineBanner or null here, since the cast throws for any
                // other view.
                loadBanner(context, entities, (FineBanner) fineBanner, info, callback);
                break;
            case 8:
                loadInterstitialAd(context, entities, info, callback);
                break;
        }
    }

    /**
     * 加载原生广告
     */
    public static void loadNativeAdvanced(final Context context,
                                          WeakHashMap<String, FineAdEntity> entities,
                                          FineAdInfo fineAdInfo, AdLoadCallback callback) {
        AdUtils.logWarning("loadAdNativeAdvanced");
        // An existing entry means this id was loaded before, so initialization is skipped. Because
        // the map holds its keys weakly, an entry can also vanish once the id string is no longer
        // referenced, which leads back to initialize.
        if (entities.containsKey((fineAdInfo.fineAdId))) {
            entities.remove(fineAdInfo.fineAdId);
        } else {
            MobileAds.initialize(context, fineAdInfo.accountId);
        }

        AdLoadListener listener = new AdLoadListener(callback);
        // No app-install listener is registered on this loader, so only content ads are requested.
        AdLoader adLoader = new AdLoader.Builder(context, fineAdInfo.placementId).forContentAd(listener)
                .withAdListener(listener).withNativeAdOptions(new NativeAdOptions.Builder()
                        .build()).build();

        // The entity starts empty; AdLoadListener.writeEntity puts the delivered native ad into
        // it.
        FineAdEntity entity = new NativeAdEntity(null);
        entities.put(fineAdInfo.fineAdId, entity);
        listener.setEntity(entity);
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * 加载原生广告，支持批量
     */
    public static void loadNativeAds(final Context context,
                                     WeakHashMap<String, FineAdEntity> entities,
                                     FineAdInfo fineAdInfo, AdLoadCallback callback, int desireSize) {
        AdUtils.logDebug("loadNativeAds, desireSize:" + desireSize);
        if (entities.containsKey((fineAdInfo.fineAdId))) {
            entities.remove(fineAdInfo.fineAdId);
        } else {
            MobileAds.initialize(context, fineAdInfo.accountId);
        }

        AdLoadListener adListener = new AdLoadListener(callback);
        AdLoader adLoader = new AdLoader.Builder(context, fineAdInfo.placementId).forContentAd(adListener)
                .withAdListener(adListener).withNativeAdOptions(new NativeAdOptions.Builder()
                        .build()).build();

        FineAdEntity entity = new NativeAdEntity(null);
        entities.put(fineAdInfo.fineAdId, entity);
        adListener.setEntity(entity);
        // All desireSize ads report to the same listener and entity, so only the first fills the
        // stored entity. Later ones are wrapped in fresh entities by writeEntity and reach the
        // callback without entering the map.
        adLoader.loadAds(new AdRequest.Builder().build(), desireSize);
    }

    /**
     * 加载全屏广告
     */
    public static void loadFullscreenAd(Context context,
                                        WeakHashMap<String, FineAdEntity> entities,
                                        FineAdInfo fineAdInfo,
                                        AdLoadCallback callback) {
        //clean
        if (entities.containsKey((fineAdInfo.fineAdId))) {
            entities.remove(fineAdInfo.fineAdId);
        } else {
            AdUtils.logDebug("loadAdmobFullscreenAd initialize");
            MobileAds.initialize(context, fineAdInfo.accountId);
        }

        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(fineAdInfo.placementId);

        // Wrapping the interstitial up front lets the listener's onAdLoaded find it and show it as
        // soon as it loads.
        FineAdEntity entity = new NativeAdEntity(interstitialAd);// 此处填充interstitialAd
        AdLoadListener listener = new AdLoadListener(callback);
        listener.setEntity(entity);
        interstitialAd.setAdListener(listener);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        AdUtils.logDebug("loadAdmobFullscreenAd ====== fineAdInfo:" + fineAdInfo);
        interstitialAd.loadAd(adRequest);

        entities.put(fineAdInfo.fineAdId, entity);
    }

    private static void loadBanner(Context context,
                                   WeakHashMap<String, FineAdEntity> entities,
                                   final FineBanner view, FineAdInfo fineAdInfo,
                                   AdLoadCallback callback) {
        if (entities.containsKey((fineAdInfo.fineAdId))) {
            entities.remove(fineAdInfo.fineAdId);
        } else {
            MobileAds.initialize(context, fineAdInfo.accountId);
        }

        AdView mAdView = new AdView(context);
        // FULL_WIDTH spans the container width, and the height is 90 dp.
        mAdView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 90));
        mAdView.setAdUnitId(fineAdInfo.placementId);


        FineAdEntity entity = new NativeAdEntity(null);
        AdLoadListener listener = new AdLoadListener(callback);
        listener.setEntity(entity);
        mAdView.setAdListener(listener);
        mAdView.loadAd(new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build());

        // Without a host view, the AdView goes into the entity, which is what lets onAdLoaded pass
        // it to the callback. With a FineBanner, destroy2 is called on it and the new AdView is
        // handed over through setAdView. That leaves entity.view null, so onAdLoaded does not
        // invoke the callback.
        if (view == null) {
            entity.view = mAdView;
        } else {
            view.destroy2();
            view.setAdView(mAdView);
        }

        // 已经存在时候移除老的。
        entities.put(fineAdInfo.fineAdId, entity);

    }

    /**
     * 加载插屏广告
     */
    private static void loadInterstitialAd(Context context,
                                           WeakHashMap<String, FineAdEntity> entities,
                                           FineAdInfo fineAdInfo,
                                           AdLoadCallback callback) {
        if (entities.containsKey((fineAdInfo.fineAdId))) {
            entities.remove(fineAdInfo.fineAdId);
        } else {
            MobileAds.initialize(context, fineAdInfo.accountId);
        }

        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(fineAdInfo.placementId);

        AdLoadListener listener = new AdLoadListener(callback);

        FineAdEntity entity = new NativeAdEntity(null);
        interstitialAd.setAdListener(listener);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();

        interstitialAd.loadAd(adRequest);
        // Putting the interstitial into the entity lets onAdLoaded show it once loaded, as
        // loadFullscreenAd does through the constructor.
        entity.entity = interstitialAd;
        listener.setEntity(entity);

        entities.put(fineAdInfo.fineAdId, entity);
    }

}
