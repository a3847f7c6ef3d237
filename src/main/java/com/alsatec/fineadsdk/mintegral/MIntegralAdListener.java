package com.alsatec.fineadsdk.mintegral;

import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.callback.AdLoadCallback;
import com.alsatec.fineadsdk.model.FineAdEntity;
import com.alsatec.fineadsdk.model.FineAdError;
import com.alsatec.fineadsdk.model.FineAdMarker;
import com.mintegral.msdk.out.Campaign;
import com.mintegral.msdk.out.Frame;
import com.mintegral.msdk.out.MtgNativeHandler;
import com.mintegral.msdk.out.NativeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives Mintegral native callbacks for one MtgNativeHandler and forwards them to an
 * AdLoadCallback. Every loaded campaign is wrapped in a MIntegralAdEntity carrying the handler in
 * oriEntity. The first becomes this listener's current entity, so later click and error callbacks
 * report it, and matchesAd filters clicks to that campaign.
 */
public class MIntegralAdListener implements NativeListener.NativeAdListener, FineAdMarker {
    private FineAdEntity adEntity;
    private AdLoadCallback listener;
    private MtgNativeHandler handler;

    public MIntegralAdListener(AdLoadCallback l) {
        listener = l;
    }

    public void setAdEntity(FineAdEntity adEntity) {
        this.adEntity = adEntity;
    }

    @Override
    public void onAdLoaded(List<Campaign> campaigns, int i) {
        AdUtils.logDebug("MIntegral onAdLoaded " + campaigns);
        // A null or empty campaign list produces no callback.
        if (campaigns != null && campaigns.size() > 0) {
            List<FineAdEntity> result = new ArrayList();
            for (Campaign entity:
                 campaigns) {
                FineAdEntity adEntity = new MIntegralAdEntity(entity);
                adEntity.oriEntity = handler;
                result.add(adEntity);
            }

            // The current entity is replaced only when a callback is set; otherwise the loader's
            // empty entity stays.
            if (listener != null && !result.isEmpty()) {
                adEntity = result.get(0);
                listener.onAdsLoaded(result);
            }
        }
    }

    @Override
    public void onAdLoadError(String s) {
        FineAdError e = new FineAdError(s);
        // isNoFillError returns true for every message, so each load failure is flagged consumed.
        e.setConsumed(isNoFillError(s));
        AdUtils.logDebug("MIntegral onError " + e);
        if (listener != null) {
            listener.onAdLoadFailed(adEntity, e);
        }
    }

    @Override
    public void onAdClick(Campaign campaign) {
        AdUtils.logDebug("MIntegral onAdClicked ");
        // Clicks on any other campaign are dropped without a callback.
        if (matchesAd(campaign)) {
            if (listener != null) {
                listener.onAdClicked(adEntity);
            }
        }
    }

    @Override
    public void onAdFramesLoaded(List<Frame> list) {

    }

    @Override
    public void onLoggingImpression(int i) {

    }

    public boolean matchesAd(Object ad) {
        // With no entity, ad is cast to Campaign and wrapped; a non-Campaign object throws
        // ClassCastException.
        if (adEntity == null) {
            adEntity = new MIntegralAdEntity((Campaign) ad);
            return true;
        } else if (adEntity.entity == null) {
            adEntity.entity = ad;
        }

        return adEntity.entity == ad;
    }

    public MIntegralAdListener(AdLoadCallback l, MtgNativeHandler handler) {
        this(l);
        // The listener registers itself on the handler before keeping it, so both refer to each
        // other from construction on.
        handler.setAdListener(this);
        this.handler = handler;
    }

    boolean isNoFillError(String error) {
        String code = error;

        AdUtils.logDebug("isNoFill onError " + code);

        boolean result = true;

        return result;
    }

}
