/*
 * Builds AdMob native content ad views from a FineAdEntity whose entity is a NativeContentAd. Both
 * entry points inflate a layout whose root must be a NativeContentAdView, register its title,
 * media, body, action and icon children as the ad's asset views, fill them from the ad, and attach
 * the ad last. The default-layout version needs every child view, while the custom-layout version
 * tolerates a missing body or logo view.
 */
package com.alsatec.fineadsdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.fineadsdk.model.FineAdEntity;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

public class AdmobViewBinder {

    /**
     * Inflates the default admob feed layout and binds the content ad to it.
     */
    public static ViewGroup createAdmobView(Context context, FineAdEntity adEntity) {
        // Inflated without a parent, so the root's layout params are not applied and the caller
        // must add the view to a container; a root of another type throws ClassCastException here.
        ViewGroup adView = (NativeContentAdView) LayoutInflater.from(context).inflate(R.layout.fine_ad_feed_list_admob, null);
        NativeContentAd contentAd = (NativeContentAd) adEntity.entity;

        ((NativeContentAdView)adView).setHeadlineView(((NativeContentAdView) adView).findViewById(R.id.ad_title_gp));
        ((NativeContentAdView)adView).setImageView(((NativeContentAdView) adView).findViewById(R.id.ad_media_gp));
        ((NativeContentAdView)adView).setBodyView(((NativeContentAdView) adView).findViewById(R.id.ad_body_gp));
        ((NativeContentAdView)adView).setCallToActionView(((NativeContentAdView) adView).findViewById(R.id.ad_action_gp));
        ((NativeContentAdView)adView).setLogoView(((NativeContentAdView) adView).findViewById(R.id.ad_icon_gp));

        ((TextView)((NativeContentAdView)adView).getHeadlineView()).setText(contentAd.getHeadline());
        ((TextView) ((NativeContentAdView)adView).getBodyView()).setText(contentAd.getBody());
        ((TextView) ((NativeContentAdView)adView).getCallToActionView()).setText(contentAd.getCallToAction());

        // Only the first image is shown; an ad with no images leaves the media view as the layout
        // defines it.
        List<NativeAd.Image> images = contentAd.getImages();
        if (images.size() > 0) {
            ((ImageView) ((NativeContentAdView)adView).getImageView()).setImageDrawable(
                    images.get(0).getDrawable());
        }

        NativeAd.Image logoImage = contentAd.getLogo();
        if (logoImage != null) {
            ((ImageView) ((NativeContentAdView)adView).getLogoView()).setImageDrawable(logoImage.getDrawable());
        }

        ((NativeContentAdView)adView).setNativeAd(contentAd);
        return adView;
    }


    /**
     * adResId must have a NativeContentAdView root and use the same child ids as the default
     * layout.
     */
    public static ViewGroup inflateAdmobView(Context context, FineAdEntity adEntity, int adResId) {
        ViewGroup adView = (NativeContentAdView) LayoutInflater.from(context).inflate(adResId, null);
        NativeContentAd contentAd = (NativeContentAd) adEntity.entity;

        bindContentAd(context, contentAd, (NativeContentAdView)adView);
        return adView;
    }


    /**
     * Headline and call-to-action views must exist, and so must the media view when the ad has
     * images; body and logo views may be absent.
     */
    private static void bindContentAd(Context context, NativeContentAd contentAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_title_gp));
        adView.setImageView(adView.findViewById(R.id.ad_media_gp));
        adView.setBodyView(adView.findViewById(R.id.ad_body_gp));
        adView.setCallToActionView(adView.findViewById(R.id.ad_action_gp));
        adView.setLogoView(adView.findViewById(R.id.ad_icon_gp));

        ((TextView) adView.getHeadlineView()).setText(contentAd.getHeadline());
        if (adView.getBodyView() != null) {
            ((TextView) adView.getBodyView()).setText(contentAd.getBody());
        }

        ((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());

        List<NativeAd.Image> images = contentAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(
                    images.get(0).getDrawable());
        }

        NativeAd.Image logoImage = contentAd.getLogo();
        if (logoImage != null && adView.getLogoView() != null) {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
        }

        // Attached after every asset view is registered and filled, so the ad binds to the final
        // set of views.
        adView.setNativeAd(contentAd);
    }

}
