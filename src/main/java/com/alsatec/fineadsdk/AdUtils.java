/*
 * Shared helpers for the ad SDK: log wrappers under one tag, a connectivity check, screen width
 * and dp conversion, and display gating. canShowAd reads the show count and last-show time that
 * recordAdShown increments and stamps, so the two work as a pair: a caller checks, shows the ad,
 * then records the show. recordAdShown stores the updated info as JSON in private preferences
 * under the ad's advanced id and hands it back to FineAdManager.
 */
package com.alsatec.fineadsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.alsatec.fineadsdk.model.FineAdInfoAdvanced;
import com.google.gson.Gson;

public class AdUtils {
    private static final String TAG = "FineFAds";

    public static void logError(String o) {
        Log.e(TAG, o);
    }

    public static void logWarning(String o) {
        Log.w(TAG, o);
    }

    public static void logInfo(String o) {
        Log.i(TAG, o);
    }

    public static void logDebug(String o) {
        Log.d(TAG, o);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
        // A null active network means there is no connection at all. A network that is still
        // connecting counts as available, so canShowAd can pass before any traffic can flow.
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }

    /* 检测广告能否展示
     * 1. 展示次数和间隔时间(最小展示间隔时间)
     * 2. 在间隔时间内，只能展示一次
     */
    public static boolean canShowAd(Context context, FineAdInfoAdvanced fineAdInfo) {
        // 高级的展示频率控制
        if (!isNetworkAvailable(context)) {
            return false;
        }

        // timeSpace is in minutes and lastTime (the last show, written by recordAdShown) in
        // seconds; e.g. timeSpace 5 with lastTime 1000 allows display from 1300 seconds on. Zero
        // disables the wait.
        boolean isInInterval = (fineAdInfo.timeSpace == 0) ||
                (fineAdInfo.lastTime + (fineAdInfo.timeSpace * 60) <= System.currentTimeMillis() / 1000);

        // showTimes (frequency) 0 means no limit; otherwise the shows counted by recordAdShown
        // must stay below it.
        return (fineAdInfo.frequency == 0 || fineAdInfo.curFrequency < fineAdInfo.frequency) && isInInterval;
    }

    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values. For
        // example, 10 dp at density 2.625 gives 26.25 + 0.5 = 26.75, which truncates to 26.
        return (int) (dp * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void recordAdShown(Context context, String fineAdId) {
        FineAdInfoAdvanced fineAdInfoAdvanced = FineAdManager.getInstance(context).getAdInfo(fineAdId);
        // An id unknown to FineAdManager records nothing, so neither the show count nor the
        // timestamp moves.
        if (fineAdInfoAdvanced == null) {
            return;
        }

        fineAdInfoAdvanced.curFrequency++;
        fineAdInfoAdvanced.lastTime = System.currentTimeMillis() / 1000;

        Gson gson = new Gson();
        String sharedPrefsKey = "fine_ad_new_configs";
        SharedPreferences prefs = context.getSharedPreferences(sharedPrefsKey, Context.MODE_PRIVATE);
        prefs.edit().putString(fineAdInfoAdvanced.fineAdvancedAdId,
                gson.toJson(fineAdInfoAdvanced)).apply();

        FineAdManager.getInstance(context).updateAdInfo(fineAdInfoAdvanced);
    }
}
