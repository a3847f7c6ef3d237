/*
 * Sends Firebase Analytics events for vault actions. Every event goes through logEvent2, which
 * adds a per-device user id, a fixed version code and the current time to the bundle. The typed
 * helpers only choose the event name and, where they take numbers, put them under the content_type
 * and item_id keys.
 */
package com.alsatec.galleryvault.util;

import android.content.Context;
import android.os.Bundle;

import com.alsatec.galleryvault.ad.DeviceInfoUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsUtils {

    public static void logEvent2(Context context, String eventName, Bundle bundle) {
        String userId = DeviceInfoUtils.getUserId(context);
        // A null bundle, as from logCreateFolder, is replaced so the common keys can always be
        // added. A bundle that is passed in is modified in place.
        if (null == bundle) {
            bundle = new Bundle();
        }
        bundle.putString("uuid", userId);
        bundle.putString("version_code", String.valueOf(4));
        // The time is wall-clock milliseconds since the epoch, sent as a string like every other
        // value here.
        bundle.putString("time", String.valueOf(System.currentTimeMillis()));
        FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
    }

    public static void logEncryptFile(Context context, int albumType, int totalSize) {
        Bundle bundle = new Bundle();
        bundle.putString("content_type",String.valueOf(albumType));
        // For encrypt and decrypt events, item_id carries the total size rather than an id.
        bundle.putString("item_id",String.valueOf(totalSize));
        logEvent2(context,"encrypt_file",bundle);
    }

    public static void logShareFile(Context context, String types) {
        Bundle bundle = new Bundle();
        logEvent2(context,"share_file",bundle);
    }

    public static void logCreateFolder(Context context) {

        logEvent2(context,"create_folder",null);
    }

    public static void logDecryptFile(Context context, int albumType, int totalSize) {
        Bundle bundle = new Bundle();
        bundle.putString("content_type",String.valueOf(albumType));
        bundle.putString("item_id",String.valueOf(totalSize));
        logEvent2(context,"decrypt_file",bundle);
    }

    public static void logDeleteFile(Context context, String types) {
        Bundle bundle = new Bundle();
        logEvent2(context,"delete_file",bundle);
    }

    /** The media grids' left icon, which deletes the selection. */
    public static void trackLeftIconClick(Context context, String types) {
        logDeleteFile(context, types);
    }

    /** The media grids' center icon, which shares the selection. */
    public static void trackCenterIconClick(Context context, String types) {
        logShareFile(context, types);
    }

    public static void logMagicApp(Context context, int magicId) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id",String.valueOf(magicId));
        logEvent2(context,"magic_app",bundle);
    }
}
