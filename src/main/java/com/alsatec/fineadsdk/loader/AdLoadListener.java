/*
 * Bridges the AdMob callbacks of one load request to the SDK's AdLoadCallback, carrying a
 * FineAdEntity that the loaders attach before starting the request. Banner and interstitial loads
 * arrive through the AdListener methods. Native content and app-install ads arrive through their
 * own loaded methods, which fill the entity via writeEntity and setAdObject before reporting it.
 * Failures are wrapped in FineAdError and marked consumed for the codes that isNoFill accepts.
 */
package com.alsatec.fineadsdk.loader;

import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.callback.AdLoadCallback;
import com.alsatec.fineadsdk.model.FineAdEntity;
import com.alsatec.fineadsdk.model.FineAdError;
import com.alsatec.fineadsdk.model.FineAdMarker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoadListener extends AdListener implements FineAdMarker, NativeContentAd.OnContentAdLoadedListener, NativeAppInstallAd.OnAppInstallAdLoadedListener {
    AdLoadCallback callback;
    FineAdEntity entity;

    public AdLoadListener(AdLoadCallback callback) {
        this.callback = callback;
    }

    public void setEntity(FineAdEntity entity) {
        this.entity = entity;
    }

    @Override
    public void onAdClosed() {
        AdUtils.logDebug("admob onAdClosed ");
    }

    @Override
    public void onAdFailedToLoad(int i) {

        FineAdError fineAdError = new FineAdError(i);
        // The consumed flag comes from isNoFill, so only the four codes listed there set it.
        fineAdError.setConsumed(isNoFill(i));

        AdUtils.logDebug("admob onAdFailedToLoad " + fineAdError);

        if (callback != null) {
            callback.onAdLoadFailed(entity, fineAdError);
        }
    }

    @Override
    public void onAdLeftApplication() {
        AdUtils.logDebug("admob onAdLeftApplication ");
    }

    @Override
    public void onAdLoaded() {

        AdUtils.logDebug("admob onAdLoaded");

        // An interstitial is shown as soon as it loads, without going through the callback. The
        // callback branch below passes on only entities whose view is an AdView, so interstitial
        // loads are not reported as loaded here.
        if (entity != null) {
            if (entity.entity != null) {
                if (entity.entity instanceof InterstitialAd) {
                    InterstitialAd interstitialAd = (InterstitialAd) entity.entity;
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            }
        }

        // View 广告回调
        if (callback != null) {
            if (entity != null) {
                if (entity.view != null) {
                    if (entity.view instanceof AdView) {
                        callback.onAdLoaded(entity);
                    }

                }
            }
        }
    }

    @Override
    public void onAdOpened() {
        AdUtils.logDebug("admob onAdOpened ");
    }

    @Override
    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
        AdUtils.logDebug("admob onAppInstallAdLoaded ");
        // 数据回调
        if (writeEntity(nativeAppInstallAd) && callback != null) {
            entity.setAdObject(nativeAppInstallAd);
            AdUtils.logDebug("after admob onAppInstallAdLoaded " + entity);
            callback.onAdLoaded(entity);
        } else {
            onAdFailedToLoad(-1);
        }
    }

    @Override
    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
        AdUtils.logDebug("admob onContentAdLoaded ");

        if (writeEntity(nativeContentAd) && callback != null) {
            entity.setAdObject(nativeContentAd);
            AdUtils.logDebug("after admob onContentAdLoaded " + entity);
            callback.onAdLoaded(entity);
        } else {
            // Works as for app-install ads, with -2 instead of -1 in the failure log.
            onAdFailedToLoad(-2);
        }
    }

    public boolean writeEntity(Object object) {
        if (entity == null) {
            entity = new NativeAdEntity(object);

            return true;
        } else {
            // An entity created by the loaders starts with no ad object, so the first delivered ad
            // is adopted here.
            if (entity.entity == null) {
                entity.entity = object;
            }


            // 防止填错东西
            if (entity.entity != object) {
                AdUtils.logWarning("writeFineAdEntity, fineAdEntity.oriEntity:" + entity.entity + ", ad:" + object);
                entity = new NativeAdEntity(object);
                entity.entity = object;
            }

            return true;
        }
    }

    boolean isNoFill(int error) {
        AdUtils.logDebug("isNoFill onError " + error);

        // Codes other than the four listed, such as the -1 and -2 used above, leave the flag
        // false.
        boolean isNoFill = false;
        switch (error) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
            case AdRequest.ERROR_CODE_NO_FILL:
                isNoFill = true;
                break;
        }

        return isNoFill;
    }
}
