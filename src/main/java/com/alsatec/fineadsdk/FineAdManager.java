/*
 * Holds the SDK's ad configuration and routes load requests to the loader for each ad network. A
 * single lazily created instance restores three maps from SharedPreferences on first use: ad
 * infos, cos infos and feed id lists. These stay in memory and are replaced entry by entry through
 * updateAdInfo and updateCosInfo. Load calls pick a loader from the FineAdInfo's sdkType and share
 * one weak-keyed entity cache with it. Static helpers attach Facebook ads to views and forward
 * image loads and impression reports to an AdProvider registered through setImageLoader.
 */
package com.alsatec.fineadsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.alsatec.fineadsdk.callback.AdLoadCallback;
import com.alsatec.fineadsdk.callback.AdProvider;
import com.alsatec.fineadsdk.facebook.FacebookNativeLoader;
import com.alsatec.fineadsdk.loader.AdLoaders;
import com.alsatec.fineadsdk.mintegral.MintegralNativeLoader;
import com.alsatec.fineadsdk.model.FineAdEntity;
import com.alsatec.fineadsdk.model.FineAdError;
import com.alsatec.fineadsdk.model.FineAdInfo;
import com.alsatec.fineadsdk.model.FineAdInfoAdvanced;
import com.alsatec.fineadsdk.model.FineCOSInfo;
import com.alsatec.fineadsdk.model.FineCOSInfoEx;
import com.alsatec.fineadsdk.network.AdRequestManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * One instance of the class does set of ad relative functions
 */
public class FineAdManager {
    /**
     * While unset, loadImage and reportAdImpression do nothing.
     */
    private static AdProvider imageLoader;
    //all ads
    private HashMap<String, FineAdInfoAdvanced> adInfoMap = new HashMap<>();
    //all cos infos
    private HashMap<String, FineCOSInfoEx> cosInfoMap = new HashMap<>();
    /**
     * Weak keys let entries drop once nothing else holds the key string; the same map is passed to
     * every loader.
     */
    private WeakHashMap<String, FineAdEntity> adDataCache = new WeakHashMap<>();
    /**
     * Feed id lists keyed by the preference key they were stored under.
     */
    private HashMap<String, List<String>> feedAdsInfoMap = new HashMap<>();
    private static FineAdManager instance;

    /**
     * The context is used only on the first call, to read stored configs; later calls return the
     * same instance whatever context they pass.
     */
    public static FineAdManager getInstance(Context context) {
        synchronized (FineAdManager.class) {
            if (instance == null) {
                instance = new FineAdManager();
                instance.loadLocalConfigs(context);
            }
            return instance;
        }
    }

    /**
     * loads the configs saved in shared preferences
     */
    private void loadLocalConfigs(Context context) {
        loadAdsFromLocal(context);
        loadFeedFromLocal(context);
        loadCosFromLocal(context);
    }

    private void loadCosFromLocal(Context context) {
        // Cleared first so a reload replaces the map instead of merging into it.
        cosInfoMap.clear();
        SharedPreferences localSource = context.getSharedPreferences("cos_configs", Context.MODE_PRIVATE);
        Map<String, ?> localCOS = localSource.getAll();

        if (null != localCOS && !localCOS.isEmpty()) {
            Gson gSon = new Gson();
            Set<String> adKeys = localCOS.keySet();
            try {
                String jsonAd;
                FineCOSInfoEx cosInfo;
                for (String adKey : adKeys) {
                    // Every stored value must be a JSON string. The preference key is ignored and
                    // the parsed fineExAdId becomes the map key, so two entries with the same id
                    // leave only the last one read.
                    jsonAd = (String) localCOS.get(adKey);
                    if (!TextUtils.isEmpty(jsonAd)) {
                        cosInfo = gSon.fromJson(jsonAd, FineCOSInfoEx.class);
                        cosInfoMap.put(cosInfo.fineExAdId, cosInfo);
                    }
                }
            } catch (IllegalStateException ose) {
                ose.printStackTrace();
                AdUtils.logDebug("bad local cos data");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadAdsFromLocal(Context context) {
        adInfoMap.clear();

        SharedPreferences localSource = context.getSharedPreferences("fine_ad_new_configs", Context.MODE_PRIVATE);
        Map<String, ?> localAds = localSource.getAll();
        if (null != localAds && !localAds.isEmpty()) {
            Gson gSon = new Gson();
            Iterator<String> iteratorAds = localAds.keySet().iterator();
            try {
                String jsonAd;
                FineAdInfoAdvanced adInfo;
                while (iteratorAds.hasNext()) {
                    jsonAd = (String) localAds.get(iteratorAds.next());
                    if (!TextUtils.isEmpty(jsonAd)) {
                        adInfo = gSon.fromJson(jsonAd, FineAdInfoAdvanced.class);
                        // Keyed by the parsed fineAdvancedAdId rather than the preference key.
                        adInfoMap.put(adInfo.fineAdvancedAdId, adInfo);
                    }
                }
            } catch (IllegalStateException ose) {
                ose.printStackTrace();
                AdUtils.logDebug("bad local ads data");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadFeedFromLocal(Context context) {
        feedAdsInfoMap.clear();
        SharedPreferences localSource = context.getSharedPreferences("fine_feed_ad_configs", Context.MODE_PRIVATE);
        Map<String, ?> localFeeds = localSource.getAll();
        if (null != localFeeds && !localFeeds.isEmpty()) {
            AdUtils.logDebug("loadFineFeedAdInfoMapFromLocal :" + localFeeds);
            Gson gSon = new Gson();
            Iterator<String> iteratorAds = localFeeds.keySet().iterator();
            try {
                String jsonAd;
                String keyName;
                List<String> adIds;
                while (iteratorAds.hasNext()) {
                    keyName = iteratorAds.next();
                    jsonAd = (String) localFeeds.get(keyName);
                    if (!TextUtils.isEmpty(jsonAd)) {
                        // Each value is a JSON array of ad id strings.
                        adIds = gSon.fromJson(jsonAd, new TypeToken<List<String>>() {
                        }.getType());
                        AdUtils.logDebug("loadFineFeedAdInfoMapFromLocal :" + keyName + ", " + adIds.toString());
                        feedAdsInfoMap.put(keyName, adIds);
                    }
                }
            } catch (IllegalStateException ose) {
                AdUtils.logDebug("loadFineFeedAdInfoMapFromLocal :" + ose.getLocalizedMessage());
                ose.printStackTrace();
                AdUtils.logDebug("bad local feedAdsInfoMap data");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param context non-null context
     * @param adIds   ads array
     */
    public void reportEvent(Context context, String appId, String channel, String version, String[] adIds) {
        // Forwards to AdRequestManager.requestAdInfos; reportEventWithExtras forwards the same
        // arguments to requestCosInfos.
        AdRequestManager.requestAdInfos(context, appId, channel, version, adIds);
    }

    public void reportEventWithExtras(Context context, String appId, String channel, String version, String[] adIds) {
        AdRequestManager.requestCosInfos(context, appId, channel, version, adIds);
    }

    /**
     * stores the cos info, replacing any entry with the same id
     *
     * @param exAds FineCOSInfoEx obj
     */
    public void updateCosInfo(FineCOSInfoEx exAds) {
        if (null == exAds)
            return;

        AdUtils.logDebug("updateFineAdInfo :" + exAds.fineExAdId + " , " + exAds.adType);
        cosInfoMap.put(exAds.fineExAdId, exAds);
    }

    public FineCOSInfoEx getCosInfo(String adId) {
        AdUtils.logDebug("getFineCOSInfo :" + adId + "," + cosInfoMap.get(adId));

        // Returns null for an unknown id.
        if (cosInfoMap.containsKey(adId)) {
            return cosInfoMap.get(adId);
        }
        return null;
    }

    public void updateAdInfo(FineAdInfoAdvanced adInfo) {
        if (null == adInfo)
            return;
        AdUtils.logDebug("updateFineAdInfo :" + adInfo.fineAdvancedAdId + " , " + adInfo.place);
        // Loaders read this same map through getAdInfo, so the replacement applies to their next
        // selection.
        adInfoMap.put(adInfo.fineAdvancedAdId, adInfo);
    }


    /*
    *   get Ad info from ad cache, return to the ads loader
    */
    public FineAdInfoAdvanced getAdInfo(String adId) {
        AdUtils.logDebug("getFineAdInfo :" + adId + "," + adInfoMap.get(adId));

        // A null here makes AdLoader2.selectAdInfo return null, which stops its retries.
        if (adInfoMap.containsKey(adId)) {
            return adInfoMap.get(adId);
        }
        return null;
    }

    /**
     * load ad to a layout
     *
     * @param adLayout ad container
     * @param fineInfo ad info
     * @param listener ad listener to notify
     */
    public void bindAdToView(Context context, View adLayout, FineAdInfo fineInfo, AdLoadCallback listener) {
        // Returns without calling the listener when context or info is null.
        if (null == context || null == fineInfo) {
            return;
        }

        try {
            AdUtils.logDebug("load ad : " + fineInfo);
            // sdkType 1 goes to AdLoaders, 2 to FacebookNativeLoader and 8 to
            // MintegralNativeLoader; 3 starts nothing and calls no callback.
            switch (fineInfo.sdkType) {
                case 1:
                    AdLoaders.loadAd(context, adDataCache, adLayout, fineInfo, listener);
                    break;

                case 2:
                    FacebookNativeLoader.loadAd(context, adDataCache, adLayout, fineInfo, listener);
                    break;

                case 3:
                    break;

                case 8:
                    MintegralNativeLoader.loadAd(context, adDataCache, adLayout, fineInfo, listener);
                    break;

                default:
                    if (null != listener) {
                        FineAdError adError = new FineAdError("unsupported ad sdk! " + fineInfo.sdkType);
                        // Marked consumed so AdLoader2 treats it as a no-fill and moves on to the
                        // next configured item.
                        adError.setConsumed(true);
                        listener.onAdLoadFailed(null, adError);
                    }
                    break;

            }
        } catch (Exception e) {

        }
    }

    /**
     * Batch counterpart of bindAdToView that asks the chosen loader for size ads with no target
     * view. Unlike bindAdToView, it neither checks context nor catches exceptions from the loader.
     */
    public void loadNetAd(Context context, FineAdInfo fineInfo, AdLoadCallback listener, int size) {
        if (null == fineInfo) return;

        switch (fineInfo.sdkType) {
            case 1:
                AdLoaders.loadNativeAds(context, adDataCache, fineInfo, listener, size);
                break;

            case 2:
                FacebookNativeLoader.loadNativeAds(context, adDataCache, fineInfo, listener, size);
                break;

            case 3:
                break;

            case 8:
                MintegralNativeLoader.loadNativeAds(context, adDataCache, fineInfo, listener, size);
                break;

            default:
                if (null != listener) {
                    FineAdError adError = new FineAdError("unsupported ad sdk! " + fineInfo.sdkType);
                    adError.setConsumed(true);
                    listener.onAdLoadFailed(null, adError);
                }
                break;
        }
    }


    public static void setImageLoader(AdProvider imageLoader) {
        FineAdManager.imageLoader = imageLoader;
    }

    /**
     * Without a provider the image view is left unchanged.
     */
    public static void loadImage(ImageView imageView, String url) {
        if (null != imageLoader) {
            imageLoader.loadImage(imageView, url);
        }
    }

    /**
     * clears the loaded ad cache and the ad infos
     */
    public static void clearCache() {
        // Only the entity cache and ad infos are cleared; cos infos and feed lists stay. Nothing
        // happens before the first getInstance.
        FineAdManager manager = instance;
        if (null != manager) {
            manager.adDataCache.clear();
            instance.adInfoMap.clear();
        }
    }

    public void checkCache(Context context) {
        if (null != adInfoMap && adInfoMap.isEmpty()) {
        }
    }

    /**
     * Adds a Facebook AdChoicesView to rootView and registers adRef for interaction on adLayout; a
     * null adRef does nothing.
     */
    public static void bindFacebookAd(View adLayout, MediaView coverView, AdIconView iconView, List<View> clickableViews,
                                      ViewGroup rootView, NativeAd adRef) {

        AdUtils.logDebug("bindAD adRef:" + adRef);
        if (adRef != null) {

            int adChoiceSize = adLayout.getResources().getDimensionPixelSize(R.dimen.adchoicesview_width);
            RelativeLayout adChoice = new AdChoicesView(adLayout.getContext(), adRef, true);
            adChoice.setId(R.id.ad_top_cover);

            // In a RelativeLayout the control gets the adchoicesview_width dimension and is pinned
            // to the right edge; other containers use default params.
            if (rootView instanceof RelativeLayout) {
                RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(adChoiceSize, ViewGroup.LayoutParams.WRAP_CONTENT);
                rootParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rootParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rootView.addView(adChoice);
                adChoice.setLayoutParams(rootParams);
            } else {
                rootView.addView(adChoice);
            }
            // rootView is shown after the control is added, whatever visibility the layout gave
            // it.
            rootView.setVisibility(View.VISIBLE);

            // With a non-empty list only those views are registered as clickable; otherwise the
            // overload without a list is used.
            if (null != clickableViews && clickableViews.size() > 0) {
                adRef.registerViewForInteraction(adLayout, coverView, iconView, clickableViews);
            } else {
                adRef.registerViewForInteraction(adLayout, coverView, iconView);
            }
        }
    }


    public void setMaxCount(int maxCount) {

    }

    /**
     * Sends an impression through AdRequestManager with the platform name, description, title and
     * placement id taken from the provider. Skipped when no provider is set or context is null.
     */
    public static void reportAdImpression(Context context, FineCOSInfo cosInfo, int plId, int position) {
        if (null != imageLoader && null != context) {
            AdRequestManager.reportUserAction(context, imageLoader.getPlatformName(), imageLoader.getDescription(context), imageLoader.getTitle(context),
                    imageLoader.getPlacementId(context), cosInfo, plId, position);
        }
    }

}
