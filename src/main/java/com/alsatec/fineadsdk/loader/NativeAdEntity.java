/*
 * A FineAdEntity for AdMob native ads that copies the ad's text and image fields into the entity's
 * own fields. setAdObject binds the ad once and then fills from either an app-install or a content
 * ad. Other objects, such as an interstitial, are held but leave the fields as they were.
 */
package com.alsatec.fineadsdk.loader;

import com.alsatec.fineadsdk.model.FineAdEntity;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class NativeAdEntity<T> extends FineAdEntity {

    public NativeAdEntity(Object oriEntity) {
        super(oriEntity);
    }


    @Override
    public void setAdObject(Object ad) {
        adType = 1;

        // The first ad is kept, and a later, different ad is ignored, so the fields describe only
        // the held ad.
        if (entity == null) {
            entity = ad;
        } else if (entity != ad) {
            return;
        }

        if (entity instanceof NativeAppInstallAd) {
            //类型1 安装广告
            fillFromInstallAd((NativeAppInstallAd) entity);
        } else if (entity instanceof NativeContentAd) {
            //类型2 内容广告
            fillFromContentAd((NativeContentAd) entity);
        }

    }

    @Override
    protected void performAction() {

    }


    @Override
    protected String getOriginalInfo() {
        // Only a missing ad is told apart; a held ad still reports the generic text.
        String info = "unknow error";


        if (entity == null) {
            info = "null ad entity";
        }

        return info;
    }

    private void fillFromInstallAd(NativeAppInstallAd adapter) {
        // No guard here, so a missing headline, body, icon or call to action throws out of
        // setAdObject.
        title = adapter.getHeadline().toString();
        describe = adapter.getBody().toString();
        logoUrl = adapter.getIcon().getUri().toString();
        if (!adapter.getImages().isEmpty()) {
            posterUrl = adapter.getImages().get(0).getUri().toString();
        }

        action = adapter.getCallToAction().toString();
        rating = String.valueOf(adapter.getStarRating());
    }


    private void fillFromContentAd(NativeContentAd adapter) {
        // Any exception ends filling at that point: fields set before it keep their new values and
        // the rest stay as they were.
        try {
            title = adapter.getHeadline().toString();
            if (adapter.getBody() != null) {
                describe = adapter.getBody().toString();
            }
            if (adapter.getLogo() != null && adapter.getLogo().getUri() != null) {
                logoUrl = adapter.getLogo().getUri().toString();
            }
            if (!adapter.getImages().isEmpty()) {
                posterUrl = adapter.getImages().get(0).getUri().toString();
            }

            action = adapter.getCallToAction().toString();
        } catch (Exception e) {

        }
    }

}
