/*
 * Shows a bottom sheet with an optional title and message above a native ad slot. The constructor
 * builds the views, and show() waits 50 ms before starting AdLoader2 on the main thread with this
 * dialog as the callback. A loaded entity goes through showAdItem, which dispatches by adType to
 * one of three put methods. Each put method inflates a network-specific layout into adLayout and
 * reveals the ad area, and the show is then recorded for adId. dismiss() sets the dismissed flag
 * and detaches the loader; the put methods and load callbacks check this state, so results that
 * arrive late do not touch a closed dialog.
 */
package com.alsatec.fineadsdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatec.fineadsdk.AdLoader2;
import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.AdmobViewBinder;
import com.alsatec.fineadsdk.FacebookViewBinder;
import com.alsatec.fineadsdk.MintegralViewBinder;
import com.alsatec.fineadsdk.R;
import com.alsatec.fineadsdk.callback.AdLoadCallback;
import com.alsatec.fineadsdk.model.FineAdEntity;
import com.alsatec.fineadsdk.model.FineAdError;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 封装了底部广告逻辑
 */

public class BottomAdDialog extends BottomSheetDialog implements View.OnClickListener, AdLoadCallback {

    /**
     * Ad slot id used both for loading and for counting shows.
     */
    private String adId;

    private View closeButton;

    private View contentLayout;

    private ViewGroup adLayout;

    /**
     * Set by dismiss() and never cleared. Together with isShowing() it gates the put methods.
     */
    private boolean dismissed = false;

    /**
     * Loader for the current request, kept so dismiss() can clear its listener. It is null before
     * show() and after dismiss().
     */
    private AdLoader2 adLoader;


    public BottomAdDialog(Context context, String adId, String title, String content) {
        super(context);
        this.adId = adId;
        dismissed = false;
        initViews(title, content);

        AdUtils.logError("create dialog, adID: " + adId);
    }


    /**
     * Title and content are each hidden when empty. When both are empty, the divider is also
     * hidden and the content area turns transparent, leaving only the ad slot and close button.
     */
    private void initViews(String title, String content) {
        this.setContentView(R.layout.fine_dialog_native_ad_bottom);

        TextView contentView = findViewById(R.id.dialog_content);
        TextView titleView = findViewById(R.id.dialog_title);


        // Touches outside the sheet do not close it; btn_close and an ad click do.
        setCanceledOnTouchOutside(false);

        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            findViewById(R.id.dialog_content_layout).setBackgroundColor(Color.TRANSPARENT);
            contentView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            findViewById(R.id.dialog_line).setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
                contentView.setText(content);
            } else if (TextUtils.isEmpty(content)) {
                contentView.setVisibility(View.GONE);
                titleView.setText(title);
            } else {
                titleView.setText(title);
                contentView.setText(content);
            }
        }

        closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
        contentLayout = findViewById(R.id.content_layout);

        adLayout = findViewById(R.id.dialog_ad_layout);


    }

    /**
     * Returns with no changes if the dialog is closed or dismissed. Otherwise it reveals the
     * content, close button and ad area, then swaps in the AdMob view.
     */
    private void putAdMobItem(FineAdEntity entity) {
        if (!isShowing() || dismissed) {
            AdUtils.logInfo("not show, isDismiss" + dismissed);
            return;
        }

        // When the window's root view is not shown, this only logs; the method still goes on to
        // fill the slot.
        if (getWindow() != null && getWindow().getDecorView() != null && getWindow().getDecorView().getRootView() != null && !getWindow().getDecorView().getRootView().isShown()) {
            AdUtils.logInfo("dialog view not showing, isDismiss" + dismissed);
        }

        contentLayout.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        adLayout.setVisibility(View.VISIBLE);


        AdUtils.logInfo("putAdMobAdItem, aditem:" + entity);
        ViewGroup adView = AdmobViewBinder.inflateAdmobView(getContext(), entity, R.layout.fine_ad_dialog_bottom_admob);

        if (adView != null) {
            // Replacing rather than appending keeps a single ad in the slot.
            adLayout.removeAllViews();
            adLayout.addView(adView);
        }
    }

    /**
     * Same gating and reveal steps as putAdMobItem. The Facebook binder also receives the id of
     * the media group inside its layout.
     */
    private void putFacebookItem(FineAdEntity entity) {
        if (!isShowing() || dismissed) {
            AdUtils.logInfo("not show, isDismiss" + dismissed);
            return;
        }

        if (getWindow() != null && getWindow().getDecorView() != null && getWindow().getDecorView().getRootView() != null && !getWindow().getDecorView().getRootView().isShown()) {
            AdUtils.logInfo("dialog view not showing, isDismiss" + dismissed);
        }

        contentLayout.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        adLayout.setVisibility(View.VISIBLE);


        AdUtils.logInfo("putFacebookAdItem, aditem:" + entity);
        ViewGroup adView = FacebookViewBinder.inflateFacebookView(getContext(),
                entity, R.layout.fine_ad_dialog_bottom_facebook, R.id.ad_media_group_fb);
        if (adView != null) {
            adLayout.removeAllViews();
            adLayout.addView(adView);
        }
    }

    /**
     * Same steps as putAdMobItem, using the Mintegral layout.
     */
    private void putMIntegralItem(FineAdEntity entity) {
        if (!isShowing() || dismissed) {
            AdUtils.logInfo("not show, isDismiss" + dismissed);
            return;
        }

        if (getWindow() != null && getWindow().getDecorView() != null && getWindow().getDecorView().getRootView() != null && !getWindow().getDecorView().getRootView().isShown()) {
            AdUtils.logInfo("dialog view not showing, isDismiss" + dismissed);
        }

        contentLayout.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        adLayout.setVisibility(View.VISIBLE);


        AdUtils.logInfo("putMIntegralAdItem, aditem:" + entity);
        ViewGroup adView = MintegralViewBinder.inflateMintegralView(getContext(), entity, R.layout.fine_ad_dialog_bottom_mintegral);

        if (adView != null) {
            adLayout.removeAllViews();
            adLayout.addView(adView);
        }
    }

    @Override
    public void onAdClicked(FineAdEntity entity) {
        AdUtils.logError("onFineAdClick:");

        // Closing after a click also detaches the loader through dismiss().
        dismiss();
    }

    /**
     * Null items are ignored. For a non-null item, the show is recorded for adId after the
     * dispatch.
     */
    public void showAdItem(FineAdEntity aditem) {
        if (aditem != null) {
            int Type = aditem.adType;
            // 1: AdMob, 2: Facebook, 8: Mintegral
            if (Type == 1) {
                putAdMobItem(aditem);
            } else if (Type == 2) {
                putFacebookItem(aditem);
            } else if (Type == 8) {
                putMIntegralItem(aditem);
            }
            // Counted against the booth's show limit, which AdUtils.canShowAd checks.
            AdUtils.recordAdShown(getContext(), adId);
        }
    }


    @Override
    public void dismiss() {

        // The flag and listener are cleared before super.dismiss(), so put methods reached
        // afterwards return early and the loader no longer reports here.
        dismissed = true;
        if (adLoader != null) {
            adLoader.clearListener();
        }
        adLoader = null;
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_close) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public void show() {
        // The sheet appears first without an ad. Loading starts 50 ms later on the main thread,
        // where the views are touched.
        super.show();

        Observable.just("")// create source
                .delay(50L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        // Runs on every show() call and starts a new loader that replaces
                        // adLoader.
                        loadAd(getContext());
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    /**
     * When online, the loader is kept in adLoader so dismiss() can detach it. When offline no ad
     * will arrive, so the text area and close button are revealed at once to let the user close
     * the sheet.
     */
    void loadAd(Context context) {
        if (AdUtils.isNetworkAvailable(getContext())) {
            adLoader = new AdLoader2(context, adId, 0, this, 1);
            adLoader.loadMultiAds();
        } else {
            AdUtils.logWarning("not show ad");
            contentLayout.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAdLoadFailed(FineAdEntity entity, FineAdError error) {
        AdUtils.logError("onFineAdLoadError:" + error);
    }

    @Override
    public void onAdLoaded(FineAdEntity entity) {
        AdUtils.logDebug("onFineAdLoadSuccess");
        // Results that arrive after the sheet has closed are dropped.
        if (!isShowing()) return;
        showAdItem(entity);
    }

    @Override
    public void onAdsLoaded(List<FineAdEntity> List) {
        if (!isShowing()) return;
        // Only the first entity of a non-empty batch is shown.
        if (List != null && List.size() > 0) {
            AdUtils.logDebug("onFineAdLoadSuccess, size:" + List.size());
            showAdItem(List.get(0));
        }
    }
}
