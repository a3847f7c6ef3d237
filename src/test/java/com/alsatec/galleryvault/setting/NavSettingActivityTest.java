/*
 * Tests the settings screen's icon disguise and the splash screen's privacy policy link under
 * Robolectric. AppStart drives the launcher, the started intents and the home drawer. Singletons
 * are reset before and after each test because the chosen disguise, its guide and the preferences
 * persist across starts within a test.
 */
package com.alsatec.galleryvault.setting;

import static com.alsatec.galleryvault.AppStart.launch;
import static com.alsatec.galleryvault.AppStart.nextStarted;
import static com.alsatec.galleryvault.AppStart.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.alsatec.galleryvault.AppStart;
import com.alsatec.galleryvault.applock.ui.UnlockActivity;
import com.alsatec.galleryvault.util.AppIconHelper;
import com.fortrust.privatespace.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavSettingActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Running the reset on both sides keeps one test's singletons, such as the chosen launcher
     * alias, from leaking into the next test.
     */
    @Before
    @After
    public void resetSingletons() throws Exception {
        AppStart.resetSingletons();
    }

    @Test
    public void theSplashLinksToThePrivacyPolicyAndSettingsDisguiseTheIcon() throws Exception {
        Activity splash = launch();
        splash.findViewById(R.id.js).performClick();
        Intent policy = nextStarted();
        // The policy page is chosen by the fragment_id extra; -1 would mean the extra was not set.
        assertEquals(9, policy.getIntExtra("fragment_id", -1));
        Activity page = start(policy);
        assertEquals(app.getString(R.string.privacy_policy_content),
                ((TextView) page.findViewById(R.id.setting_page_text)).getText().toString());

        // Home drawer → settings: the icon disguise, with its guide on first use.
        splash.findViewById(R.id.ls).performClick();
        // The intent started by this tap is taken and dropped; the settings screen is reached
        // through the drawer route below instead.
        nextStarted();
        Activity settings = AppStart.fromHomeDrawer(R.id.i1);
        assertTrue(settings instanceof NavSettingActivity);
        // On first use the settings screen shows a guide dialog fragment with the tag
        // "magicGuide"; the test fails with a null here if it is not shown.
        DialogFragment guide = (DialogFragment) ((AppCompatActivity) settings).getSupportFragmentManager()
                .findFragmentByTag("magicGuide");
        guide.getDialog().findViewById(R.id.f5).performClick();
        AppStart.idle();
        // The default of true means the check only passes if pressing the guide's button wrote
        // first_run as false.
        assertFalse(app.getSharedPreferences("magic_guide", 0).getBoolean("first_run", true));

        RecyclerView grid = (RecyclerView) settings.findViewById(R.id.gj);
        // Position 2 in the grid selects alias 2, so alias 2 must become enabled and alias 0, the
        // one used until now, disabled.
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.gh).performClick();
        AppStart.idle();

        PackageManager pm = app.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, AppIconHelper.getMagicAliasName(2))));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, AppIconHelper.getMagicAliasName(0))));
        // The toast names the chosen disguise's app name, which must match the name at position 2.
        assertEquals(app.getString(R.string.magic_selecttion_toast, app.getString(R.string.setting_magic_app_name2)),
                ShadowToast.getTextOfLatestToast());
        // The launcher now shows the disguised entry, and it still opens the app.
        assertTrue(AppStart.launcherIntent().getComponent().getClassName().endsWith("$D2"));
        assertTrue(launch() instanceof UnlockActivity);
    }

    @Test
    public void theIconDisguiseTurnedOffStaysOffOnTheNextVisit() throws Exception {
        // Marks the app's first run as done before settings opens, and commit writes it
        // synchronously.
        app.getSharedPreferences("AppLockPrefs", 0).edit().putBoolean("first_run", false).commit();
        Activity settings = AppStart.fromHomeDrawer(R.id.i1);
        Switch toggle = (Switch) settings.findViewById(R.id.gm);
        toggle.setChecked(true);
        // Turning the switch on shows the grid of disguises.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.gj).getVisibility());
        toggle.setChecked(false);

        // A fresh visit rebuilds the screen only from stored state, so the switch, the grid and
        // the preference must all read as off.
        Activity again = AppStart.fromHomeDrawer(R.id.i1);
        assertFalse(((Switch) again.findViewById(R.id.gm)).isChecked());
        // Turned off, the grid is INVISIBLE, not GONE, so it still takes its space.
        assertEquals(View.INVISIBLE, again.findViewById(R.id.gj).getVisibility());
        // The default of true means a missing key fails; the switch must have written false.
        assertFalse(app.getSharedPreferences("GalleryLockPrefs", 0).getBoolean("enable_app_magic", true));
    }
}
