/*
 * Caches screen metrics and system-bar sizes in static fields so that views can pad themselves
 * around the status and navigation bars. initDeviceInfo must run first; until then the bar heights
 * read 0 and the screen size keeps its 720 by 1280 defaults. The navigation-bar flag starts from
 * the framework's config_showNavigationBar flag, which a system property may override. If that
 * flag is absent, a comparison of display sizes decides instead. Two global settings are checked
 * last and can clear the flag.
 */
package com.alsatec.galleryvault.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import common.util.log.Logger;

import java.lang.reflect.Method;

public class AppInitHelper {
    private static float density = 1;

    /**
     * Compares the real display size with the size the app can use. Any shortfall, for example
     * 1920 real against 1794 usable pixels of height, is read as space taken by on-screen keys.
     */
    public static boolean hasSoftNavigationKeys(Context activity) {
        Display d = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);
        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    private static int statusBarHeight;
    private static int navigationBarHeight;
    private static boolean hasNavigationBar;
    private static int screenWidth = 720;
    private static int screenHeight = 1280;
    private static int lastScreenWidth = 0;


    public static void initDeviceInfo(Context activity) {
        density = activity.getResources().getDisplayMetrics().density;
        float scaledDensity = activity.getResources().getDisplayMetrics().scaledDensity;
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        lastScreenWidth = screenWidth;
        Logger.error("initDeviceInfo screenWidth:" + screenWidth);

        Resources res = activity.getResources();
        // getIdentifier returns 0 when the framework lacks the resource, which leaves the height
        // at 0.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = res.getDimensionPixelSize(resourceId);
        }
        resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navigationBarHeight = res.getDimensionPixelSize(resourceId);
        }
        TypedArray actionbarSizeTypedArray = activity.getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.actionBarSize
        });
        float h = actionbarSizeTypedArray.getDimension(0, 48 * density);
        actionbarSizeTypedArray.recycle();

        // When this framework flag exists it sets the starting value, and qemu.hw.mainkeys may
        // override it: "0" forces a bar, "1" removes it, and any other value keeps the config
        // value.
        resourceId = res.getIdentifier("config_showNavigationBar", "boolean", "android");
        if (resourceId > 0) {
            hasNavigationBar = res.getBoolean(resourceId);
            String sNavBarOverride = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    // SystemProperties is not public API, so it is reached by reflection. Any
                    // failure is ignored and the config value stays.
                    Class c = Class.forName("android.os.SystemProperties");
                    Method m = c.getDeclaredMethod("get", new Class[]{String.class});
                    m.setAccessible(true);
                    sNavBarOverride = (String) m.invoke(null, new Object[]{"qemu.hw.mainkeys"});
                    if ("0".equals(sNavBarOverride)) {
                        hasNavigationBar = true;
                    } else if ("1".equals(sNavBarOverride)) {
                        hasNavigationBar = false;
                    }
                } catch (Throwable e) {
                }
            }
        } else {
            // Without the framework flag, the display-size comparison decides alone.
            hasNavigationBar = hasSoftNavigationKeys(activity);
        }

        // If either global setting is non-zero, the flag is cleared, overriding every earlier
        // result.
        int name = Settings.Global.getInt(activity.getContentResolver(), "force_fsg_nav_bar", 0);
        if (name != 0) {
            hasNavigationBar = false;
        }
        if (Settings.Global.getInt(activity.getContentResolver(), "navigationbar_is_min", 0) != 0) {
            hasNavigationBar = false;
        }

        Logger.debug(String.format("info : statusbar %s navigationbar %s hasNav %s ", statusBarHeight, navigationBarHeight, hasNavigationBar));
    }


    public static int getStatusBarHeight() {
        return statusBarHeight;
    }

    /**
     * Returns 0 when no navigation bar was detected, so bottom padding is dropped on devices
     * without one.
     */
    public static int getNavigationBarHeight() {
        return hasNavigationBar ? navigationBarHeight : 0;
    }

    public static void applyFitsSystemWindows(View view) {
        // This applies only on API 19 and 20; on Lollipop and later it does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            view.setFitsSystemWindows(true);
        }
    }

    public static void applyWindowPadding(View root, boolean insetsTop, boolean insetsBottom) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // This replaces all existing padding; the left and right padding become 0.
            root.setPadding(0, insetsTop ? getStatusBarHeight() : 0, 0, insetsBottom ? getNavigationBarHeight() : 0);
        }
    }

    public static boolean isVideoFile(String path) {
        // Matching is by case-insensitive name suffix, so "clip.mp4" and "CLIP.MP4" both count as
        // video.
        String file = path.toUpperCase();
        if (file.endsWith("MP4") || file.endsWith("3GP") || file.endsWith("3GPP") || file.endsWith("3G2") || file.endsWith("WMV") || file.endsWith("3GPP2")) {
            return true;
        }
        return false;
    }
}
