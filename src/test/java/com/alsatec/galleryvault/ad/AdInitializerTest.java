/*
 * Tests the app's ad start against an AdServer. The booth and offer configs it fetches must be
 * saved to two SharedPreferences files and parsed by FineAdManager. Saving offers later must not
 * drop booths already loaded. The head info sent with the ad requests must be ASCII JSON that
 * names the package and a user id. Each test gets a new server with the ad statics cleared, and
 * the last test needs no server data.
 */
package com.alsatec.galleryvault.ad;

import static com.alsatec.fineadsdk.AdTestSupport.startApp;
import static com.alsatec.galleryvault.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.alsatec.fineadsdk.AdTestSupport;
import com.alsatec.fineadsdk.FineAdManager;
import com.alsatec.stubserver.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdInitializerTest {

    private AdServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = AdTestSupport.startAdServer();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        AdTestSupport.stopAdServer(server);
    }

    @Test
    public void startStoresTheBoothsAndOffersOfTheAdServer() throws Exception {
        startApp(context);

        // Both preference files are read directly, so the test checks what was stored and not only
        // what the manager returns.
        SharedPreferences booths = context.getSharedPreferences("fine_ad_new_configs", Context.MODE_PRIVATE);
        SharedPreferences offers = context.getSharedPreferences("cos_configs", Context.MODE_PRIVATE);
        // The configs are stored after an asynchronous fetch, so this waits until both keys exist.
        waitFor(() -> booths.contains("5003") && offers.contains("5003"));
        assertTrue(booths.getString("5003", "").contains("fb-placement-5003"));
        assertTrue(offers.getString("5003", "").contains("Try Photo Editor"));
        FineAdManager manager = FineAdManager.getInstance(context);
        // Booth 5003's first group must hold exactly the three ad items that the server sends.
        assertEquals(3, manager.getAdInfo("5003").adInfoExItems.get(0).adItems.size());
        assertEquals(1005, manager.getCosInfo("5003").adType);
        assertEquals(1001, manager.getCosInfo("5001").adType);
    }

    @Test
    public void savingTheOffersKeepsTheBoothsAlreadyLoaded() throws Exception {
        FineAdManager manager = FineAdManager.getInstance(context);
        String[] ids = {"5003"};
        // This calls the manager directly instead of startApp, fetching booth configs first and
        // offers second, which is the order under test.
        manager.reportEvent(context, AdInitializer.getBaseUrl(), AdInitializer.getUserAgent(),
                AdInitializer.getHeadInfoJson(context), ids);
        waitFor(() -> manager.getAdInfo("5003") != null);

        manager.reportEventWithExtras(context, AdInitializer.getBaseUrl(), AdInitializer.getUserAgent(),
                AdInitializer.getHeadInfoJson(context), ids);
        waitFor(() -> manager.getCosInfo("5003") != null);

        // getAdInfo still returning data after the offer save shows that the second save kept the
        // first one's booths.
        assertNotNull(manager.getAdInfo("5003"));
    }

    @Test
    public void headInfoSentWithTheAdRequestsNamesTheAppAndTheUser() {
        String headInfo = AdInitializer.getHeadInfoJson(context);

        assertTrue(headInfo, headInfo.contains("\"packageName\":\"com.fortrust.privatespace\""));
        // Any non-empty userId without quotes passes; the value itself is not fixed.
        assertTrue(headInfo, headInfo.matches(".*\"userId\":\"[^\"]+\".*"));
        // It goes out as a header, which OkHttp accepts in ASCII only.
        assertTrue(headInfo, headInfo.chars().allMatch(c -> c < 128));
    }
}
