/*
 * Tests the rate prompt, which is counted over app starts and shown as a framework dialog fragment
 * on the home screen. Every start goes through the launcher, so each home() call is one more
 * counted start. Clicking the dialog's button opens the store page and sets a preference that
 * stops the prompt, and the prompt must also survive an activity recreate.
 */
package com.alsatec.galleryvault.setting.rateapp;

import static com.alsatec.galleryvault.AppStart.launch;
import static com.alsatec.galleryvault.AppStart.nextStarted;
import static com.alsatec.galleryvault.AppStart.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;

import com.alsatec.galleryvault.AppStart;
import com.alsatec.tools.storage.StoragePaths;
import com.fortrust.privatespace.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class RateAppHelperTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppStart.resetSingletons();
        // The app keeps the storage path of the first test (static): the system sees the same.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(StoragePaths.externalPath));
        // With first_run already false, a launch goes past the first-run flow, so nextStarted() in
        // home() yields the home screen.
        app.getSharedPreferences("AppLockPrefs", 0).edit().putBoolean("first_run", false).commit();
    }

    @After
    public void tearDown() throws Exception {
        // Reset again afterwards so that the start count and the dialog state do not carry into
        // other test classes.
        AppStart.resetSingletons();
    }

    /** A start of the app: the launcher entry, which opens the home screen (no password is set). */
    private Activity home() throws Exception {
        launch();
        return start(nextStarted());
    }

    private static DialogFragment rateDialog(Activity home) {
        // Looked up in the framework fragment manager, not the support one, by its tag; null means
        // it is not shown.
        return (DialogFragment) home.getFragmentManager().findFragmentByTag("GoogleRateDialog");
    }

    @Test
    public void theRatePromptComesAfterFiveStartsAndRatingEndsIt() throws Exception {
        // Starts one to five must not show the prompt; the sixth one does.
        for (int i = 0; i < 5; i++) {
            assertNull(rateDialog(home()));
        }
        Activity sixth = home();
        DialogFragment dialog = rateDialog(sixth);
        assertNotNull(dialog);

        dialog.getDialog().findViewById(R.id.k5).performClick();
        Intent market = nextStarted();
        // The rate button opens the store page for the app's own package.
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        // The default of false means the check only passes if the click wrote true.
        assertTrue(app.getSharedPreferences("AppLockPrefs", 0).getBoolean("is_dont_show_again", false));
    }

    @Test
    public void theRatePromptOutlivesARotation() throws Exception {
        for (int i = 0; i < 5; i++) {
            home();
        }
        launch();
        Intent intent = nextStarted();
        // Built through a controller, not with start, so that the same activity can be recreated
        // below.
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(AppStart.activityClass(intent), intent).setup();
        assertNotNull(rateDialog(controller.get()));

        // After the recreate, the dialog is found again by its tag in the new instance, so
        // clicking it shows it was restored.
        controller.recreate();
        rateDialog(controller.get()).getDialog().findViewById(R.id.k5).performClick();
        assertTrue(app.getSharedPreferences("AppLockPrefs", 0).getBoolean("is_dont_show_again", false));
    }
}
