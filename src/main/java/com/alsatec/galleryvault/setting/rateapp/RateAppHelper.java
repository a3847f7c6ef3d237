/*
 * Decides on each app launch whether to show the rate dialog, keeping a launch counter, a
 * first-launch timestamp and two flags in the "AppLockPrefs" preferences. onAppLaunch passes the
 * default thresholds of 5 launches or 5 days to evaluateRatePrompt. That method sets up the data
 * on its first run; after that it either counts the launch or, once a threshold is met, shows
 * GoogleRateDialog and resets the counter and timestamp. Setting "is_dont_show_again" stops all
 * further checks. The get/put helpers read missing longs as 0 and missing booleans as false, and
 * they write with commit, which blocks until saved.
 */
package com.alsatec.galleryvault.setting.rateapp;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import common.util.log.Logger;

import com.alsatec.galleryvault.home.HomeActivity;

public class RateAppHelper {

    private static int launchesBeforePrompt = 5;
    private static int daysBeforePrompt = 5;


    /**
     * Reassigned by every helper call to the file that call opens, so it only ever holds the last
     * file used.
     */
    static SharedPreferences prefs;

    public static void onAppLaunch(Context context) {
        evaluateRatePrompt(context, daysBeforePrompt, launchesBeforePrompt);
    }

    private static boolean shouldShowRatePrompt(Context mContext, int daysBeforePrompt, int launchesBeforePrompt) {
        long dateFirstLaunch = getLongPref(mContext, "date_first_launch", "AppLockPrefs");
        // True when either threshold is met. The day span is computed in int milliseconds: 5 days
        // gives 5*24*60*60*1000 = 432,000,000, which is added to the stored long timestamp.
        if ((getLongPref(mContext, "launch_count", "AppLockPrefs") >= launchesBeforePrompt)
                || System.currentTimeMillis() >= dateFirstLaunch + (daysBeforePrompt * 24 * 60 * 60 * 1000)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Marks the data as set up and restarts both counters; it is also called after the dialog is
     * shown, so the next prompt needs a fresh 5 launches or 5 days.
     */
    private static void initLaunchData(Context mContext) {
        putBooleanPref(mContext, "is_first_time_launched", true, "AppLockPrefs");
        putLongPref(mContext, "launch_count", 0L, "AppLockPrefs");
        putLongPref(mContext, "date_first_launch", System.currentTimeMillis(), "AppLockPrefs");
    }

    @SuppressLint("NewApi")
    private static void showRateDialog(Context context) {
        // context must be a HomeActivity, since it is cast to one to reach its fragment manager.
        final GoogleRateDialog googleRate = new GoogleRateDialog(context);
        ((HomeActivity) context).getFragmentManager().beginTransaction().add(googleRate, "GoogleRateDialog").commit();

    }

    private static void incrementLaunchCount(Context mContext) {
        long launchCount = getLongPref(mContext, "launch_count", "AppLockPrefs");
        launchCount++;
        putLongPref(mContext, "launch_count", launchCount, "AppLockPrefs");
    }

    public static void evaluateRatePrompt(Context mContext, int daysBeforePrompt, int launchesBeforePrompt) {
        boolean isDontShowRate;
        isDontShowRate = getBooleanPref(mContext, "is_dont_show_again", "AppLockPrefs");
        if (isDontShowRate == true) {
            return;
        }
        boolean isFirstLaunched = getBooleanPref(mContext, "is_first_time_launched",
                "AppLockPrefs");
        // The flag is false only before initLaunchData has ever run. Trace with the 5-launch
        // threshold: the first call stores count 1 and the next four raise it to 5. The sixth call
        // sees 5 >= 5, shows the dialog and resets count to 0 without counting itself.
        if (!isFirstLaunched) {
            initLaunchData(mContext);
            incrementLaunchCount(mContext);
        } else if (shouldShowRatePrompt(mContext, daysBeforePrompt, launchesBeforePrompt)) {
            showRateDialog(mContext);
            initLaunchData(mContext);
        } else {
            incrementLaunchCount(mContext);
        }
    }

    public static void openMarketPage(Context mContext) {
        try {
            // The market: scheme needs an installed store app to handle it; with none present, the
            // ActivityNotFoundException below is logged and nothing opens.
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                    + mContext.getPackageName())));
        } catch (ActivityNotFoundException e) {
            Logger.warn("Market Intent not found");
        }
    }

    public static long getLongPref(Context context, String key, String pref) {
        prefs = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
        return prefs.getLong(key, 0);
    }

    public static void putLongPref(Context context, String key, Long value, String pref) {
        prefs = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void putBooleanPref(Context context, String key, Boolean value, String pref) {

        prefs = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBooleanPref(Context context, String key, String pref) {

        prefs = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }


}
