/*
 * Sets up the ad manager once per process when a network is available. It reports two event lists
 * to the ad server with a JSON device header, then installs an image and metadata provider that
 * the manager calls back into. The header JSON is built fresh from HeadInfoBuilder on each
 * request, so its create time and network fields reflect the moment of the call.
 */
package com.alsatec.galleryvault.ad;

import android.content.Context;
import android.widget.ImageView;

import com.alsatec.fineadsdk.FineAdManager;
import com.alsatec.fineadsdk.callback.AdProvider;
import com.alsatec.tools_privacyspacy.utils.SystemUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

public class AdInitializer {

    /**
     * Set only at the end of initAds, so an offline early return leaves it false and allows a
     * retry.
     */
    private static boolean initialized = false;

    /**
     * The ad server's base URL, ending in "/Ads/": the system property fineadsdk.base_url, or the
     * server the app was built for.
     */
    public static String getBaseUrl() {
        return System.getProperty("fineadsdk.base_url", "https://www.adserver.example/Ads/");
    }

    public static String getUserAgent() {
        // For example "GalleryLock/4 " followed by the system http.agent value; when that property
        // is unset, the text "null" is appended.
        return "GalleryLock" + "/" + String.valueOf(4) + " " + System.getProperty("http.agent");
    }

    public static void initAds(final Context context) {
        if (initialized || !SystemUtils.isNetworkAvailable(context)) {
            return;
        }

        FineAdManager.getInstance(context).
                reportEvent(context, getBaseUrl(),
                        getUserAgent(), getHeadInfoJson(context),
                        new String[]{"5001", "5002", "5003"});

        // Same report as above with a fourth event code added.
        FineAdManager.getInstance(context).
                reportEventWithExtras(context, getBaseUrl(),
                        getUserAgent(), getHeadInfoJson(context),
                        new String[]{"5001", "5002", "5003", "5004"});

        FineAdManager.setImageLoader(new AdProvider() {
            @Override
            public void loadImage(ImageView imageView, String remoteUrl) {
                // The check is case-sensitive, so ".GIF" URLs are loaded as still images.
                if (remoteUrl.endsWith(".gif")) {
                    Glide.with(context).load(remoteUrl).asGif().into(imageView);
                } else {
                    Glide.with(context).load(remoteUrl).into(imageView);
                }
            }

            @Override
            public String getTitle(Context context) {
                // The provider answers its callbacks from device data: the title is the user ID,
                // the placement ID is the head info JSON, and the platform name is the base URL.
                return DeviceInfoUtils.getUserId(context);
            }

            @Override
            public String getPlacementId(Context context) {
                return toJson2(HeadInfoBuilder.buildHeadInfo(context));
            }

            @Override
            public String getPlatformName() {
                return getBaseUrl();
            }

            @Override
            public String getDescription(Context context) {
                return "";
            }
        });

        initialized = true;
    }

    public static String getHeadInfoJson(Context context) {
        return toJson2(HeadInfoBuilder.buildHeadInfo(context));
    }

    public static String toJson2(Object object) {
        // A new Gson is created per call and writes the object's fields as JSON.
        Gson gson = new Gson();
        String headInfoJson = gson.toJson(object);
        return headInfoJson;
    }
}
