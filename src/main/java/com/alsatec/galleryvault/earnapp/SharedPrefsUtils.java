/*
 * Static wrappers over Android SharedPreferences that open the named file in private mode on every
 * call. Reads return the given default when the key is absent; writes go through apply, which
 * updates the in-memory value at once and saves to disk in the background.
 */
package com.alsatec.galleryvault.earnapp;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsUtils {

    /**
     * Get SharedPreference String
     */
    public static String getString2(Context context, String spName, String key, String defaultValue) {
        return getPreferences(context, spName).getString(key, defaultValue);
    }

    /**
     * put string preferences
     */
    public static void putString2(Context context, String spName, String key, String value) {
        getPreferences(context, spName).edit().putString(key, value).apply();
    }

    /**
     * MODE_PRIVATE keeps the file readable only by this app; every caller in AppInstallManager
     * passes the app_ins_config file.
     */
    public static SharedPreferences getPreferences(Context context, String spName) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * put boolean preferences
     */
    public static void putBoolean2(Context context, String spName, String key, boolean value) {
        getPreferences(context, spName).edit().putBoolean(key, value).apply();
    }

    /**
     * get boolean preferences
     */
    public static boolean getBoolean2(Context context, String spName, String key, boolean defaultValue) {
        return getPreferences(context, spName).getBoolean(key, defaultValue);
    }

    /**
     * put long preferences
     */
    public static void putLong2(Context context, String spName, String key, long value) {
        getPreferences(context, spName).edit().putLong(key, value).apply();
    }


    /**
     * Returns defaultValue when the key is missing, so 0 is the usual "never happened" time for
     * callers.
     */
    public static long getLong2(Context context, String spName, String key, long defaultValue) {
        return getPreferences(context, spName).getLong(key, defaultValue);
    }
}
