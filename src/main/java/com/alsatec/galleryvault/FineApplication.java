/*
 * Application object that sets up process-wide services in onCreate, in this order: it publishes
 * itself as the static instance, then starts logging, device info, message handlers, ads, install
 * tracking, activity callbacks and the Audience Network SDK. It also keeps a per-process count of
 * encryptions that drives the ad cadence in shouldShowAds; the count lives only in this object and
 * starts at zero with each process. Theme loading is a separate static helper that callers invoke
 * themselves.
 */
package com.alsatec.galleryvault;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.os.Bundle;
import android.os.UserManager;
import android.support.multidex.MultiDexApplication;

import com.alsatec.galleryvault.ad.AdInitializer;
import com.alsatec.galleryvault.earnapp.AppInstallManager;
import com.alsatec.galleryvault.home.msg.HomeMsgManager;
import com.alsatec.galleryvault.theme.ThemeInfo;
import com.alsatec.galleryvault.theme.ThemeManager;
import com.alsatec.galleryvault.util.AppInitHelper;
import common.util.log.Logger;

import java.lang.reflect.Method;

public class FineApplication extends MultiDexApplication {

    /**
     * Counts addEncryptCount calls during this process; shouldShowAds reads it.
     */
    private int encryptFileCount = 0;

    private static FineApplication instance;

    /**
     * The saved theme is loaded outside the try, so a failure there reaches the caller, while any
     * failure while applying it is printed and ignored.
     */
    public static void initTheme(Context context) {
        ThemeInfo themeInfo = ThemeManager.getSavedTheme(context);

        try {
            ThemeManager.applyThemeInfo(context, themeInfo);
        } catch (SQLiteCantOpenDatabaseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Touches UserManager.get(Context) through reflection so it is bound to the application context
    private void initUserManager() {
        try {
            Method getUser = UserManager.class.getMethod("get", Context.class);
            getUser.setAccessible(true);
            // get is static, so the receiver is null; any failure, including the method being
            // absent, is swallowed by the catch below.
            getUser.invoke(null, this);
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized FineApplication getInstance() {
        return instance;
    }

    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Runs for every activity the app creates; AppInstallManager.init has already run
                // in onCreate before these callbacks are registered.
                AppInstallManager.logActivityEnter(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public int getEncryptFileCount() {
        return encryptFileCount;
    }

    public boolean shouldShowAds() {
        Logger.debug("showAds, encryptFileCount:" + encryptFileCount);

        // True on every third encryption: counts 3, 6 and 9 give true, while 0, 1, 2, 4 and 5 give
        // false.
        if (encryptFileCount > 0 && encryptFileCount % 3 == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first so getInstance already returns this object to everything started below.
        instance = this;

        Logger.init(false, "gallery");

        initUserManager();

        AppInitHelper.initDeviceInfo(getApplicationContext());

        HomeMsgManager.registerBaseHandlers();
        HomeMsgManager.registerExtraHandlers();

        // Does nothing when offline; AdInitializer leaves its flag unset in that case, so a later
        // call can still run setup.
        AdInitializer.initAds(this);

        AppInstallManager.init(this);

        registerActivityCallbacks();

        AudienceNetworkInitializer.initAudienceNetwork(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public void addEncryptCount() {
        encryptFileCount++;
        Logger.debug("addEncryptCount, encryptFileCount:" + encryptFileCount);
    }
}
