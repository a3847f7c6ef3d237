/*
 * Builds views for Facebook native ads held in a FineAdEntity. Each path inflates a layout and
 * fills title, body and action text from the entity's own fields. It then collects the views that
 * should react to taps and passes them to FineAdManager.bindFacebookAd, which adds the AdChoices
 * control and registers the ad for interaction.
 */
package com.alsatec.fineadsdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.alsatec.fineadsdk.model.FineAdEntity;

import java.util.ArrayList;
import java.util.List;

public class FacebookViewBinder {

    /**
     * Inflates the default facebook feed layout and binds the native ad to it.
     */
    public static ViewGroup createFacebookView(Context context, FineAdEntity adEntity, ViewGroup rootView) {
        //facebook
        ViewGroup adView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.fine_ad_feed_list_facebook, null);
        AdIconView adIconView = (AdIconView) adView.findViewById(R.id.ad_icon_fb);
        MediaView adMediaView = (MediaView) adView.findViewById(R.id.ad_media_fb);
        TextView adTitle = (TextView) adView.findViewById(R.id.ad_title_fb);
        TextView adBody = (TextView) adView.findViewById(R.id.ad_body_fb);
        TextView adActionView = (TextView) adView.findViewById(R.id.ad_action_fb);
        ViewGroup adTitleRoot = (ViewGroup) adView.findViewById(R.id.ad_title_group_fb);

        // Sizes the media view to full screen width and the entity's aspect ratio, capped at
        // screen height; on a 1080 px wide screen a 1200x628 ad gives 1080*628/1200 = 565 px.
        // Skipped when either dimension is not positive.
        if (adEntity.height > 0 && adEntity.width > 0) {
            int maxWidth = context.getResources().getDisplayMetrics().widthPixels;
            int maxHeight = context.getResources().getDisplayMetrics().heightPixels;
            int defaultHeight = (int) (maxWidth * 1.0f * adEntity.height / adEntity.width);
            //set cover image height
            ViewGroup.LayoutParams adParams = adMediaView.getLayoutParams();
            adParams.width = maxWidth;
            adParams.height = Math.min(defaultHeight, maxHeight);
            adMediaView.setLayoutParams(adParams);
        }

        // Set the Text.
        adTitle.setText(adEntity.title);
        adBody.setText(adEntity.describe);
        adActionView.setText(adEntity.action);

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(adTitle);
        clickableViews.add(adBody);
        clickableViews.add(adActionView);
        clickableViews.add(adMediaView);
        // The passed rootView, not the inflated adView, is registered for interaction, and the
        // AdChoices control goes into the title group.
        FineAdManager.bindFacebookAd(rootView, adMediaView, adIconView, clickableViews, adTitleRoot, (NativeAd) adEntity.entity);

        return adView;
    }


    /**
     * rootId names the ViewGroup inside adResId that receives the AdChoices control.
     */
    public static ViewGroup inflateFacebookView(Context context, FineAdEntity adEntity, int adResId, int rootId) {
        //facebook
        ViewGroup adView = (ViewGroup) LayoutInflater.from(context).inflate(adResId, null);
        bindFacebookView(adView, adEntity, (NativeAd) adEntity.entity, rootId);
        return adView;
    }

    private static void bindFacebookView(ViewGroup adView, FineAdEntity adEntity, NativeAd facebookAd,int rootId) {
        //facebook ad recycle
        facebookAd.unregisterView();

        // Detaching first lets the same NativeAd be bound to this view after being registered
        // elsewhere.
        AdIconView adIconView = (AdIconView) adView.findViewById(R.id.ad_icon_fb);
        MediaView adMediaView = (MediaView) adView.findViewById(R.id.ad_media_fb);
        TextView adTitle = (TextView) adView.findViewById(R.id.ad_title_fb);
        TextView adBody = (TextView) adView.findViewById(R.id.ad_body_fb);
        TextView adActionView = (TextView) adView.findViewById(R.id.ad_action_fb);
        ViewGroup adTitleRoot = (ViewGroup) adView.findViewById(rootId);

        // Set the Text.
        if (adBody != null) {
            adBody.setText(adEntity.describe);
        }

        adTitle.setText(adEntity.title);
        adActionView.setText(adEntity.action);

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(adTitle);
        clickableViews.add(adActionView);
        clickableViews.add(adMediaView);
        if(adBody != null) {
            clickableViews.add(adBody);
        }

        if(adIconView != null) {
            clickableViews.add(adIconView);
        }

        // Here the inflated view itself is registered for interaction.
        FineAdManager.bindFacebookAd(adView, adMediaView, adIconView, clickableViews, adTitleRoot, facebookAd);
    }

}
