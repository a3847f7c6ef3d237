/*
 * Walks UnlockActivity through what a user does, using AppStart's helpers: the first-run splash,
 * setting a pattern from the home drawer's password screen, setting a PIN with a security question
 * and recovering it, and turning on a fingerprint lock. Each test proves the lock by launching the
 * app again and checking that HOME is started only after the right input. Singletons are reset
 * both before and after every test so that no state carries from one test to the next within the
 * JVM.
 */
package com.alsatec.galleryvault.applock.ui;

import static com.alsatec.galleryvault.AppStart.drawPattern;
import static com.alsatec.galleryvault.AppStart.idle;
import static com.alsatec.galleryvault.AppStart.launch;
import static com.alsatec.galleryvault.AppStart.nextStarted;
import static com.alsatec.galleryvault.AppStart.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.alsatec.galleryvault.AppStart;
import com.alsatec.galleryvault.setting.setting.SettingPassWord;
import com.alsatec.tools_privacyspacy.utils.LockStateHelper;
import com.fortrust.privatespace.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowListPopupWindow;

@RunWith(RobolectricTestRunner.class)
public class UnlockActivityTest {

    private static final String HOME = "com.alsatec.galleryvault.home.HomeActivity";
    /**
     * Five pad points given as coordinate pairs: (0,0), (0,1), (0,2), (1,2), (2,2).
     */
    private static final int[] PATTERN = {0, 0, 0, 1, 0, 2, 1, 2, 2, 2};
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void resetSingletons() throws Exception {
        AppStart.resetSingletons();
    }

    /** The first-run splash was accepted earlier ("start" pressed). */
    private void splashAccepted() {
        app.getSharedPreferences("AppLockPrefs", 0).edit().putBoolean("first_run", false).commit();
    }

    /** Home drawer → password → "set password": the lock screen in the mode SettingPassWord sends. */
    private Activity openSetPassword() throws Exception {
        Activity settings = AppStart.fromHomeDrawer(R.id.i2);
        assertTrue(settings instanceof SettingPassWord);
        settings.findViewById(R.id.iv).performClick();
        Intent set = nextStarted();
        // Enter mode 7 is the value SettingPassWord sends; in it the lock screen asks for the new
        // pattern twice and then finishes.
        assertEquals(7, set.getIntExtra("enter_mode", -1));
        return start(set);
    }

    private static void typePin(Activity activity, String pin) {
        // Indexed by digit: keys[0] is R.id.c2 and keys[1..9] are ig to io, so "1234" presses ig,
        // ih, ii, ij.
        int[] keys = {R.id.c2, R.id.ig, R.id.ih, R.id.ii, R.id.ij, R.id.ik, R.id.il, R.id.im, R.id.in, R.id.io};
        for (char c : pin.toCharArray()) {
            // c - '0' turns '5' into 5; a character that is not a digit would index outside the
            // array.
            activity.findViewById(keys[c - '0']).performClick();
        }
        idle();
    }

    /** The word on the lock screen's wallpaper button. */
    private static TextView wallpaperWord(Activity lock) {
        // The label is the second child of the wallpaper button's parent; a width of 0 means it
        // was not laid out.
        return (TextView) ((ViewGroup) lock.findViewById(R.id.ga).getParent()).getChildAt(1);
    }

    private static void pickQuestion(Activity activity, int position) {
        activity.findViewById(R.id.k2).performClick();
        // The question list opens as a ListPopupWindow; position 1 selects the second preset
        // question.
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        popup.performItemClick(position);
        idle();
    }

    @Test
    public void firstStartShowsTheSplashWhoseStartOpensHome() throws Exception {
        Activity first = launch();
        assertNotNull(((UnlockActivity) first).getSupportFragmentManager().findFragmentByTag("SplashFrag"));
        // The splash is shown inside the activity, and nothing is started until its start button
        // is pressed.
        assertNull(nextStarted());

        first.findViewById(R.id.ls).performClick();
        assertEquals(HOME, nextStarted().getComponent().getClassName());

        // No password: every later start goes straight to the home screen.
        Activity second = launch();
        assertEquals(HOME, nextStarted().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }

    @Test
    public void aPatternSetInSettingsIsAskedForAtTheNextStart() throws Exception {
        splashAccepted();
        Activity lock = openSetPassword();
        assertEquals(0, wallpaperWord(lock).getWidth()); // gone with its button while a pattern is set
        View pad = lock.findViewById(R.id.ix);
        drawPattern(pad, PATTERN);
        // The first draw only records the pattern, and the prompt asks for it again.
        assertEquals(app.getString(R.string.input_password_again), ((TextView) lock.findViewById(R.id.n9)).getText().toString());
        drawPattern(pad, PATTERN);
        assertTrue(lock.isFinishing());
        // Both draws matched, so the screen finishes and the stored state now requires the lock
        // screen at the next start.
        assertTrue(LockStateHelper.isNeedLockUi(app));

        Activity start = launch();
        assertNull(nextStarted());
        assertTrue(wallpaperWord(start).getWidth() > 0);
        pad = start.findViewById(R.id.ix);
        // A different pattern shows the wrong-password message and starts nothing.
        drawPattern(pad, 0, 0, 1, 1, 2, 2, 2, 1);
        TextView error = (TextView) start.findViewById(R.id.n_);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(app.getString(R.string.wrong_password), error.getText().toString());
        assertNull(nextStarted());

        drawPattern(pad, PATTERN);
        assertEquals(HOME, nextStarted().getComponent().getClassName());
    }

    @Test
    public void aSecurityQuestionSetWithAPinRecoversTheForgottenPin() throws Exception {
        splashAccepted();
        Activity lock = openSetPassword();
        lock.findViewById(R.id.gc).performClick(); // other unlock modes: a PIN
        idle();
        typePin(lock, "1234");
        // R.id.g_ confirms each PIN entry, and the second entry must match the first before the
        // question screen appears.
        lock.findViewById(R.id.g_).performClick();
        typePin(lock, "1234");
        lock.findViewById(R.id.g_).performClick();
        idle();

        // The question screen: the second preset question and its answer.
        pickQuestion(lock, 1);
        ((EditText) lock.findViewById(R.id.dj)).setText("Paris");
        lock.findViewById(R.id.c8).performClick();
        idle();
        assertTrue(lock.isFinishing());
        assertTrue(LockStateHelper.hasAppQuestion(app));

        Activity start = launch();
        // 9999 is wrong, so the digit field's hint shows the error and the forgot link is visible.
        typePin(start, "9999");
        assertEquals(app.getString(R.string.applock_digit_error), ((EditText) start.findViewById(R.id.da)).getHint().toString());
        View forgot = start.findViewById(R.id.c4);
        assertEquals(View.VISIBLE, forgot.getVisibility());
        forgot.performClick();
        idle();

        pickQuestion(start, 1);
        ((EditText) start.findViewById(R.id.dj)).setText("paris");
        start.findViewById(R.id.c8).performClick();
        assertNull(nextStarted()); // the answer is case-sensitive
        ((EditText) start.findViewById(R.id.dj)).setText("Paris");
        start.findViewById(R.id.c8).performClick();
        idle();

        // After the right answer the screen asks for a new PIN twice, and confirming it starts
        // HOME.
        typePin(start, "5678");
        start.findViewById(R.id.g_).performClick();
        typePin(start, "5678");
        start.findViewById(R.id.g_).performClick();
        assertEquals(HOME, nextStarted().getComponent().getClassName());

        // A relaunch accepts 5678, which shows the new PIN was stored.
        Activity again = launch();
        typePin(again, "5678");
        assertEquals(HOME, nextStarted().getComponent().getClassName());
    }

    @Test
    public void aFingerprintLockTurnedOnInSettingsIsAskedForAtTheNextStart() throws Exception {
        // Hardware present with one enrolled fingerprint is the setup under which the settings
        // screen shows the fingerprint row e6.
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        splashAccepted();
        Activity settings = AppStart.fromHomeDrawer(R.id.i2);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.e6).getVisibility());
        settings.findViewById(R.id.e7).performClick();

        Activity start = launch();
        TextView message = (TextView) start.findViewById(R.id.kd);
        sensor.authenticationFails();
        // Idles 600 ms so the failure message has been set before it is read.
        AppStart.idleFor(600);
        assertEquals(app.getString(R.string.applock_finger_fail), message.getText().toString());
        assertNull(nextStarted());

        sensor.authenticationSucceeds();
        AppStart.idle();
        // A successful scan opens HOME without any PIN or pattern being entered.
        assertEquals(HOME, nextStarted().getComponent().getClassName());
    }
}
