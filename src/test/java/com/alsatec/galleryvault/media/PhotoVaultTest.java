/*
 * Drives the photo vault end to end under Robolectric. Each test makes gallery photos, opens a
 * screen by tapping the home photo tile or through a launcher shortcut, and checks the images
 * table, the files under storage() and the shared preferences. Photos are hidden either through
 * the UI, after which the started service is run, or through hide(), which sends the encrypt
 * request itself and waits for the row count to grow. rows() reads the table oldest first, but the
 * vault grid lists newest first, so grid position 0 is the last row.
 */
package com.alsatec.galleryvault.media;

import static com.alsatec.galleryvault.media.MediaTestSupport.chosenIntent;
import static com.alsatec.galleryvault.media.MediaTestSupport.confirm;
import static com.alsatec.galleryvault.media.MediaTestSupport.encryptRequest;
import static com.alsatec.galleryvault.media.MediaTestSupport.fragment;
import static com.alsatec.galleryvault.media.MediaTestSupport.galleryCount;
import static com.alsatec.galleryvault.media.MediaTestSupport.galleryPhoto;
import static com.alsatec.galleryvault.media.MediaTestSupport.grid;
import static com.alsatec.galleryvault.media.MediaTestSupport.homeTile;
import static com.alsatec.galleryvault.media.MediaTestSupport.item;
import static com.alsatec.galleryvault.media.MediaTestSupport.runService;
import static com.alsatec.galleryvault.media.MediaTestSupport.runStartedService;
import static com.alsatec.galleryvault.media.MediaTestSupport.select;
import static com.alsatec.galleryvault.media.MediaTestSupport.start;
import static com.alsatec.galleryvault.media.MediaTestSupport.startNext;
import static com.alsatec.galleryvault.media.MediaTestSupport.storage;
import static com.alsatec.galleryvault.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.alsatec.fineadsdk.AdTestSupport;
import com.alsatec.fineadsdk.ui.BottomAdDialog;
import com.alsatec.galleryvault.media.Photo.AlbumPhotoActivity;
import com.alsatec.galleryvault.media.Photo.PhotoPageActivity;
import com.alsatec.galleryvault.media.Photo.PhotoShortCutActivity;
import com.alsatec.galleryvault.media.Photo.SelectAlbumActivity;
import com.alsatec.galleryvault.media.Photo.c.PhotoPageAdapter;
import com.alsatec.galleryvault.media.Photo.d.ImageDatabaseHelper;
import com.alsatec.galleryvault.media.utils.CoverStore;
import com.alsatec.galleryvault.util.ShortcutUtils;
import com.alsatec.galleryvault.widget.GuideSetPasswordDialog;
import com.alsatec.stubserver.AdServer;
import com.fortrust.privatespace.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The photo vault's jobs, each started from the home screen's photo tile as the app joins it: the
 * tile's cover opens the vault screen, its add button the picker.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoVaultTest {

    /**
     * The Robolectric application, read again in setUp for each test. It is used for the package
     * name, the preferences and the record of started activities.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before the application is read, so any support state the tests rely on is in place
        // before any helper is called.
        MediaTestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the home screen, taps a view of its photo tile (media type 1, view id -1) and starts
     * the screen that opens.
     */
    private <T extends Activity> T openFromPhotoTile(int viewId, Class<T> screen) throws Exception {
        // homeTile(1) is the photo tile. The click only records the started intent; startNext
        // launches it, so the screen exists only once this returns.
        homeTile(1).findViewById(viewId).performClick();
        return startNext(screen);
    }

    /** The photo view of the grid's item at the position, once the grid has laid it out. */
    private static View gridItem(RecyclerView grid, int position) throws InterruptedException {
        // item waits for the position to be laid out. The click then goes to the inner view rather
        // than to the cell, as the photo grid taps in this class do.
        return item(grid, position).findViewById(R.id.fo);
    }

    /**
     * Hides the gallery photos as the picker and the camera flows do: the service's encrypt
     * request with file Uris, run to its end.
     */
    private static void hide(String... paths) throws Exception {
        ArrayList<String> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add("file://" + path);
        }
        // The count is taken before the request so the wait also works when rows already exist:
        // two earlier photos plus three new paths waits for five rows.
        final int before = rows().size();
        // Type 100 is the photo request that every hide in this class uses.
        runService(encryptRequest(100, (ArrayList) uris));
        // Polls until every path has its row, so callers can read rows() as soon as hide returns.
        waitFor(() -> rows().size() == before + paths.length);
    }

    /** The images rows: album_id, source_path, private_path, bucketname (oldest first). */
    private static List<String[]> rows() {
        // ORDER BY _id puts the first hidden photo at index 0, the reverse of the vault grid. Each
        // column comes back as a string by position.
        return select(ImageDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()),
                "SELECT album_id, source_path, private_path, bucketname FROM images ORDER BY _id");
    }

    @Test
    public void hidesPhotosPickedFromTheGallery() throws Exception {
        // galleryPhoto writes the file under DCIM/Camera, as the source_path check below shows,
        // and returns its absolute path.
        String source = galleryPhoto("a.jpg", Color.RED);
        SelectMediaActivity picker = openFromPhotoTile(R.id.h_, SelectMediaActivity.class);
        RecyclerView grid = picker.findViewById(R.id.kb);

        // Selects the only gallery photo. The next click submits the choice, and runStartedService
        // runs the service that the submit started.
        gridItem(grid, 0).performClick();
        picker.findViewById(R.id.gv).performClick();
        runStartedService();

        // Both sides must settle: the row appears and the gallery count of the photo drops to
        // zero.
        waitFor(() -> rows().size() == 1 && galleryCount(source) == 0);
        String[] row = rows().get(0);
        // -1 is the photo tile's view id, so a photo hidden from the tile carries it as album_id.
        assertEquals("-1", row[0]);
        assertEquals("DCIM/Camera/a.jpg", row[1]);
        // private_path is relative to storage(): a hidden directory plus a 16-character
        // alphanumeric name, not the source file name.
        assertTrue(row[2], row[2].matches("\\.GalleryLock/\\.photo/[A-Za-z0-9]{16}"));
        // No folder name is recorded when the photo comes through the tile's add button.
        assertNull(row[3]);
        assertTrue(new File(storage(), row[2]).exists());
        // The source is removed after the copy, so the photo lives only under its vault name.
        assertFalse(new File(source).exists());
        // The picker finishes itself once the hide has completed.
        waitFor(picker::isFinishing);
    }

    @Test
    public void hidesPhotosPickedByDeviceAlbum() throws Exception {
        String source = galleryPhoto("a.jpg", Color.RED);
        SelectMediaActivity picker = openFromPhotoTile(R.id.h_, SelectMediaActivity.class);
        // Switches the picker to browsing by device folder, which starts SelectAlbumActivity for a
        // result.
        picker.findViewById(R.id.mm).performClick();
        // Robolectric only records the request. Starting each screen by hand from its intent keeps
        // that request so the results can be routed back below.
        ShadowActivity.IntentForResult toAlbums = shadowOf(picker).getNextStartedActivityForResult();
        SelectAlbumActivity albums = start(SelectAlbumActivity.class, toAlbums.intent);
        item(albums.findViewById(R.id.kb), 0).performClick();
        ShadowActivity.IntentForResult toPhotos = shadowOf(albums).getNextStartedActivityForResult();
        AlbumPhotoActivity photos = start(AlbumPhotoActivity.class, toPhotos.intent);

        gridItem(photos.findViewById(R.id.kb), 0).performClick();
        photos.findViewById(R.id.gv).performClick();
        // Results go back in nesting order: the photo list answers the album list, then the album
        // list answers the picker. Only after that is the started service run.
        shadowOf(albums).receiveResult(toPhotos.intent, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        shadowOf(picker).receiveResult(toAlbums.intent, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
        runStartedService();

        waitFor(() -> rows().size() == 1 && galleryCount(source) == 0);
        assertFalse(new File(source).exists());
    }

    @Test
    public void browsesHiddenPhotosAndOpensOneFullScreen() throws Exception {
        // Two separate hides give b.jpg the lower _id, so the newest-first grid shows c.jpg at 0
        // and b.jpg at 1.
        hide(galleryPhoto("b.jpg", Color.RED));
        hide(galleryPhoto("c.jpg", Color.RED));
        Activity vault = openFromPhotoTile(R.id.hb, PrivacyMediaActivity.class);
        // Waits for the vault grid to show both photos before anything is tapped.
        RecyclerView grid = grid(vault, 2);

        gridItem(grid, 1).performClick();
        PhotoPageActivity viewer = startNext(PhotoPageActivity.class);
        ViewPager pager = viewer.findViewById(R.id.nu);
        // The checks below read the current page and the counter, so both pages must be loaded
        // first.
        waitFor(() -> pager.getAdapter().getCount() == 2);

        // The grid lists the newest first, so its second photo is b.jpg.
        PhotoPageAdapter pages = (PhotoPageAdapter) pager.getAdapter();
        assertTrue(pages.getItem(pager.getCurrentItem()).getSourcePath().endsWith("/b.jpg"));
        // The counter is one-based: current item 1 of 2 reads 2/2.
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.mn)).getText().toString());
        // A tap on the page is expected to make the view je visible.
        pager.getChildAt(0).performClick();
        waitFor(() -> viewer.findViewById(R.id.je).isShown());
    }

    @Test
    public void browsesAFolderAlbum() throws Exception {
        galleryPhoto("a.jpg", Color.RED);
        FragmentActivity vault = openFromPhotoTile(R.id.hb, PrivacyMediaActivity.class);
        ((ViewPager) vault.findViewById(R.id.hj)).setCurrentItem(1);
        RecyclerView albums = vault.findViewById(R.id.kk);

        // The albums tab's add button hides the picked photos with their folder.
        ((View) albums.getParent()).findViewById(R.id.du).performClick();
        // The picker intent is taken from the application's record of started activities and then
        // launched by hand.
        Intent pick = shadowOf(app).getNextStartedActivity();
        SelectMediaActivity picker = start(SelectMediaActivity.class, pick);
        gridItem(picker.findViewById(R.id.kb), 0).performClick();
        picker.findViewById(R.id.gv).performClick();
        runStartedService();
        waitFor(() -> rows().size() == 1);
        // bucketname takes the name of the source folder: DCIM/Camera/a.jpg gives Camera.
        assertEquals("Camera", rows().get(0)[3]);

        // Item 0 is the only album, Camera.
        item(albums, 0).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivacyAlbumActivity.class.getName(), open.getComponent().getClassName());
        // The album screen receives the folder name in its album_name extra.
        assertEquals("Camera", open.getStringExtra("album_name"));
        // The album screen lists just the one photo hidden with that folder.
        grid(start(PrivacyAlbumActivity.class, open), 1);
    }

    @Test
    public void unhidesDeletesAndSharesHiddenPhotos() throws Exception {
        String a = galleryPhoto("a.jpg", Color.RED);
        String b = galleryPhoto("b.jpg", Color.RED);
        String c = galleryPhoto("c.jpg", Color.RED);
        // One call for all three keeps the rows in the order a, b, c, so grid position 0 is c.jpg.
        hide(a, b, c);
        Activity vault = openFromPhotoTile(R.id.hb, PrivacyMediaActivity.class);
        RecyclerView grid = grid(vault, 3);

        // Unhide from the grid: a long press selects, the right icon unhides. With no folder
        // album, the photo goes to GalleryLock/Pictures.
        gridItem(grid, 0).performLongClick();
        // With c.jpg selected by the long press, this click asks to unhide it. confirm accepts the
        // dialog and the service run moves the file.
        vault.findViewById(R.id.gx).performClick();
        confirm();
        runStartedService();
        waitFor(() -> rows().size() == 2);
        // The photo is restored under its own file name, c.jpg.
        File unhidden = new File(storage(), "GalleryLock/Pictures/" + new File(c).getName());
        assertTrue(unhidden.exists());

        // Delete from the full-screen view.
        grid(vault, 2);
        // After the unhide the rows are a and b. Index 1 is b.jpg, which is now grid position 0
        // and is the photo deleted below.
        final String vaultFile = rows().get(1)[2];
        gridItem(grid, 0).performClick();
        // The viewer is launched from the application's record of the grid tap.
        PhotoPageActivity viewer = start(PhotoPageActivity.class, shadowOf(app).getNextStartedActivity());
        ViewPager pager = viewer.findViewById(R.id.nu);
        waitFor(() -> pager.getAdapter().getCount() == 2);
        // Deletes the current page, b.jpg. confirm and the service run complete the delete.
        viewer.findViewById(R.id.gu).performClick();
        confirm();
        runStartedService();
        waitFor(() -> rows().size() == 1);
        // The vault file itself is gone, not only its row.
        assertFalse(new File(storage(), vaultFile).exists());

        // Share from the grid: the first share shows its tip, then the chooser gets the file.
        grid(vault, 1);
        // a.jpg is now the only photo.
        gridItem(grid, 0).performLongClick();
        vault.findViewById(R.id.gw).performClick();
        confirm();
        // chosenIntent returns the intent offered to the share chooser.
        Intent send = chosenIntent();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream Uri uses the app's file provider authority: the package name plus
        // .fileProvider.
        assertEquals(app.getPackageName() + ".fileProvider", shared.getAuthority());

        // Opening the vault again moves the shared copy back under its vault name.
        File hidden = new File(storage(), rows().get(0)[2]);
        // Sharing leaves a copy named after the vault file with .jpg appended.
        File plain = new File(hidden.getPath() + ".jpg");
        assertTrue(plain.getPath(), plain.exists());
        // Opening a fresh vault screen from the tile triggers the rename back. The wait covers
        // both files.
        openFromPhotoTile(R.id.hb, PrivacyMediaActivity.class);
        waitFor(() -> hidden.exists() && !plain.exists());
    }

    @Test
    public void changesTheTileCoverToAHiddenPhoto() throws Exception {
        hide(galleryPhoto("a.jpg", Color.RED));
        Activity vault = openFromPhotoTile(R.id.hb, PrivacyMediaActivity.class);
        // Waits for the hidden photo so that it is among the cover choices.
        grid(vault, 1);

        Toolbar toolbar = vault.findViewById(R.id.ml);
        // Runs the toolbar menu action directly, without opening the menu.
        toolbar.getMenu().performIdentifierAction(R.id.ch, 0);
        SelectCoverActivity covers = startNext(SelectCoverActivity.class);
        RecyclerView list = covers.findViewById(R.id.kb);
        // Five built-in covers, then the tile's hidden photo.
        waitFor(() -> list.getAdapter().getItemCount() == 6 && list.findViewHolderForAdapterPosition(5) != null);
        // Position 5 is the first entry after the five built-in covers, which is the hidden photo.
        list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.l4).performClick();

        SharedPreferences prefs = app.getSharedPreferences("media_prefs", 0);
        // The keys end in -1, the tile's view id. A hidden-photo cover stores type 4 together with
        // the absolute path of the vault file.
        assertEquals(4, prefs.getInt("photo_data_type_-1", 0));
        assertEquals(new File(storage(), rows().get(0)[2]).getPath(), prefs.getString("photo_data_-1", null));
        // The chosen cover image can be loaded for the photo tile.
        assertNotNull(CoverStore.loadCover(app, 0, -1));
        assertTrue(covers.isFinishing());
    }

    @Test
    public void takesAPhotoFromTheShortcutIntoTheVault() throws Exception {
        // The shortcut intent must resolve through the manifest to PhotoShortCutActivity, the
        // screen started next.
        Intent shortcut = ShortcutUtils.createCategoryIntent(app, "com.alsatec.galleryvault.SHORTCUT_PHOTO");
        assertEquals(PhotoShortCutActivity.class.getName(),
                app.getPackageManager().resolveActivity(shortcut, 0).activityInfo.name);
        PhotoShortCutActivity activity = start(PhotoShortCutActivity.class, shortcut);

        // The activity asks the camera for a photo right away, passing an output Uri it chose.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test acts as the camera. It writes a JPEG at the requested name under DCIM/Camera,
        // then returns RESULT_OK with no data, so the activity must rely on its own output Uri.
        File shot = new File(storage(), "DCIM/Camera/" + output.getLastPathSegment());
        MediaTestSupport.writeJpeg(shot, Color.RED);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        runStartedService();

        // The shot is hidden: one row exists and the camera file is removed.
        waitFor(() -> rows().size() == 1 && !shot.exists());
        assertEquals("DCIM/Camera/" + shot.getName(), rows().get(0)[1]);
        waitFor(activity::isFinishing);
    }

    @Test
    public void showsTheGuideOnceThenTheAdSheetOnEveryThirdHide() throws Exception {
        // The ad server is stopped in finally, so a failed assertion does not leave it running.
        AdServer ads = AdTestSupport.startAdServer();
        try {
            String[] photos = {galleryPhoto("a.jpg", Color.RED), galleryPhoto("b.jpg", Color.RED),
                    galleryPhoto("c.jpg", Color.RED), galleryPhoto("d.jpg", Color.RED)};
            // The first hide happens before the vault is open.
            hide(photos[0]);
            FragmentActivity vault = openFromPhotoTile(R.id.hb, PrivacyMediaActivity.class);
            grid(vault, 1);

            // Second hide: the list grows and the set-password guide shows, once.
            hide(photos[1]);
            // Waits for the open vault to pick up the second hide.
            grid(vault, 2);
            // The guide is shown as a fragment of the vault screen.
            assertNotNull(fragment(vault, GuideSetPasswordDialog.class));
            // show_guide is cleared here, so later hides do not show the guide again.
            assertFalse(app.getSharedPreferences("media_prefs", 0).getBoolean("show_guide", true));

            // Third hide: the ad sheet.
            assertEquals(0, adSheets());
            // The third hide, made while the vault is open.
            hide(photos[2]);
            waitFor(() -> adSheets() == 1);

            // Fourth hide: none.
            hide(photos[3]);
            // Waits until the fourth photo is listed before checking that no second sheet
            // appeared.
            grid(vault, 4);
            assertEquals(1, adSheets());
        } finally {
            AdTestSupport.stopAdServer(ads);
        }
    }

    /**
     * ShadowDialog keeps every dialog shown during the test, so the count is cumulative. After the
     * fourth hide it stays at 1 only if no new sheet was shown.
     */
    private static int adSheets() {
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof BottomAdDialog) {
                n++;
            }
        }
        return n;
    }
}
