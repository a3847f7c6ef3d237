/*
 * Robolectric tests of BottomAdDialog against an AdServer. Each test starts the server, builds a
 * bare Activity, runs the app start again, and waits until FineAdManager holds the config for
 * booth 5003 before opening any dialog. The first test checks which network's views are filled in.
 * The second checks that a booth already shown once renders nothing when it is opened again
 * straight away.
 */
package com.alsatec.fineadsdk.ui;

import static com.alsatec.fineadsdk.AdTestSupport.startApp;
import static com.alsatec.galleryvault.AppStart.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatec.fineadsdk.AdTestSupport;
import com.alsatec.fineadsdk.FineAdManager;
import com.alsatec.fineadsdk.R;
import com.alsatec.stubserver.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BottomAdDialogTest {

    private AdServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = AdTestSupport.startAdServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        startApp(activity.getApplication());
        // This drives the main looper for up to 15 s of real time, until booth 5003 has a config.
        waitFor(() -> FineAdManager.getInstance(activity).getAdInfo("5003") != null);
    }

    @After
    public void tearDown() {
        // The server is stopped after each test; the next setUp starts a new one and clears the ad
        // statics again.
        AdTestSupport.stopAdServer(server);
    }

    /** Opened as PrivacyMediaFragment.checkUpdateMedia opens it after files are hidden. */
    private ViewGroup open(String boothId) {
        BottomAdDialog dialog = new BottomAdDialog(activity, boothId, "Encrypted successfully!", null);
        dialog.show();
        // The ad layout stays empty until an ad is added to it, so callers wait on its child
        // count.
        return dialog.findViewById(R.id.dialog_ad_layout);
    }

    private static String text(ViewGroup ad, int id) {
        return ((TextView) ad.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAdOfTheFirstNetworkThatFills() throws Exception {
        ViewGroup ad = open("5003");
        // A child count above zero means an ad view has been added to the layout.
        waitFor(() -> ad.getChildCount() > 0);

        // Booth 5003 tries AdMob first; its unit does not fill, so Facebook's ad is shown.
        assertEquals("fb-placement-5003 title", text(ad, R.id.ad_title_fb));
        assertEquals("fb-placement-5003 body", text(ad, R.id.ad_body_fb));
        assertEquals("fb-placement-5003 action", text(ad, R.id.ad_action_fb));
    }

    @Test
    public void aBoothIsNotShownAgainWithinItsTimeSpace() throws Exception {
        // Booth 5001 (Mintegral first) allows a show every 10 minutes.
        ViewGroup first = open("5001");
        waitFor(() -> first.getChildCount() > 0);
        assertEquals("mtg-unit-5001 title", text(first, R.id.ad_title_mintegral));

        // The same booth is opened a second time, straight after the first.
        ViewGroup second = open("5001");
        // This gives 300 ms of real time with the looper driven; an empty layout after that shows
        // the booth was not served again.
        AdTestSupport.idleFor(300);
        assertEquals(0, second.getChildCount());
    }
}
