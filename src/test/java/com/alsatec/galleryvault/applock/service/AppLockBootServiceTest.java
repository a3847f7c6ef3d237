/*
 * Drives AppLockBootService along the paths Android uses: a boot broadcast that starts it through
 * an action the manifest resolves, a connection as accessibility service, and window-state events
 * naming a locked package. setUp clears static instances by reflection, installs one locked
 * package and routes bindService for AppLockAccessibilityService to a real instance. Loading the
 * lock list and the popup's password happens off the main thread, so the helpers poll private
 * fields by reflection, idling the main looper as they go. The provider row's state column is the
 * verdict: 1 while locked, 3 after a right PIN.
 */
package com.alsatec.galleryvault.applock.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.Switch;

import com.alsatec.galleryvault.applock.data.AppLockUris;
import com.alsatec.galleryvault.applock.pattern.LockQuestionDbHelper;
import com.alsatec.galleryvault.applock.pattern.PasswordInfo;
import com.alsatec.galleryvault.applock.pattern.PasswordInfoStore;
import com.alsatec.galleryvault.applock.pattern.PatternUtils;
import com.alsatec.galleryvault.applock.ui.FingerHideActivity;
import com.alsatec.galleryvault.applock.ui.UnlockPopupView;
import com.alsatec.galleryvault.setting.setting.SettingPassWord;
import com.fortrust.privatespace.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/** The lock for other apps, through AppLockBootService as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class AppLockBootServiceTest {

    /**
     * The only package installed in setUp, and the only key the loaded appLockMap may hold.
     */
    private static final String LOCKED = "com.whatsapp";
    private Application app;
    /**
     * A real service built by Robolectric; its binder answers the boot service's bindService, and
     * the boot test checks that its foreground state was stopped.
     */
    private AppLockAccessibilityService helper;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // singletons that outlive a test in this JVM
        setField(UnlockPopupView.class, null, "instance", null);
        setField(PasswordInfoStore.class, null, "instance", null);
        setField(LockQuestionDbHelper.class, null, "instance", null);
        setField(FingerprintUnlockManager.class, null, "instance", null);
        // a listed app of default_lock_apps that is installed here
        PackageInfo info = new PackageInfo();
        info.packageName = LOCKED;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = LOCKED;
        // Registering the package with the shadow PackageManager makes installed-package checks
        // find it.
        shadowOf(app.getPackageManager()).installPackage(info);
        // the service's bindService reaches this one
        helper = Robolectric.buildService(AppLockAccessibilityService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AppLockAccessibilityService.class), helper.onBind(null));
    }

    @Test
    public void bootCompletedStartsServiceThatLoadsLockedAppsFromProvider() throws Exception {
        // The broadcast reaches the app's receivers; startedService then looks for the intent they
        // started with the boot-service action and fails if there is none.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ServiceController<AppLockBootService> controller = startedService("com.alsatec.galleryvault.APP_LOCK_BOOT_SERVICE");
        // Flags 0 and startId 1. dataLoaded is set asynchronously, so waitLoaded polls it rather
        // than assuming the load is done on return.
        AppLockBootService service = controller.create().startCommand(0, 1).get();
        waitLoaded(service);

        Map<?, ?> locked = (Map<?, ?>) getField(service, "appLockMap");
        // The size check means no other package of the list may be loaded, because LOCKED is the
        // only one installed.
        assertEquals(1, locked.size());
        assertTrue(locked.containsKey(LOCKED));
        // bound to AppLockAccessibilityService, which hands the service its foreground state (M8)
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(shadowOf(helper).isForegroundStopped());
    }

    @Test
    public void lockedAppInFrontAsksAndRightPinUnlocksIt() throws Exception {
        // Stores the MD5 of 1234 and unlock mode 2, under which the popup below takes the digit
        // keys.
        setPin("1234");
        ActivityController<SettingPassWord> settings = Robolectric.buildActivity(SettingPassWord.class).setup();
        ((Switch) settings.get().findViewById(R.id.app_lock_switch)).performClick();
        ServiceController<AppLockBootService> controller = startedService("com.alsatec.galleryvault.APP_LOCK_BOOT_SERVICE");
        // The service is created and connected as accessibility service before its start command
        // arrives, which is the order this test covers.
        AppLockBootService service = bindAsAccessibility(controller);
        controller.startCommand(0, 1);
        waitLoaded(service);

        reportFront(service, LOCKED);
        assertTrue(UnlockPopupView.getInstance().isPopupShown());
        // Showing the popup also starts FingerHideActivity; building it from that intent lets the
        // test check that it finishes after the unlock.
        Intent hide = shadowOf(app).getNextStartedActivity();
        assertEquals(FingerHideActivity.class.getName(), hide.getComponent().getClassName());
        FingerHideActivity hideActivity = Robolectric.buildActivity(FingerHideActivity.class, hide).setup().get();

        View popup = popupReady();
        // In UnlockActivityTest's key table (indexed by digit), R.id.ig to R.id.ij are the keys
        // for 1 to 4, so these clicks enter 1234.
        for (int key : new int[]{R.id.ig, R.id.ih, R.id.ii, R.id.ij}) {
            popup.findViewById(key).performClick();
        }
        // A right PIN makes the app start an ACTION_UNLOCK_VERIFY_UPDATE intent. Feeding it to the
        // same controller as startId 2 delivers it as Android would, and idling 300 ms runs
        // delayed main-thread work before the checks.
        controller.withIntent(nextStartedService("ACTION_UNLOCK_VERIFY_UPDATE")).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // The row moves from 1 to 3 only through the verify intent above, and the popup and the
        // hide activity close with it.
        assertEquals(3, rowState(LOCKED));
        assertFalse(UnlockPopupView.getInstance().isPopupShown());
        assertTrue(hideActivity.isFinishing());
    }

    @Test
    public void wrongPinInOverlayShowsError() throws Exception {
        setPin("1234");
        // Setting the preference directly enables the lock without the settings screen, so no
        // start intent exists and the service is only created and connected.
        app.getSharedPreferences("AppLockPrefs", 0).edit().putBoolean("enable_app_lock", true).commit();
        AppLockBootService service = bindAsAccessibility(Robolectric.buildService(AppLockBootService.class));
        waitLoaded(service);
        reportFront(service, LOCKED);

        View popup = popupReady();
        // Four presses of the key for 1 give 1111, which does not match the stored hash of 1234.
        for (int key : new int[]{R.id.ig, R.id.ig, R.id.ig, R.id.ig}) {
            popup.findViewById(key).performClick();
        }

        EditText digits = (EditText) popup.findViewById(R.id.da);
        // After a miss the digit field is emptied and its hint carries the error, while the popup
        // stays up and the row stays at state 1.
        assertEquals(app.getString(R.string.applock_digit_error), digits.getHint().toString());
        assertEquals("", digits.getText().toString());
        assertTrue(UnlockPopupView.getInstance().isPopupShown());
        assertEquals(1, rowState(LOCKED));
    }

    @Test
    public void screenOffLocksTemporarilyUnlockedAppsAgain() throws Exception {
        setPin("1234");
        app.getSharedPreferences("AppLockPrefs", 0).edit().putBoolean("enable_app_lock", true).commit();
        ContentValues unlocked = new ContentValues();
        unlocked.put("state", 3);
        // Marks the row unlocked (state 3) in the provider before the service loads, as an earlier
        // right PIN would.
        app.getContentResolver().update(AppLockUris.lockAppUri, unlocked, "appname=?", new String[]{LOCKED});
        AppLockBootService service = bindAsAccessibility(Robolectric.buildService(AppLockBootService.class));
        waitLoaded(service);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();

        // Polls for up to 500 × 10 ms (about 5 s), because the row goes back to state 1 off the
        // main thread after SCREEN_OFF.
        for (int i = 0; i < 500 && rowState(LOCKED) != 1; i++) {
            Thread.sleep(10);
        }
        assertEquals(1, rowState(LOCKED));
    }

    // --- helpers ---

    private void setPin(String pin) {
        PasswordInfoStore store = PasswordInfoStore.getInstance(app);
        store.open();
        // The store holds the md5Hash of the PIN, with id 0 and no question or answer, as in
        // PasswordInfoStoreTest.
        store.insertPasswordInfo(new PasswordInfo(0, PatternUtils.md5Hash(pin), 0, null, null));
        // Mode 2 is the mode under which the popup offers the digit keys the tests press.
        FingerprintUnlockManager.getInstance().setUnlockMode(app, 2);
    }

    /** Android creates the service and connects it as the accessibility service. */
    private AppLockBootService bindAsAccessibility(ServiceController<AppLockBootService> controller) {
        AppLockBootService service = controller.create().get();
        service.onServiceConnected();
        return service;
    }

    /** The intent the app started, routed to its service by the manifest as Android does. */
    private ServiceController<AppLockBootService> startedService(String action) {
        // Takes the intent the app itself started, then asserts the manifest resolves it to
        // AppLockBootService, so the routing is tested as well as the class.
        Intent intent = nextStartedService(action);
        assertEquals(AppLockBootService.class.getName(),
                app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        return Robolectric.buildService(AppLockBootService.class, intent);
    }

    private Intent nextStartedService(String action) {
        // Idles first so that intents started from posted main-thread work are recorded. Intents
        // with other actions are consumed and dropped while searching.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("no service started with " + action);
    }

    private void reportFront(AppLockBootService service, String pkg) {
        // A window-state change carrying a package name is how the service learns which app came
        // to the front; the idle afterwards runs the popup work it posts.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        service.onAccessibilityEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The overlay once its row and the stored password are loaded (Rx io thread). */
    private View popupReady() throws Exception {
        UnlockPopupView popup = UnlockPopupView.getInstance();
        // Waits up to 500 × 10 ms for the password to arrive, then idles so the main-thread work
        // that fills popupView can run.
        for (int i = 0; i < 500 && ((PasswordInfo) getField(popup, "passwordStore")).getPassword() == null; i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return (View) getField(popup, "popupView");
    }

    private void waitLoaded(AppLockBootService service) throws Exception {
        // Idles on each round so that main-thread steps of the load can run; the assertion fails
        // if dataLoaded is still false after about 5 s.
        for (int i = 0; i < 500 && !(Boolean) getField(service, "dataLoaded"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue((Boolean) getField(service, "dataLoaded"));
    }

    private int rowState(String pkg) {
        try (Cursor c = app.getContentResolver().query(AppLockUris.lockAppUri, null, "appname=?",
                new String[]{pkg}, null)) {
            // Fails the test if the provider has no row for the package.
            assertTrue(c.moveToFirst());
            return c.getInt(c.getColumnIndex("state"));
        }
    }

    private static Object getField(Object target, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so a field declared in a superclass is
        // not found and NoSuchFieldException is thrown.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void setField(Class<?> cls, Object target, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        // With a null target this sets a static field, which is how setUp clears the singletons.
        f.set(target, value);
    }
}
