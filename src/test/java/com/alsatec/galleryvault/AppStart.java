/*
 * Test helpers that drive the app through Robolectric as a device would. They resolve the launcher
 * entry from the manifest, build and resume the activity an intent names, and read the next intent
 * the app asked to start. They can run main-thread work now, for a span of looper time, or until a
 * condition holds. Flows chain these calls: start an activity, read nextStarted, start that.
 * resetSingletons clears static fields by reflection so one test's state does not carry into the
 * next, and drawPattern turns pairs of grid cells into a single touch gesture.
 */
package com.alsatec.galleryvault;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.fortrust.privatespace.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Starts the app as its launcher does, and follows the activities it starts; shared by the tests
 * and by AppRunner. Not a test itself.
 */
public final class AppStart {

    private AppStart() {
    }

    /** Clears the process-wide singletons that would otherwise carry one test's state into the next. */
    public static void resetSingletons() throws Exception {
        // Classes are looked up by name, so a class that is absent from the build is skipped by
        // clear instead of failing.
        clear("com.alsatec.galleryvault.applock.service.FingerprintUnlockManager", "instance");
        clear("com.alsatec.galleryvault.applock.pattern.PasswordInfoStore", "instance");
        clear("com.alsatec.galleryvault.applock.pattern.LockQuestionDbHelper", "instance");
        clear("com.alsatec.galleryvault.theme.ThemeManager", "current");
        clear("com.alsatec.tools.theme.ThemeManager", "instance");
        // getField finds only a public field and, unlike clear, throws if the class or the field
        // is absent.
        Class.forName("com.alsatec.tools_privacyspacy.utils.LockStateHelper")
                .getField("fingerprintEnabled").setBoolean(null, false);
    }

    private static void clear(String className, String field) throws Exception {
        Class<?> c;
        try {
            c = Class.forName(className);
        } catch (ClassNotFoundException e) {
            return;
        }
        // This scans the declared fields instead of calling getDeclaredField, so a missing field
        // is ignored; a match is set to null as a static field.
        for (Field f : c.getDeclaredFields()) {
            if (f.getName().equals(field)) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
    }

    /** The launcher's intent for this app, with the enabled MAIN/LAUNCHER entry as its component. */
    public static Intent launcherIntent() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> entries = app.getPackageManager().queryIntentActivities(intent, 0);
        // With no launcher activity in the manifest there is nothing to start, so this fails at
        // once.
        if (entries.isEmpty()) {
            throw new IllegalStateException("no launcher entry");
        }
        // If several launcher entries resolve, the first one is used.
        ActivityInfo info = entries.get(0).activityInfo;
        return intent.setClassName(info.packageName, info.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** The activity class an intent opens: the target of an activity-alias, else the component. */
    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        Context app = RuntimeEnvironment.getApplication();
        // An alias has no class of its own, so Class.forName needs its targetActivity; only
        // launcher entries are checked for aliases.
        for (ResolveInfo r : app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0)) {
            if (r.activityInfo.name.equals(name) && r.activityInfo.targetActivity != null) {
                name = r.activityInfo.targetActivity;
            }
        }
        // A class name containing "$D" is replaced by UnlockActivity before it is loaded.
        if (name.contains("$D")) {
            name = "com.alsatec.galleryvault.applock.ui.UnlockActivity";
        }
        return (Class<? extends Activity>) Class.forName(name);
    }

    /** Starts the app from its launcher entry. */
    public static Activity launch() throws ClassNotFoundException {
        return start(launcherIntent());
    }

    /**
     * Starts the app (no password set, first-run screen passed), then picks an item of the home
     * screen's drawer and starts the activity that item opens.
     */
    public static Activity fromHomeDrawer(int itemId) throws ClassNotFoundException {
        launch();
        // If the launcher screen started nothing, nextStarted is null, and activityClass then
        // fails on the null intent.
        Activity home = start(nextStarted());
        ((NavigationView) home.findViewById(R.id.i4)).getMenu().performIdentifierAction(itemId, 0);
        // 300 ms of looper time lets delayed work posted by the item run before the started intent
        // is read.
        idleFor(300);
        return start(nextStarted());
    }

    /** Starts the activity the intent names and runs what it posts to the main thread. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // returned activity is on screen.
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        idle();
        return activity;
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        // Each call removes the intent it returns, so the next call gives the following intent or
        // null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static void idle() {
        // This runs only tasks that are due now; delayed tasks wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets posted main-thread work run, including work delayed by up to the given time. */
    public static void idleFor(long millis) {
        // This advances the looper clock, not the wall clock.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Runs main-thread work (and work delayed by up to 20 ms a turn) until the condition holds; fails after 15 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each turn advances looper time by 20 ms and sleeps 20 ms of real time, so delayed posts
        // and background threads both make progress; the limit is 15 s of wall time.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idleFor(20);
            if (condition.getAsBoolean()) {
                return;
            }
        }
        // One last check after the deadline, so that a timeout is reported as a JUnit failure with
        // the message "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Drags a finger through the given cells (row, column pairs) of a 3x3 pattern view. */
    public static void drawPattern(View patternView, int... cells) {
        // Each cell is touched at the centre of its third of the view; for example, in a 300x300
        // view, row 1 column 2 is touched at (250, 150).
        float cellW = patternView.getWidth() / 3f;
        float cellH = patternView.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i += 2) {
            // The first pair is the finger going down, and every later pair is a move.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // The values must come in row, column pairs, at least one pair; cells[i] gives y and
            // cells[i + 1] gives x.
            touch(patternView, t, action, (cells[i + 1] + 0.5f) * cellW, (cells[i] + 0.5f) * cellH);
        }
        int last = cells.length - 2;
        // UP is sent at the last cell, so the gesture ends where the last move left it.
        touch(patternView, t, MotionEvent.ACTION_UP, (cells[last + 1] + 0.5f) * cellW, (cells[last] + 0.5f) * cellH);
        idle();
    }

    private static void touch(View view, long downTime, int action, float x, float y) {
        // Every event shares the down time from drawPattern, which ties them into one gesture.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Each event is recycled after dispatch, because obtain takes it from a shared pool.
        event.recycle();
    }
}
