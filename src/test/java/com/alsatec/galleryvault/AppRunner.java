/*
 * Walks through the app screen by screen inside Robolectric with native graphics, as a tour rather
 * than a check. It starts the servers and launches the launcher activity. For each activity it
 * prints the visible texts and saves a PNG of the window. The next screen is whatever activity the
 * app started; if none was started, it takes texts from the app.taps list in turn and clicks any
 * matching visible text until a click starts an activity or the list runs out. The walk ends when
 * no next activity is found or MAX_SCREENS is reached, and main lets it run outside a test runner
 * with an exit code.
 */
package com.alsatec.galleryvault;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatec.stubserver.AdServer;
import com.alsatec.stubserver.EnvServer;
import com.alsatec.stubserver.NewsStubServer;
import com.alsatec.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * Runs the app in Robolectric as a user starts it: the manifest's launcher entry first, then each
 * activity the app starts next. Every screen's visible texts are printed and a PNG of it is saved
 * under target/screens/ (setting "screens.dir"). When a screen starts nothing, the next text of
 * the setting "app.taps" (comma-separated, default "Start") is tapped on it, if shown.
 * The stand-in servers from stubs/ are started and the app is pointed at them.
 * Start: see README ("Run the app").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    /**
     * An upper bound on the number of screens, so an app that keeps starting activities cannot
     * keep the walk going forever.
     */
    private static final int MAX_SCREENS = 12;
    /**
     * Filled in startServers and stopped in stopServers; it is static because both are class-level
     * hooks.
     */
    private static final List<StubServer> servers = new ArrayList<>();

    public static void main(String[] args) {
        // The exit code is 0 only if every test in the class passed.
        System.exit(JUnitCore.runClasses(AppRunner.class).wasSuccessful() ? 0 : 1);
    }

    @BeforeClass
    public static void startServers() throws Exception {
        AdServer ads = new AdServer();
        EnvServer env = new EnvServer();
        NewsStubServer news = new NewsStubServer();
        // The results of start() are kept as StubServer handles so that stopServers can stop each
        // one.
        servers.addAll(Arrays.asList(ads.start(), env.start(), news.start()));
        // These properties are set before the run test starts any activity, so the app's setup
        // sees these URLs.
        System.setProperty("fineadsdk.base_url", ads.baseUrl());
        System.setProperty("earnapp.base_url", env.url());
        System.setProperty("news.base_url", news.url());
    }

    @AfterClass
    public static void stopServers() {
        for (StubServer server : servers) {
            server.stop();
        }
    }

    @Test
    public void run() throws Exception {
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        // Taps are used up in order across all screens; for example, with app.taps=Start,OK, Start
        // is tried on the first screen that needs a tap and OK on a later one. A text that is not
        // found on the current screen is still removed from the list.
        Deque<String> taps = new ArrayDeque<>(Arrays.asList(System.getProperty("app.taps", "Start").split(",")));
        Intent next = AppStart.launcherIntent();
        for (int n = 1; next != null && n <= MAX_SCREENS; n++) {
            Activity activity = AppStart.start(next);
            // One second of looper time lets delayed posts run before the texts are read.
            AppStart.idleFor(1000);
            String name = activity.getClass().getSimpleName();
            View root = activity.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            collectTexts(root, texts);
            // The header shows the class that was built next to the component the intent named;
            // they differ for an alias.
            System.out.println("== screen " + n + ": " + name + " (" + next.getComponent().getClassName() + ")");
            for (String text : texts) {
                System.out.println("   " + text);
            }
            // The zero-padded number keeps the files in walk order, for example
            // 03-<SimpleName>.png.
            File png = new File(dir, String.format("%02d-%s.png", n, name));
            save(root, png);
            System.out.println("   [" + png.getPath() + "]");

            next = AppStart.nextStarted();
            // This loops only while nothing has been started; a tap that starts nothing moves on
            // to the next text.
            while (next == null && !taps.isEmpty()) {
                String tap = taps.poll().trim();
                View view = findText(root, tap);
                if (view != null) {
                    System.out.println("   tap \"" + tap + "\"");
                    view.performClick();
                    AppStart.idle();
                    next = AppStart.nextStarted();
                }
            }
        }
    }

    private static void collectTexts(View view, List<String> out) {
        // A view that is not shown is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                // Multi-line texts are joined into one line, so each text prints as a single
                // output line.
                out.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    private static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        // The whole text must match exactly; in depth-first order, the first matching view that is
        // shown is returned.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void save(View root, File png) throws Exception {
        // A window that has not been laid out has zero size, and Bitmap.createBitmap rejects that,
        // so no PNG is written for it.
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
