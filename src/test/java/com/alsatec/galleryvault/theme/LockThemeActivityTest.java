/*
 * Tests the lock screen wallpaper and the app colour theme under Robolectric. lockScreen stores a
 * pattern password so that a launch stops at the lock screen. The theme screens save their choice
 * to the "theme" preferences, and the lock screen reads it back as its background. For the gallery
 * tile, GalleryProvider stands in for MediaStore, resolving the picked URI to a file on disk.
 */
package com.alsatec.galleryvault.theme;

import static com.alsatec.galleryvault.AppStart.launch;
import static com.alsatec.galleryvault.AppStart.nextStarted;
import static com.alsatec.galleryvault.AppStart.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alsatec.galleryvault.AppStart;
import com.alsatec.galleryvault.applock.pattern.PasswordInfo;
import com.alsatec.galleryvault.applock.pattern.PasswordInfoStore;
import com.alsatec.galleryvault.applock.pattern.PatternUtils;
import com.alsatec.galleryvault.applock.service.FingerprintUnlockManager;
import com.alsatec.tools.theme.ThemeColorType;
import com.alsatec.tools_privacyspacy.utils.LockStateHelper;
import com.fortrust.privatespace.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LockThemeActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void resetSingletons() throws Exception {
        AppStart.resetSingletons();
    }

    /** A pattern was set earlier, so a start shows the lock screen with its wallpaper button. */
    private Activity lockScreen() throws Exception {
        // The pattern is stored as the md5 hash of its cell string, and the lock UI is switched
        // on, so launch() ends on the lock screen instead of the home screen.
        app.getSharedPreferences("AppLockPrefs", 0).edit().putBoolean("first_run", false).commit();
        PasswordInfoStore store = PasswordInfoStore.getInstance(app);
        store.open();
        store.insertPasswordInfo(new PasswordInfo(0, PatternUtils.md5Hash("0-0&0-1&0-2&1-2"), 0, null, null));
        LockStateHelper.setNeedLockUi(app, true);
        FingerprintUnlockManager.getInstance().setUnlockMode(app, 1);
        return launch();
    }

    private static void tapTile(Activity themes, int position) {
        RecyclerView grid = (RecyclerView) themes.findViewById(R.id.kb);
        // Scrolling and idling first lays out the row; findViewHolderForAdapterPosition returns
        // null for positions that are not laid out.
        grid.scrollToPosition(position);
        AppStart.idle();
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.fq).performClick();
    }

    /** Stands in for the system gallery's MediaStore rows: one image, at the given path. */
    public static class GalleryProvider extends ContentProvider {
        static String path;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the app's start runs: the picture file is decoded for real
    public void aWallpaperPreviewedAndAppliedIsTheLockScreenBackground() throws Exception {
        Activity lock = lockScreen();
        lock.findViewById(R.id.ga).performClick();
        Activity themes = start(nextStarted());

        tapTile(themes, 1);
        Activity preview = start(nextStarted());
        // The preview and the relocked screen are checked against the same drawable resource id,
        // so the applied wallpaper is the one that was previewed.
        assertEquals(2131231124, shadowOf(preview.findViewById(R.id.bv).getBackground()).getCreatedFromResId());
        preview.findViewById(R.id.bz).performClick();
        // Applying saves the wallpaper's name, which the lock screen reads.
        assertEquals("wallpaper1", app.getSharedPreferences("theme", 0).getString("theme_drawable_name", null));

        // The apply starts the lock screen again, and this activity is the one it starts.
        Activity relocked = start(nextStarted());
        assertEquals(2131231124, shadowOf(relocked.findViewById(R.id.nl).getBackground()).getCreatedFromResId());

        // The last tile picks an image from the gallery.
        File picture = new File(app.getCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 40 by 60 PNG is written because the start decodes the picture for real in
            // native graphics mode.
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GalleryProvider.path = picture.getPath();
        // Registers the fake provider under the authority used in the picked URI below.
        Robolectric.setupContentProvider(GalleryProvider.class, "gallery.test");
        themes = start(new Intent(app, LockThemeActivity.class));
        // Position 6, the last tile, sends an ACTION_PICK to the gallery instead of opening a
        // preview.
        tapTile(themes, 6);
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(themes).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery.test/images/1")));
        // The URI is resolved to the file path, which is saved as the custom wallpaper.
        assertEquals(picture.getPath(), app.getSharedPreferences("theme", 0).getString("theme_drawable_path", null));
        // A fresh launch shows the decoded file as a bitmap background.
        assertTrue(launch().findViewById(R.id.nl).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void anAppColourPickedIsWhatTheScreensReadBack() throws Exception {
        Activity colours = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        tapTile(colours, 1);
        AppStart.idle();
        // Tile 1 saves this colour, which must come back as the saved theme's primary colour, as
        // the shared theme manager's toolbar colour, and as the open screen's toolbar background.
        int dark = app.getResources().getColor(R.color.f2);
        assertEquals(dark, ThemeManager.getSavedTheme(app).getPrimaryColor());
        assertEquals(dark, com.alsatec.tools.theme.ThemeManager.getInstance(app)
                .getTheme(ThemeColorType.TOOLBAR_BG_COLOR).getColor());
        View toolbar = colours.findViewById(R.id.mq);
        assertEquals(dark, ((ColorDrawable) toolbar.getBackground()).getColor());
    }

    @Test
    public void anImageTheGalleryCannotFindLeavesTheWallpaperAsItWas() throws Exception {
        Activity themes = start(new Intent(app, LockThemeActivity.class));
        tapTile(themes, 6);
        // No provider is registered for gone.test in this test, so the picked URI cannot be
        // resolved to a file.
        shadowOf(themes).receiveResult(nextStarted(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gone.test/images/1")));
        // The null default means the check passes only if no wallpaper name was written.
        assertEquals(null, app.getSharedPreferences("theme", 0).getString("theme_drawable_name", null));
    }
}
