/*
 * Switches the launcher icon among activity aliases of MagicActivity. It enables the alias whose
 * index equals the chosen id and disables the others. applyMagicIcon runs the sequence: it sets
 * the component states, saves the id to the GalleryLockPrefs preferences, refreshes the launcher's
 * favorites and logs an analytics event. loadMagicId reads the saved id back and returns 0 when
 * none is stored.
 */
package com.alsatec.galleryvault.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.alsatec.galleryvault.setting.magic.MagicActivity;

import common.util.log.Logger;

import java.util.Locale;

public class AppIconHelper {
    public final static String magicActivityName = MagicActivity.class.getName();

    /**
     * For example, magicId 2 gives com.alsatec.galleryvault.setting.magic.MagicActivity$D2.
     * Locale.ENGLISH keeps the digits ASCII so the result matches the component name.
     */
    public static String getMagicAliasName(int magicId) {
        return String.format(Locale.ENGLISH, "%s$D%d", magicActivityName, magicId);
    }

    public static void saveMagicId(Context context, int magicId) {
        SharedPreferences.Editor editor = context.getSharedPreferences("GalleryLockPrefs",
                Context.MODE_PRIVATE).edit();
        editor.putInt("magicId", magicId);
        // commit writes synchronously, so the id is stored before applyMagicIcon goes on to
        // refresh the launcher.
        editor.commit();
    }

    public static int loadMagicId(Context context) {
        return context.getSharedPreferences("GalleryLockPrefs", Context.MODE_PRIVATE)
                .getInt("magicId", 0);
    }

    public static void applyMagicIcon(Context context, int magicId) {
        PackageManager oPM = context.getPackageManager();
        Logger.debug("magicAppIconName: magicId:" + magicId);

        // Indices 0 through 5 are touched. An id outside that range leaves every alias disabled.
        for (int idx = 0; idx <= 5; ++idx) {
            ComponentName cn = new ComponentName(context, getMagicAliasName(idx));

            int enableState = (magicId == idx) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            // DONT_KILL_APP keeps the app's process running while its components change state.
            oPM.setComponentEnabledSetting(cn, enableState,
                    PackageManager.DONT_KILL_APP);
        }

        saveMagicId(context, magicId);

        refreshLauncherShortcut(context);
        AnalyticsUtils.logMagicApp(context, magicId);
    }

    public static void refreshLauncherShortcut(Context context) {
        try {
            Uri uri = ShortcutUtils.getLauncherFavoritesUri(context);
            Cursor cr = context.getContentResolver().query(uri, null, null, null, null);
            // The favorites table is queried only to check that the provider answers with rows.
            // notifyChange on the same Uri then alerts that Uri's content observers.
            if (null != cr && cr.getCount() > 0) {
                cr.moveToFirst();
                Logger.debug("updateLauncher notifyChange: getCount:" + cr.getCount());
                context.getContentResolver().notifyChange(uri, null);
            } else {
                Logger.info("updateLauncher result failed");
            }

            if (null != cr && !cr.isClosed()) {
                cr.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info("updateLauncher,get errors:" + e.getMessage());
        }

    }
}
