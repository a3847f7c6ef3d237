/*
 * Builds views for Mintegral native campaigns held in a FineAdEntity. Both entry points inflate a
 * layout and fill title, description, call-to-action, media and AdChoices from the Campaign. They
 * then register the view with the MtgNativeHandler kept in the entity's oriEntity, when one is
 * there.
 */
package com.alsatec.fineadsdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.fineadsdk.model.FineAdEntity;
import com.mintegral.msdk.nativex.view.MTGMediaView;
import com.mintegral.msdk.out.Campaign;
import com.mintegral.msdk.out.MtgNativeHandler;
import com.mintegral.msdk.widget.MTGAdChoice;

public class MintegralViewBinder {

    /**
     * Inflates the default mintegral feed layout and binds the campaign to it.
     */
    public static ViewGroup createMintegralView(Context context, FineAdEntity adEntity, ViewGroup rootView) {
        ViewGroup adView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.fine_ad_feed_list_mintegral, null);
        final Campaign mintegralAd = (Campaign) adEntity.entity;
        Object nativeObj = adEntity.oriEntity;

        // Binding reads the Campaign from entity, while registration needs the handler from
        // oriEntity.
        bindMintegralView(context, mintegralAd, adView);

        // Without a handler the view is filled but not registered with any handler.
        if (null != nativeObj && nativeObj instanceof MtgNativeHandler) {
            ((MtgNativeHandler)nativeObj).registerView(adView, mintegralAd);
        }

        return adView;
    }


    /**
     * adResId must contain the same child ids as the default Mintegral layout, since
     * bindMintegralView looks them up without null checks.
     */
    public static ViewGroup inflateMintegralView(Context context, FineAdEntity adEntity, int adResId) {
        ViewGroup adView = (ViewGroup) LayoutInflater.from(context).inflate(adResId, null);
        final Campaign mintegralAd = (Campaign) adEntity.entity;
        Object nativeObj = adEntity.oriEntity;

        bindMintegralView(context, mintegralAd, adView);

        if (null != nativeObj && nativeObj instanceof MtgNativeHandler) {
            ((MtgNativeHandler)nativeObj).registerView(adView, mintegralAd);
        }

        return adView;
    }


    /**
     * The title, AdChoices, body, media and action views are used without null checks, so a layout
     * missing any of them throws a NullPointerException.
     */
    private static void bindMintegralView(Context context, Campaign mintegralAd, View adView) {
        //ad icon
        ImageView adIconView = (ImageView) adView.findViewById(R.id.ad_icon_mintegral);
        //ad title
        TextView adTitle = (TextView) adView.findViewById(R.id.ad_title_mintegral);
        MTGAdChoice adChoiceView = (MTGAdChoice) adView.findViewById(R.id.ad_choice_mintegral);
        //ad body
        TextView adBody = (TextView) adView.findViewById(R.id.ad_body_mintegral);
        //ad cover
        MTGMediaView adCover = (MTGMediaView) adView.findViewById(R.id.ad_media_mintegral);
        //action button
        TextView adActionView = (TextView) adView.findViewById(R.id.ad_action_mintegral);

        // Set the Text.
        adCover.setNativeAd(mintegralAd);
        adTitle.setText(mintegralAd.getAppName());
        adChoiceView.setCampaign(mintegralAd);
        adBody.setText(mintegralAd.getAppDesc());
        adActionView.setText(mintegralAd.getAdCall());

    }

}
