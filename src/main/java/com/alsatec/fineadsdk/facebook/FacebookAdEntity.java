/*
 * Wraps a Facebook ad object in the shared FineAdEntity model. setAdObject binds the object once,
 * copies the advertiser name, sponsored label, body, call-to-action and star rating from native or
 * native banner ads, and stamps the load time; getOriginalInfo and performAction only inspect the
 * bound object.
 */
package com.alsatec.fineadsdk.facebook;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeBannerAd;
import com.alsatec.fineadsdk.model.FineAdEntity;

public class FacebookAdEntity<T> extends FineAdEntity {

    public FacebookAdEntity(Object oriAdEntity) {
        super(oriAdEntity);
    }

    @Override
    public void setAdObject(Object adObject) {
        adType = 2;
        if (entity == null) {
            entity = adObject;
        } else if (entity != adObject) {
            // Only the first bound object is accepted; a different object returns early, leaving
            // the fields and the timestamp unchanged.
            return;
        }

        if (entity instanceof NativeAd || entity instanceof NativeBannerAd)
            populateFromAd((NativeAdBase) entity);

        timestamp = System.currentTimeMillis();
    }

    @Override
    public String getOriginalInfo() {
        if (entity == null) return "null ad entity";

        if (entity instanceof NativeAd) {
            return ((NativeAd) entity).getAdBodyText();
        }

        return "unknow error";
    }

    private void populateFromAd(NativeAdBase ad) {
        try {
            title = ad.getAdvertiserName();
            subTitle = ad.getSponsoredTranslation();
            describe = ad.getAdBodyText();
            action = ad.getAdCallToAction();
            rating = String.valueOf(ad.getAdStarRating());
            // Every native ad reports this fixed size, whatever its creative.
            width = 796;
            height = 416;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void performAction() {
        if (entity == null) {
            throw new IllegalStateException("oriAdEntity is null");
        }
    }
}
