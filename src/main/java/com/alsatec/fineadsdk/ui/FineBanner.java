/*
 * Holds one banner ad view, which may be an AdMob AdView, a Facebook AdView or any other View, and
 * records a show for fineAdId when told an ad has loaded. setAdView swaps the held view,
 * destroying the previous one first.
 */
package com.alsatec.fineadsdk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.R;
import com.alsatec.fineadsdk.callback.AdLoadCallback;
import com.alsatec.fineadsdk.callback.AdMarker;
import com.alsatec.fineadsdk.model.FineAdEntity;
import com.alsatec.fineadsdk.model.FineAdError;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class FineBanner extends LinearLayout implements AdMarker, AdLoadCallback {

    private String fineAdId;

    /**
     * Ad view currently shown. destroyAdView releases it but keeps the reference.
     */
    private View adView;

    private static final int[] fineAdIdAttrs = {
            R.attr.fineAdId
    };

    protected FineBanner() {
        super(null);

    }

    /**
     * Only the AdMob and Facebook AdView types get destroy(); other views are left as they are.
     */
    private void destroyAdView() {
        if (adView != null) {
            if (adView instanceof AdView) {
                ((AdView) adView).destroy();
            } else if (adView instanceof com.facebook.ads.AdView) {
                ((com.facebook.ads.AdView) adView).destroy();
            }
        }
    }

    public void setAdView(View adView) {
        // The old view is destroyed and detached before the new one is added, so at most one ad
        // view is held here.
        if (this.adView != null) {
            destroyAdView();
            removeView(this.adView);
        }
        // Wrap-content sizing lets the banner keep its own measured size.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.adView = adView;
        this.addView(this.adView, layoutParams);
    }


    public void checkAdId() {
        if (TextUtils.isEmpty(fineAdId)) {

        }
    }


    public void setFineAdId(String fineAdId) {
        this.fineAdId = fineAdId;
        checkAdId();
    }


    /**
     * Destroys the current ad view without removing it from the layout.
     */
    public void destroy2() {
        destroyAdView();
    }

    @Override
    public void onAdLoadFailed(FineAdEntity entity, FineAdError error) {

    }

    @Override
    public void onAdLoaded(FineAdEntity entity) {
        // Counts a show for fineAdId; the other callbacks have no effect.
        AdUtils.recordAdShown(getContext(), fineAdId);

    }

    @Override
    public void onAdsLoaded(List<FineAdEntity> List) {

    }

    @Override
    public void onAdClicked(FineAdEntity entity) {

    }
}
