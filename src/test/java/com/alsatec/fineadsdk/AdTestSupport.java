/*
 * Helpers that prepare each ad test. startAdServer clears the static state left by earlier tests,
 * starts an AdServer and publishes its base URL as a system property. startApp then runs the
 * application's onCreate again so the ad setup reads that property, and idleFor drives the
 * Robolectric main looper while real time passes. startAdServer must be called before startApp,
 * because the second start depends on the cleared fields and the property.
 */
package com.alsatec.fineadsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.alsatec.galleryvault.ad.AdInitializer;
import com.alsatec.stubserver.AdServer;

import java.lang.reflect.Field;

/** Shared by the ad tests: the stand-in ad server, the app's ad start, and waiting. */
public final class AdTestSupport {

    private AdTestSupport() {
    }

    /** Starts the stand-in ad server and points the app at it (setting "fineadsdk.base_url"). */
    public static AdServer startAdServer() throws Exception {
        // The statics are cleared before the new server starts, so no ad setup from a previous
        // test is reused.
        resetStatics();
        AdServer server = new AdServer();
        server.start();
        // The property is set after start() because baseUrl is only read from a running server.
        System.setProperty("fineadsdk.base_url", server.baseUrl());
        return server;
    }

    public static void stopAdServer(AdServer server) {
        server.stop();
    }

    /** The app's start again, now that the setting points at the stand-in. */
    public static void startApp(Context context) {
        ((Application) context.getApplicationContext()).onCreate();
    }

    /** Runs main-thread work for the given time. */
    public static void idleFor(long millis) throws InterruptedException {
        // This uses wall-clock time, not looper time: each 20 ms sleep gives background threads
        // time to post their results, and the idle call then runs them on the main looper.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The once-per-process state of the ad start and the ad manager, cleared between tests. */
    private static void resetStatics() throws Exception {
        set(AdInitializer.class, "initialized", false);
        set(FineAdManager.class, "instance", null);
        set(FineAdManager.class, "imageLoader", null);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The target is null because every field set here is static.
        field.set(null, value);
    }
}
