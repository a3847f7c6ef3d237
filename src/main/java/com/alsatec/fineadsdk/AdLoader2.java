/*
 * Loads ads for one ad id by walking the configured items of one group, moving to the next item
 * whenever a load reports a no-fill, meaning an error marked consumed. selectAdInfo picks the
 * group from groupIndex and the item from position. loadMultiAds hands that item to FineAdManager
 * with this object as the callback. The callbacks then either forward results to the listener,
 * collect them into a batch of desireSize, or advance position and retry. Every dispatch clears
 * context, and both load methods refuse to run without it, so once a result or error has gone out
 * no further load can start from this loader.
 */
package com.alsatec.fineadsdk;

import android.content.Context;

import com.alsatec.fineadsdk.callback.AdLoadCallback;
import com.alsatec.fineadsdk.model.FineAdEntity;
import com.alsatec.fineadsdk.model.FineAdError;
import com.alsatec.fineadsdk.model.FineAdInfo;
import com.alsatec.fineadsdk.model.FineAdInfoAdvanced;
import com.alsatec.fineadsdk.model.FineAdInfoEx;

import java.util.ArrayList;
import java.util.List;

public class AdLoader2 implements AdLoadCallback {

    /**
     * Final and set true by the only constructor, so the retry in onAdLoadFailed always goes
     * through loadMultiAds.
     */
    private final boolean multiMode;

    private String adId;
    private AdLoadCallback listener;
    private Context context;
    private int groupIndex;
    /**
     * Index into the selected group's ad items; starts at 0 and is incremented on each no-fill
     * before the retry.
     */
    private int position;
    /**
     * Number of ads wanted per batch; a batch is delivered as soon as this many have arrived.
     */
    private int desireSize;

    /**
     * Set to true by loadMultiAds only for sdkType 1 items, and cleared by loadNetAd and by final
     * errors; decides whether onAdLoaded collects ads or forwards them one by one.
     */
    private boolean batchLoading;
    private LoadCallback feedCallback;

    /**
     * Ads collected in batch mode; created on the first arrival and reset to null after each
     * dispatch.
     */
    private List<FineAdEntity> pendingAds;

    public AdLoader2(Context context, String adId, int groupIndex, AdLoadCallback listener, int desireSize) {
        this.adId = adId;
        this.listener = listener;
        this.context = context;
        this.groupIndex = groupIndex;
        this.position = 0;
        this.desireSize = desireSize;
        this.multiMode = true;
        this.batchLoading = false;
        this.feedCallback = null;
    }

    /**
     * Clearing context marks the loader as finished, since loadMultiAds and loadNetAd return false
     * without it.
     */
    private void dispatchAd(FineAdEntity adEntity) {
        context = null;
        if (null != listener) {
            listener.onAdLoaded(adEntity);
        }
    }

    @Override
    public void onAdLoadFailed(FineAdEntity source, FineAdError error) {
        AdUtils.logError("onFineAdLoadError, error:" + error + ", notFill:" + error.isConsumed() + ", position:" + this.position);

        // In batch mode a failure after some ads have arrived still delivers the partial list, for
        // example 2 of a desired 3, instead of an error.
        if (batchLoading && multiMode) {
            if (pendingAds != null && pendingAds.size() > 0) {
                dispatchAds(pendingAds);
                pendingAds = null;
            } else if (null == context) {
                AdUtils.logInfo("empty error!");
            } else if (null != error && error.isConsumed()) {
                ++position;
                if (!loadMultiAds()) {
                    dispatchError(source, error);
                } else {
                    AdUtils.logError("retry load ads");
                }
            } else {
                dispatchError(source, error);
                batchLoading = false;
            }
        } else if (null != error && error.isConsumed()) {
            ++position;
            AdUtils.logError("NotFill start try");
            boolean isRetry = multiMode ? loadMultiAds() : loadNetAd();

            if (!isRetry) {
                dispatchError(source, error);
            } else {
                AdUtils.logError("retry load ads");
            }
        } else {
            dispatchError(source, error);
            batchLoading = false;
        }
    }

    @Override
    public void onAdClicked(FineAdEntity source) {
        if (null != listener) {
            listener.onAdClicked(source);
        }
    }

    /**
     * The listener and then the feed callback receive the same list.
     */
    private void dispatchAds(List<FineAdEntity> nativeAds) {
        context = null;
        if (null != listener) {
            listener.onAdsLoaded(nativeAds);
        }
        if (null != feedCallback) {
            feedCallback.onLoaded(nativeAds);
        }
    }

    /**
     * After this, loaded ads, errors and clicks are dropped silently.
     */
    public void clearListener() {
        listener = null;
    }

    private void dispatchError(FineAdEntity source, FineAdError error) {
        context = null;
        if (null != listener) {
            listener.onAdLoadFailed(source, error);
        }
    }

    /**
     * Returns true once a request was handed to FineAdManager, and false when context is gone, the
     * item is missing or unsupported, or AdUtils.canShowAd refuses. Results arrive later through
     * this object's callbacks.
     */
    public boolean loadMultiAds() {
        AdUtils.logError("loadNetADs adId:" + adId + ", position: " + position + ", desireSize:" + desireSize);
        if (null == context) {
            AdUtils.logWarning("bad request! context null!");
            return false;
        } else {
            FineAdManager eManager = FineAdManager.getInstance(context);
            if (null != eManager) {
                FineAdInfo fineAdInfo = selectAdInfo(eManager, adId);
                AdUtils.logDebug("loadNetADs info:" + fineAdInfo);
                if (fineAdInfo != null && isSupportedInfo(fineAdInfo)) {
                    if (AdUtils.canShowAd(context, eManager.getAdInfo(adId))) {
                        eManager.loadNetAd(context, fineAdInfo, this, desireSize);
                        if(fineAdInfo.sdkType == 1) {
                            batchLoading = true;
                        } else {
                            batchLoading = false;
                        }
                        return true;
                    }
                } else {
                    AdUtils.logError("error! FineAdInfo null or not support multi");
                }
            }
        }
        batchLoading = false;
        return false;
    }

    @Override
    public void onAdLoaded(FineAdEntity fineAdEntity) {
        // With desireSize 3, the first two ads are stored, and the third completes the list so all
        // three are dispatched together.
        if(batchLoading && multiMode) {
            if(pendingAds == null) {
                pendingAds = new ArrayList<>();
            }
            pendingAds.add(fineAdEntity);
            if(desireSize == pendingAds.size()) {
                dispatchAds(pendingAds);
                pendingAds = null;
            }
        } else {
            dispatchAd(fineAdEntity);
        }
    }

    @Override
    public void onAdsLoaded(List<FineAdEntity> nativeAds) {
        dispatchAds(nativeAds);
    }

    /**
     * Single-ad variant that calls FineAdManager.bindAdToView with no view and this loader as
     * callback, always outside batch mode.
     */
    public boolean loadNetAd() {
        AdUtils.logError("loadNetAD adId:" + adId + ", position: " + position);
        if (null == context) {
            AdUtils.logWarning("bad request! context null!");
        } else {
            batchLoading = false;
            FineAdManager eManager = FineAdManager.getInstance(context);
            if (null != eManager) {
                FineAdInfo fineAdInfo = selectAdInfo(eManager, adId);
                if (null != fineAdInfo) {
                    AdUtils.logDebug("loadNetAD info:" + fineAdInfo);
                    if (AdUtils.canShowAd(context, eManager.getAdInfo(adId))) {
                        eManager.bindAdToView(context, null, fineAdInfo, this);
                        return true;
                    }
                } else {
                    AdUtils.logError("error! FineAdInfo null!");
                }
            }
        }
        return false;
    }

    /***
     *  select fine ad info with index
     */
    public FineAdInfo selectAdInfo(FineAdManager eManager, String adId) {
        // The group is groupIndex modulo the number of groups; for example, groupIndex 5 with 3
        // groups gives group 2. position then picks the item, and a position past the end returns
        // null, which ends the retry chain.
        FineAdInfoAdvanced adInfo = eManager.getAdInfo(adId);
        if (null != adInfo && null != adInfo.adInfoExItems && adInfo.adInfoExItems.size() > 0) {
            int adPIndex = this.groupIndex % adInfo.adInfoExItems.size();
            FineAdInfoEx adInfoEx = adInfo.adInfoExItems.get(adPIndex);

            if (null != adInfoEx && null != adInfoEx.adItems && adInfoEx.adItems.size() > 0 && position >= 0 && position < adInfoEx.adItems.size()) {
                return adInfoEx.adItems.get(position);
            }
        }
        return null;
    }


    /**
     * Accepts only showType 1 items whose sdkType FineAdManager.loadNetAd routes to a loader (1, 2
     * or 8).
     */
    public boolean isSupportedInfo(FineAdInfo fineAdInfo) {
        return fineAdInfo.showType == 1 &&
                (fineAdInfo.sdkType == 2
                        || fineAdInfo.sdkType == 1
                        || fineAdInfo.sdkType == 8);
    }


    /**
     * Receives the same list as the listener's onAdsLoaded whenever a batch is dispatched.
     */
    public interface LoadCallback {
        void onLoaded(List<FineAdEntity> nativeAds);
    }
}
