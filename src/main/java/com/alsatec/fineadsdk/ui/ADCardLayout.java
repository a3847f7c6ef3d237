/*
 * Hosts one native ad card inside a centered RelativeLayout. When inflated from XML it reads the
 * fineAdId attribute and starts loading at once. AdLoader2 reports back through the AdLoadCallback
 * methods, which pass the first received entity to renderAd. renderAd picks a view builder by the
 * entity's adType, swaps the new view in for any previous children, and records the show for
 * fineAdId. Without an id or a network connection nothing is loaded and the layout stays empty.
 */
package com.alsatec.fineadsdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alsatec.fineadsdk.AdLoader2;
import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.AdmobViewBinder;
import com.alsatec.fineadsdk.FacebookViewBinder;
import com.alsatec.fineadsdk.MintegralViewBinder;
import com.alsatec.fineadsdk.R;
import com.alsatec.fineadsdk.callback.AdLoadCallback;
import com.alsatec.fineadsdk.model.FineAdEntity;
import com.alsatec.fineadsdk.model.FineAdError;

import java.util.List;

/**
 * 自定义布局，封装了广告
 */
public class ADCardLayout extends RelativeLayout implements AdLoadCallback {

    /**
     * Ad slot id taken from the fineAdId XML attribute. It stays null for layouts built in code,
     * so loadAd then does nothing.
     */
    private String fineAdId;


    /**
     * Attribute set passed to obtainStyledAttributes; index 0 of the result holds the fineAdId
     * value.
     */
    private static final int[] fineAdIdAttrs = {
            R.attr.fineAdId
    };


    public ADCardLayout(Context context) {
        this(context, null);
    }

    public ADCardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so the attributes are read once per instance.
     */
    public ADCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        setGravity(Gravity.CENTER);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, fineAdIdAttrs);
            fineAdId = array.getString(0);
            // Loading starts from the constructor, so a card declared in XML needs no further
            // call.
            loadAd();
        }
    }

    public void loadAd() {
        // An empty or null id ends the call quietly and fires no callback.
        if (TextUtils.isEmpty(fineAdId)) {
            return;
        }

        AdUtils.logError("initFineAdData, fineAdId:" + fineAdId);

        // When offline, only a warning is logged and no retry is scheduled here.
        if (AdUtils.isNetworkAvailable(getContext())) {
            // The loader reports to this layout through the AdLoadCallback methods below.
            AdLoader2 loader = new AdLoader2(getContext(), fineAdId, 0, this, 1);
            loader.loadMultiAds();
        } else {
            AdUtils.logWarning("not show ad");
        }
    }

    @Override
    public void onAdLoadFailed(FineAdEntity entity, FineAdError error) {
        AdUtils.logError("onFineAdLoadError:" + error);
    }

    @Override
    public void onAdLoaded(FineAdEntity entity) {
        AdUtils.logDebug("onFineAdLoadSuccess");
        renderAd(entity);
    }

    @Override
    public void onAdsLoaded(List<FineAdEntity> List) {
        if (List != null && List.size() > 0) {
            AdUtils.logDebug("onFineAdLoadSuccess, size:" + List.size());
            // Only the first entity of a non-empty batch is rendered; the rest are ignored.
            renderAd(List.get(0));
        }
    }

    @Override
    public void onAdClicked(FineAdEntity entity) {
        AdUtils.logError("onFineAdClick:");
    }

    public void renderAd(FineAdEntity entity) {
        if (entity != null) {

            ViewGroup viewGroup = null;

            int Type = entity.adType;

            // 1: AdMob, 2: Facebook, 8: Mintegral
            if (Type == 1) {
                viewGroup = AdmobViewBinder.createAdmobView(getContext(), entity);

            } else if (Type == 2) {
                // This layout is passed to the Facebook and Mintegral builders as their third
                // argument.
                viewGroup = FacebookViewBinder.createFacebookView(getContext(), entity, this);
            } else if (Type == 8) {
                viewGroup = MintegralViewBinder.createMintegralView(getContext(), entity, this);
            }

            // An unknown adType, or a builder that returns null, leaves the current children and
            // the show count untouched.
            if (viewGroup != null) {
                // Clearing first keeps at most one ad view in the layout when ads arrive again.
                removeAllViews();
                addView(viewGroup);
                // Counted against the booth's show limit, which AdUtils.canShowAd checks.
                AdUtils.recordAdShown(getContext(), fineAdId);
            }
        }
    }

    @Override
    protected int getRightPaddingOffset() {
        return super.getRightPaddingOffset();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }
}
