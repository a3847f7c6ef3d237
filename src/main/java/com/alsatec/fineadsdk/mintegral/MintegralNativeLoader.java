/*
 * Loads Mintegral native ads. The first request for a fineAdId preloads the unit and initialises
 * the SDK with the account id and appKey, while a repeat request instead releases the handler kept
 * by the earlier entity. Either way, a new MtgNativeHandler is built for desireSize ads and paired
 * with a MIntegralAdListener. It is then stored in the map on an empty MIntegralAdEntity and
 * started with load.
 */
package com.alsatec.fineadsdk.mintegral;

import android.content.Context;
import android.view.View;

import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.callback.AdLoadCallback;
import com.alsatec.fineadsdk.model.FineAdEntity;
import com.alsatec.fineadsdk.model.FineAdInfo;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MtgNativeHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class MintegralNativeLoader {

    public static String appKey = "YOUR_MINTEGRAL_APP_KEY";

    public static void loadAd(Context context, WeakHashMap<String, FineAdEntity> entityMap,
                              View adView, FineAdInfo adInfo, AdLoadCallback l) {
        // only the native show type is supported
        switch (adInfo.showType) {
            // Type 1 requests a single ad through loadNativeAds.
            case 1:
                loadNativeAd(context, entityMap, adInfo, l);
                break;
            default:
        }
    }

    private static void loadNativeAd(Context context, WeakHashMap<String, FineAdEntity> entityWeakHashMap, FineAdInfo adInfo, AdLoadCallback l) {
        loadNativeAds(context, entityWeakHashMap, adInfo, l, 1);
    }

    public static void loadNativeAds(Context context, WeakHashMap<String, FineAdEntity> entityWeakHashMap, FineAdInfo adInfo,
                                     AdLoadCallback l, final int desireSize) {
        AdUtils.logDebug("loadMIntegralNativeAd");
        if (entityWeakHashMap.containsKey(adInfo.fineAdId)) {
            FineAdEntity oldEntity = entityWeakHashMap.get(adInfo.fineAdId);
            // The handler lives in oriEntity rather than entity, because entity holds the Campaign
            // once one is loaded.
            Object obj = oldEntity.oriEntity;
            if (obj != null && obj instanceof MtgNativeHandler) {
                ((MtgNativeHandler) obj).release();
            }
            entityWeakHashMap.remove(adInfo.fineAdId);
        } else {
            // Preload and init run only for an id with no map entry.
            MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
            Map<String, Object> preloadMap = new HashMap<String, Object>();
            preloadMap.put("layout_type",0);
            preloadMap.put("unit_id",adInfo.placementId);
            // The preload asks for one ad for this placement.
            preloadMap.put("ad_num",1);
            sdk.preload(preloadMap);

            Map<String, String> initMap = sdk.getMTGConfigurationMap(adInfo.accountId, appKey);
            sdk.init(initMap, context);
        }

        Map<String, Object> preloadMap = MtgNativeHandler.getNativeProperties(adInfo.placementId);
        // ad_num is overwritten with desireSize, for example 1 when called from loadNativeAd.
        preloadMap.put("ad_num", desireSize);
        preloadMap.put("videoSupport", true);
        MtgNativeHandler nativeHandler = new MtgNativeHandler(preloadMap, context);

        MIntegralAdListener adListener = new MIntegralAdListener(l, nativeHandler);
        // The entity starts with no campaign. The listener later switches to the first loaded
        // campaign's entity, while the map keeps this one so its handler can be released on the
        // next load.
        FineAdEntity nativeEntity = new MIntegralAdEntity(null);
        nativeEntity.oriEntity = nativeHandler;
        entityWeakHashMap.put(adInfo.fineAdId, nativeEntity);
        adListener.setAdEntity(nativeEntity);

        nativeHandler.load();
    }
}
