/*
 * Checks the reports AppInstallManager sends to a local StubServer whose URL goes into the
 * earnapp.base_url system property. The environment report comes at app start with root and app
 * checks. The install report goes after an INSTALL_REFERRER broadcast, and the app_ins_config
 * "update" flag is set when the server accepts it but stays false when it refuses. The last test
 * checks the enter_app analytics event logged when an activity is created. Answers arrive on other
 * threads, so the helpers poll the server's received requests and idle the main looper between
 * polls.
 */
package com.alsatec.galleryvault.earnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.alsatec.stubserver.EnvServer;
import com.alsatec.stubserver.StubServer;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppInstallManagerTest {

    /**
     * Each prefix is a method, a path and a trailing space, and awaitRequest strips it to leave
     * the request body.
     */
    private static final String ENV = "POST /api/1/check/app-env ";
    private static final String INSTALL = "POST /api/1/install/realtime/update ";

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        useServer(new EnvServer());
        // Clears the static instance so that each test's app start builds a new manager against
        // the current server.
        Field instance = AppInstallManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Clearing the static event list keeps the count in activityCreationLogsEnterApp exact.
        FirebaseAnalytics.events.clear();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The app's start again, now that the setting points at the stand-in. */
    private void startApp() {
        app.onCreate();
    }

    @Test
    public void envReportCarriesRootAndAppChecks() {
        // Three packages installed before start, after which the report must show both the root
        // flag and the suspicious-app flag as true.
        install("eu.chainfire.supersu");
        install("com.whatsapp");
        install("app.greyshirts.sslcapture");
        startApp();

        JsonObject report = JsonParser.parseString(awaitRequest(ENV)).getAsJsonObject();
        assertTrue(report.get("isRootDevice").getAsBoolean());
        assertTrue(report.get("hasSuspiciousApps").getAsBoolean());
        JsonArray pop = report.getAsJsonArray("popAppCheckResults");
        assertEquals("com.whatsapp", pop.get(0).getAsJsonObject().get("name").getAsString());
        assertTrue(pop.get(0).getAsJsonObject().get("installed").getAsBoolean());
        assertEquals(false, pop.get(1).getAsJsonObject().get("installed").getAsBoolean());
    }

    @Test
    public void installReportGoesOnceAfterReferrerBroadcast() {
        install("app.greyshirts.sslcapture"); // suspicious, not a root app
        startApp();
        awaitRequest(ENV);
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=test");
        app.sendBroadcast(referrer);

        String body = awaitRequest(INSTALL);
        // The body carries the referrer from the broadcast, and isRoot is false because no root
        // package was installed.
        assertTrue(body.contains("\"referrer\":\"utm_source=test\""));
        assertTrue(body.contains("\"isRoot\":false"));
        // Waits, running main-thread work, until the accepted answer sets update. After that, a
        // second broadcast and a fresh init must send nothing more.
        await(() -> app.getSharedPreferences("app_ins_config", 0).getBoolean("update", false), true);
        app.sendBroadcast(referrer);
        AppInstallManager.init(app);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one install request: once update is true, neither path sends again.
        assertEquals(1, requests(INSTALL).size());
    }

    @Test
    public void refusedInstallReportStaysUnsent() throws Exception {
        byte[] checkList = Files.readAllBytes(EnvServer.CHECK_LIST.toPath());
        server.stop();
        // This server answers check/list with EnvServer's list so that the start goes on as usual;
        // every other path gets status FAILED.
        useServer(new StubServer().route("/api/1/", "application/json", (path, query, body) ->
                path.equals("check/list") ? checkList
                        : "{\"status\":\"FAILED\"}".getBytes(StandardCharsets.UTF_8)));
        startApp();
        awaitRequest(ENV);
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "r"));
        awaitRequest(INSTALL);

        Thread.sleep(500); // the answer, then any main-thread work it posts
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, app.getSharedPreferences("app_ins_config", 0).getBoolean("update", false));
    }

    @Test
    public void activityCreationLogsEnterApp() {
        Robolectric.buildActivity(Activity.class).setup();

        assertEquals(1, FirebaseAnalytics.events.size());
        assertEquals("enter_app", FirebaseAnalytics.events.get(0).name);
        assertEquals("android.app.Activity", FirebaseAnalytics.events.get(0).params.getString("activity"));
    }

    private void useServer(StubServer stub) {
        server = stub.start();
        // The app reads its base URL from this property, so it has to be set before startApp.
        System.setProperty("earnapp.base_url", server.url());
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 1;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private List<String> requests(String prefix) {
        // Filters received in arrival order, so get(0) is the first matching request.
        return server.received.stream().filter(r -> r.startsWith(prefix)).collect(Collectors.toList());
    }

    /** Runs main-thread work until a request starting with prefix arrives; returns its body. */
    private String awaitRequest(String prefix) {
        // the advertising id is read on its own thread; the check list waits for it on the main thread
        await(() -> !app.getSharedPreferences("app_ins_config", 0).getString("gaid", "").isEmpty(), false);
        await(() -> !requests(prefix).isEmpty(), true);
        return requests(prefix).get(0).substring(prefix.length());
    }

    private static void await(BooleanSupplier done, boolean runMainThread) {
        // Five-second deadline; once it passes with done still false, the assertion fails with
        // "timed out".
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The gaid wait polls without idling, while the request wait idles so that posted
            // main-thread steps can send the request.
            if (runMainThread) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
