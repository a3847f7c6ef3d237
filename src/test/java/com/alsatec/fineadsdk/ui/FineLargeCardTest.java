/*
 * One Robolectric test of FineLargeCard against an AdServer. After the app start has loaded the
 * offer config for booth 5003, the card must show the first offer's title and then its image. A
 * tap must report to the server, open the offer's link with a VIEW intent, and then switch the
 * card to another offer. The server records user actions, which is how the tap report is checked.
 */
package com.alsatec.fineadsdk.ui;

import static com.alsatec.fineadsdk.AdTestSupport.startApp;
import static com.alsatec.galleryvault.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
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
public class FineLargeCardTest {

    private AdServer server;

    @Before
    public void setUp() throws Exception {
        server = AdTestSupport.startAdServer();
    }

    @After
    public void tearDown() {
        AdTestSupport.stopAdServer(server);
    }

    @Test
    public void showsTheOfferAndATapReportsItOpensItsLinkAndMovesOn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        startApp(activity.getApplication());
        // The card is built only after getCosInfo returns data, so setFineAdId can show the title
        // at once, with no wait.
        waitFor(() -> FineAdManager.getInstance(activity).getCosInfo("5003") != null);

        // As the home list's HomeAdapter makes its large ad row.
        FineLargeCard card = new FineLargeCard(activity);
        card.setFineAdId("5003");

        TextView title = card.findViewById(R.id.fine_icon_text);
        ImageView image = card.findViewById(R.id.fine_icon_image);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Try Photo Editor", title.getText().toString());
        // The image arrives asynchronously, so it is waited for, while the title was checked
        // immediately.
        waitFor(() -> image.getDrawable() != null);

        card.performClick();
        // The report is sent off the main thread; waitFor polls until the server has recorded
        // exactly one action.
        waitFor(() -> server.userActions().size() == 1);
        String action = server.userActions().get(0);
        // This matches the raw JSON text of the action; if either id is missing, the assertion
        // message prints the whole action.
        assertTrue(action, action.contains("\"boothId\":5003") && action.contains("\"adId\":101"));
        // The intent is read from this activity's shadow, since the card starts it from this
        // activity.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.example.com/offers/101", opened.getDataString());

        // After the tap the card moves to the next offer, and its title appears asynchronously.
        waitFor(() -> title.getText().toString().equals("Free up space with Cleaner"));
    }
}
