/*
 * Shows a self-served image ad whose data comes from FineAdManager's stored info for fineAdId. The
 * view starts hidden; initAdData fetches that info and accepts it only when its adType equals
 * getCosType(), and loadAdData then shows the first item still eligible, setting its title, size
 * and image. A click reports to FineAdManager and opens the item's action, either in the Play
 * Store or as a browsable intent. It then bumps clickCount, saves the info to preferences and,
 * unless the item is always shown, re-runs initAdData one second later. Subclasses change the
 * layout, the sizing and the accepted type through getLayoutId, setupLayout and getCosType.
 */
package com.alsatec.fineadsdk.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.FineAdManager;
import com.alsatec.fineadsdk.R;
import com.alsatec.fineadsdk.callback.AdMarker;
import com.alsatec.fineadsdk.model.FineCOSInfo;
import com.alsatec.fineadsdk.model.FineCOSInfoEx;
import com.google.gson.Gson;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.net.URISyntaxException;
import java.util.concurrent.TimeUnit;

/**
 * 自定义布局，封装了自己的广告ICON
 */
public class FineIcon extends LinearLayout implements AdMarker, View.OnClickListener {

    /**
     * Slot id. It must parse as an int once an item is shown, because onClick passes
     * Integer.valueOf(fineAdId).
     */
    String fineAdId = "";
    ImageView iconView;
    private TextView titleView;

    /**
     * Item currently shown. It stays null until loadAdData picks one, and clicks do nothing while
     * it is null.
     */
    private FineCOSInfo adItem;

    private static final int[] fineAdIdAttrs = {
            R.attr.fineAdId
    };

    public FineIcon(Context context) {
        super(context);
        initView(context, null);
    }

    public FineIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public FineIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Starts GONE; only loadAdData with an image URL makes it visible. getLayoutId is called from
     * the constructor, so an overriding layout must still contain fine_icon_image, and
     * fine_icon_text if a title is wanted.
     */
    private void initView(Context context, AttributeSet attrs) {
        this.setVisibility(GONE);
        this.setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        iconView = (ImageView) findViewById(R.id.fine_icon_image);
        titleView = (TextView) findViewById(R.id.fine_icon_text);

        // Only XML inflation supplies attrs; instances built in code need setFineAdId to load.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, fineAdIdAttrs);
            fineAdId = array.getString(0);
            initAdData();
        }

        this.setOnClickListener(this);
    }


    public int getLayoutId() {
        return R.layout.fine_icon_layout;
    }

    @Override
    public void onClick(View v) {
        AdUtils.logDebug("onClick");
        if (adItem != null) {
            FineAdManager.reportAdImpression(getContext(), adItem, Integer.valueOf(fineAdId), 0);

            if (!TextUtils.isEmpty(adItem.action)) {
                // Play Store detail links go to launchGooglePlay; any other action is parsed as an
                // intent URI.
                if (adItem.action.contains("play.google.com/store/apps/detail")) {
                    launchGooglePlay(getContext(), adItem.action);
                } else {
                    try {
                        Intent intent = Intent.parseUri(adItem.action, 0);
                        // The intent is limited to browsable targets, any explicit component or
                        // selector is dropped, and the URI grant flags are cleared. It can then be
                        // resolved only by activities that accept web-style links, and no read or
                        // write access is handed over.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        intent.setFlags(intent.getFlags()
                                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                        startActivitySafely(getContext(), intent);
                    } catch (URISyntaxException e) {
                        AdUtils.logError("URISyntaxException, action:" + adItem.action);
                    }
                }
            }
            // Counted on the item object after the action has been started; refreshAd then saves
            // and re-evaluates.
            adItem.clickCount += 1;

            refreshAd();
        }
    }

    /**
     * Code compared with FineCOSInfoEx.adType in initAdData; subclasses return their own.
     */
    public int getCosType() {
        return 1001;
    }

    @SuppressLint("CheckResult")
    void refreshAd() {
        AdUtils.logDebug("updateShow " + adItem.clickCount + " " + adItem.fineAdId);
        // Saving happens before the showType check, so it runs for every clicked item.
        saveCosInfo(getContext(), fineAdId);


        // 999: always shown, no refresh needed
        if (adItem.showType == 999) {
            AdUtils.logWarning("not need update! COS_SHOW_ALWAYS");
            return;
        }


        release();

        // After one second, initAdData runs on the main thread and picks the item to show again
        // from the manager's data.
        Observable.just("")// create source
                .subscribeOn(Schedulers.io())
                .delay(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        initAdData();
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


    private void release() {
    }

    public void setFineAdId(String fineAdId) {
        this.fineAdId = fineAdId;
        initAdData();
    }


    /**
     * Null input is ignored, and a null item list hides the view. The first item with showType
     * 999, or with showType 1 and no clicks, is chosen; for example, the items [showType 1 with
     * clickCount 2, showType 999] select the second. If no item qualifies, the view is hidden only
     * for an empty list; otherwise it keeps its current visibility and adItem.
     */
    void loadAdData(FineCOSInfoEx cosInfoEx) {
        if (cosInfoEx == null) {
            return;
        }

        AdUtils.logDebug("loadAdData, " + cosInfoEx);

        boolean bLoaded = false;

        if (cosInfoEx.adItems == null) {
            AdUtils.logDebug("loadAdData, hide view");
            this.setVisibility(View.GONE);
            return;
        }

        for (FineCOSInfo adItem : cosInfoEx.adItems) {
            // show type 1: shown until clicked once; 999: always shown
            if ((adItem.showType == 1 && adItem.clickCount == 0) || adItem.showType == 999) {
                AdUtils.logDebug("loadAdData, show:" + adItem);
                bLoaded = true;

                if (TextUtils.isEmpty(adItem.adTitle)) {
                    if (titleView != null) {
                        titleView.setVisibility(View.GONE);
                    }
                } else {
                    if (titleView != null) {
                        titleView.setText(adItem.adTitle);
                        titleView.setVisibility(View.VISIBLE);
                    }
                }

                setupLayout(adItem.width, adItem.height);

                // Without an image URL the item is still recorded, but the view's visibility is
                // not changed.
                if (!TextUtils.isEmpty(adItem.imageUrl)) {
                    this.setVisibility(View.VISIBLE);
                    FineAdManager.loadImage(iconView, adItem.imageUrl);
                }

                this.adItem = adItem;
                break;
            }
        }

        if (!bLoaded) {
            if (cosInfoEx.adItems == null || cosInfoEx.adItems.isEmpty()) {
                AdUtils.logDebug("loadAdData, hide view");
                this.setVisibility(View.GONE);
            }
        }
    }

    public void initAdData() {
        AdUtils.logDebug("initFineAdData");

        if (TextUtils.isEmpty(fineAdId)) {
            return;
        }

        FineAdManager fineAdManager = FineAdManager.getInstance(getContext());
        FineCOSInfoEx cosInfoEx = fineAdManager.getCosInfo(fineAdId);


        // Missing info, or a type code different from getCosType(), leaves the view as it is.
        if (cosInfoEx != null && cosInfoEx.adType == getCosType()) {
            AdUtils.logDebug("" + cosInfoEx);
            loadAdData(cosInfoEx);
        }

    }

    /**
     * Takes the text after the first "id=" as the package name, so ".../details?id=x.y" gives
     * "x.y", and opens it in the Play Store's URL handler. Any failure there, such as a URL
     * without "id=" or no launch intent for the store package, lands in the catch block. The catch
     * block opens the original URL as a plain VIEW intent in a new task.
     */
    public static void launchGooglePlay(Context context, String googlePlayUrl) {
        try {
            String pkgName = googlePlayUrl.split("id=")[1];
            AdUtils.logDebug("launchGooglePlay, pkgName:" + pkgName);


            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
            ComponentName component = new ComponentName("com.android.vending",
                    "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
            intent.setComponent(component);
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse("market://details?id=" + pkgName));
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(googlePlayUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivitySafely(context, intent);
        }
    }

    /**
     * Catches and logs ActivityNotFoundException and any other Exception from startActivity, so
     * callers never see it thrown.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AdUtils.logError("ActivityNotFoundException, intent:" + intent.toString());
        } catch (Exception e) {
            AdUtils.logError("startActivitySafely Exception" + e.getLocalizedMessage());
        }
    }

    /**
     * Stores the manager's info as JSON in the private cos_configs preferences, keyed by
     * fineExAdId rather than by the adId argument. Missing info writes nothing, and apply() writes
     * to disk asynchronously.
     */
    public static void saveCosInfo(Context context, String adId) {
        FineCOSInfoEx cosInfoEx = FineAdManager.getInstance(context).getCosInfo(adId);
        AdUtils.logDebug("updateShow saveCOSInfo:" + cosInfoEx);
        if (cosInfoEx == null) {
            return;
        }
        Gson gson = new Gson();
        SharedPreferences preferences = context.getSharedPreferences("cos_configs", Context.MODE_PRIVATE);
        preferences.edit().putString(cosInfoEx.fineExAdId, gson.toJson(cosInfoEx)).apply();
    }


    /**
     * Ignores width and height and makes the image fill the view in both directions.
     */
    public void setupLayout(int width, int height) {
        ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();

        AdUtils.logError("Icon setUpLayout, width:" + layoutParams.width + ", height:" + layoutParams.height);


        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;

        iconView.setLayoutParams(layoutParams);

        AdUtils.logError("Icon setUpLayout, width:" + layoutParams.width + ", height:" + layoutParams.height);
    }
}
