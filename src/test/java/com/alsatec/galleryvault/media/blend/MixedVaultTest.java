/*
 * Drives the mixed photo and video vault of a user album under Robolectric. addAlbumOnHome creates
 * the album "Trip" through the home screen's dialog and keeps its tile and view id. Later steps
 * use these to open the vault or the picker and to tag hidden items. hide() builds PrivacyMedia
 * items and sends the type 103 encrypt request with from_view, then waits for the image_video
 * table to grow. Tests check rows, vault files, the thumbnail keys loaded by the grid and viewer,
 * EventBus events and preferences. The last test writes an older media.db first and checks that
 * stored types survive opening it.
 */
package com.alsatec.galleryvault.media.blend;

import static com.alsatec.galleryvault.media.MediaTestSupport.chosenIntent;
import static com.alsatec.galleryvault.media.MediaTestSupport.confirm;
import static com.alsatec.galleryvault.media.MediaTestSupport.dropStartedActivities;
import static com.alsatec.galleryvault.media.MediaTestSupport.encryptRequest;
import static com.alsatec.galleryvault.media.MediaTestSupport.findView;
import static com.alsatec.galleryvault.media.MediaTestSupport.galleryCount;
import static com.alsatec.galleryvault.media.MediaTestSupport.galleryPhoto;
import static com.alsatec.galleryvault.media.MediaTestSupport.galleryVideo;
import static com.alsatec.galleryvault.media.MediaTestSupport.grid;
import static com.alsatec.galleryvault.media.MediaTestSupport.item;
import static com.alsatec.galleryvault.media.MediaTestSupport.path;
import static com.alsatec.galleryvault.media.MediaTestSupport.runService;
import static com.alsatec.galleryvault.media.MediaTestSupport.runStartedService;
import static com.alsatec.galleryvault.media.MediaTestSupport.select;
import static com.alsatec.galleryvault.media.MediaTestSupport.start;
import static com.alsatec.galleryvault.media.MediaTestSupport.startNext;
import static com.alsatec.galleryvault.media.MediaTestSupport.storage;
import static com.alsatec.galleryvault.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.galleryvault.home.HomeActivity;
import com.alsatec.galleryvault.home.PrivacyAlbumRepository;
import com.alsatec.galleryvault.media.MediaTestSupport;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyAlbum;
import com.alsatec.galleryvault.media.PrivacyMediaActivity;
import com.alsatec.galleryvault.media.SelectCoverActivity;
import com.alsatec.galleryvault.media.SelectMediaActivity;
import com.alsatec.galleryvault.media.blend.adapter.MediaPagerAdapter;
import com.alsatec.galleryvault.media.blend.bean.PrivacyMedia;
import com.alsatec.galleryvault.media.blend.db.MediaDatabaseHelper;
import com.alsatec.galleryvault.media.mvp.MediaViewImpl;
import com.alsatec.galleryvault.media.utils.MediaUtils;
import com.alsatec.galleryvault.util.ProgressEvent;
import com.alsatec.tools.storage.StoragePaths;
import com.fortrust.privatespace.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The mixed vault's jobs, each started from the home screen's user album as the app joins it: the
 * home screen's add-album dialog makes a photo_video album "Trip", whose tile opens the vault
 * screen (cover) or the picker (gallery button).
 */
@RunWith(RobolectricTestRunner.class)
public class MixedVaultTest {

    private Application app;
    /**
     * home, tile and album are set only by addAlbumOnHome, so every test that uses the tile or the
     * album id calls it first.
     */
    private Activity home;
    private MediaViewImpl tile;
    /**
     * The album tile's view id. It serves as album_id in rows, as the from_view of hides and as
     * the suffix of the cover preference key.
     */
    private int album;

    @Before
    public void setUp() throws Exception {
        MediaTestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    /** The home screen, with the album "Trip" added through its add-album dialog. */
    private void addAlbumOnHome() throws Exception {
        // The home screen is started fresh for each test that needs the album.
        home = start(HomeActivity.class, new Intent(app, HomeActivity.class));
        home.findViewById(R.id.az).performClick();
        // The click opened the add-album dialog, and ShadowDialog returns the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.b_)).setText("Trip");
        // Confirms the dialog with the name Trip.
        dialog.findViewById(R.id.jm).performClick();
        // Idling the main looper lets the home screen add the new tile before it is searched for.
        shadowOf(Looper.getMainLooper()).idle();
        // The tile is found by its view name anywhere in the home window.
        tile = findView(home.getWindow().getDecorView(), MediaViewImpl.class,
                view -> "Trip".equals(view.getViewName()));
        assertNotNull(tile);
        // Checked so later steps act on the new album's tile, whose type 3 differs from the photo
        // tile's 1 and the video tile's 2.
        assertEquals(3, tile.getMediaType());
        album = tile.getViewID();
        // Clears the activities the home screen started, so the next startNext launches the tile's
        // screen and not one of those.
        dropStartedActivities();
    }

    /** Taps a view of the album's tile and starts the screen it opens. */
    private <T extends Activity> T openFromTile(int viewId, Class<T> screen) {
        // startNext launches the activity that this click recorded.
        tile.findViewById(viewId).performClick();
        return startNext(screen);
    }

    /**
     * Hides gallery files into a tile as the picker does: the service's encrypt request, type 103,
     * with from_view, run to its end.
     */
    private static void hide(int viewId, String... paths) throws Exception {
        ArrayList<PrivacyMedia> items = new ArrayList<>();
        for (String path : paths) {
            // Only the .mp4 suffix decides the kind: videos get media type 101, anything else 100.
            boolean video = path.endsWith(".mp4");
            int storageType = StoragePaths.getStorageType(path);
            PrivacyMedia media = new PrivacyMedia();
            media.setSourcePath(path);
            media.setDisplayName(new File(path).getName());
            media.setMediaType(video ? 101 : 100);
            media.setStorageType(storageType);
            // Photos pass 102 to buildLockPath and videos 101. The first test expects photos in
            // .GalleryLock/.media and videos in .GalleryLock/.video.
            media.setPrivacyPath(StoragePaths.getFullPath(RuntimeEnvironment.getApplication(),
                    MediaUtils.buildLockPath(video ? 101 : 102), storageType));
            items.add(media);
        }
        // Counted first, so repeated hides wait only for their own rows: two existing rows plus
        // one path waits for three.
        final int before = rows().size();
        // from_view picks the tile. Items sent with album + 1 stay out of this album's grid, as
        // the browsing test shows.
        runService(encryptRequest(103, items).putExtra("from_view", viewId));
        waitFor(() -> rows().size() == before + paths.length);
    }

    /**
     * The image_video rows, oldest first: _id, album_id, source_path, private_path, media_type,
     * bucket_name, and the thumbnail's size in bytes.
     */
    private static List<String[]> rows() {
        // Because the grid lists newest first, index 0 here corresponds to the last grid position.
        return select(MediaDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()),
                "SELECT _id, album_id, source_path, private_path, media_type, bucket_name,"
                        + " length(thumbnail_data) FROM image_video ORDER BY _id");
    }

    @Test
    public void addsPhotosAndVideosFromTheGalleryToTheAlbum() throws Exception {
        String photo = galleryPhoto("a.jpg", Color.RED);
        String video = path("DCIM/Camera/b.mp4");
        galleryVideo("DCIM/Camera/b.mp4");
        addAlbumOnHome();
        Activity picker = openFromTile(R.id.h_, SelectMediaActivity.class);
        // The picker's grid shows both gallery files, the photo and the video.
        RecyclerView grid = grid(picker, 2);
        // Opened from this tile, the picker's title asks for both kinds.
        assertEquals("Select photos and videos", ((TextView) picker.findViewById(R.id.mn)).getText().toString());

        for (int i = 0; i < 2; i++) {
            View cell = item(grid, i);
            // A cell is clicked on its inner view fo if it has one; the cell without it, the video
            // here, is clicked itself.
            View photoView = cell.findViewById(R.id.fo);
            (photoView != null ? photoView : cell).performClick();
        }
        picker.findViewById(R.id.gv).performClick();
        runStartedService();

        // Waits until both rows exist and both files have left the gallery.
        waitFor(() -> rows().size() == 2 && galleryCount(photo) == 0 && galleryCount(video) == 0);
        for (String[] row : rows()) {
            // Every row carries the album's view id.
            assertEquals(String.valueOf(album), row[1]);
            boolean isVideo = row[2].endsWith("b.mp4");
            assertEquals(isVideo ? "101" : "100", row[4]);
            // Photos land in .media and videos in .video, each under a 16-character alphanumeric
            // name.
            assertTrue(row[3], row[3].matches("\\.GalleryLock/\\.(" + (isVideo ? "video" : "media") + ")/[A-Za-z0-9]{16}"));
            assertTrue(new File(storage(), row[3]).exists());
            // Each row has its own thumbnail bytes.
            assertTrue("thumbnail of " + row[2], Integer.parseInt(row[6]) > 0);
        }
        assertFalse(new File(photo).exists());
        assertFalse(new File(video).exists());
        waitFor(picker::isFinishing);
    }

    @Test
    public void browsesTheAlbumWithItsOwnThumbnailsAndOpensAnItemFullScreen() throws Exception {
        addAlbumOnHome();
        galleryVideo("DCIM/Camera/b.mp4");
        // a.jpg and b.mp4 go into the album as rows 0 and 1.
        hide(album, galleryPhoto("a.jpg", Color.RED), path("DCIM/Camera/b.mp4"));
        // c.jpg goes to another view id. It becomes row 2 but stays out of this album's grid of 2.
        hide(album + 1, galleryPhoto("c.jpg", Color.GREEN));
        Activity vault = openFromTile(R.id.hb, PrivacyMediaActivity.class);
        RecyclerView grid = grid(vault, 2);

        // Newest first: the video, then the photo; each cell shows the thumbnail of its own row.
        List<String[]> rows = rows();
        // Grid position 0 is b.mp4, the newer row 1, and its key is photo_video followed by that
        // row's _id. The video cell's image is under fm, the photo cell's under fo.
        assertEquals("photo_video" + rows.get(1)[0], thumbnail(item(grid, 0).findViewById(R.id.fm)));
        assertEquals("photo_video" + rows.get(0)[0], thumbnail(item(grid, 1).findViewById(R.id.fo)));

        // Opening item 1, a.jpg, starts the viewer on the second of two pages.
        item(grid, 1).performClick();
        MediaPageActivity viewer = startNext(MediaPageActivity.class);
        ViewPager pager = viewer.findViewById(R.id.nu);
        waitFor(() -> pager.getAdapter().getCount() == 2);
        MediaPagerAdapter pages = (MediaPagerAdapter) pager.getAdapter();
        assertTrue(pages.getMedia(pager.getCurrentItem()).getSourcePath().endsWith("/a.jpg"));
        // The counter is one-based: item 1 of 2 reads 2/2.
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.mn)).getText().toString());

        // A tap on the photo shows the bars; the play button of the video page plays it.
        waitFor(() -> pages.getPrimaryFragment() != null && pages.getPrimaryFragment().getView() != null);
        pages.getPrimaryFragment().getView().findViewById(R.id.fe).performClick();
        waitFor(() -> viewer.findViewById(R.id.je).isShown());
        // Page 0 is b.mp4; the switch is made without animation.
        pager.setCurrentItem(0, false);
        waitFor(() -> pages.getPrimaryFragment() != null && pages.getPrimaryFragment().getView() != null
                && pages.getPrimaryFragment().getView().findViewById(R.id.nr) != null);
        View videoPage = pages.getPrimaryFragment().getView();
        videoPage.findViewById(R.id.nr).performClick();
        // After play is pressed, ns is hidden.
        waitFor(() -> videoPage.findViewById(R.id.ns).getVisibility() == View.GONE);

        // A viewer the system recreates still shows the photo on its page.
        ActivityController<MediaPageActivity> again = Robolectric.buildActivity(MediaPageActivity.class,
                viewer.getIntent()).setup();
        // A second viewer built from the same intent. Its primary fragment must exist before it is
        // recreated.
        MediaPagerAdapter before = (MediaPagerAdapter) again.get().<ViewPager>findViewById(R.id.nu).getAdapter();
        waitFor(() -> before.getPrimaryFragment() != null);
        // recreate tears the activity down and restarts it with saved state, as the system would.
        again.recreate();
        // The adapter read after recreate belongs to the new activity instance.
        MediaPagerAdapter after = (MediaPagerAdapter) again.get().<ViewPager>findViewById(R.id.nu).getAdapter();
        waitFor(() -> after.getPrimaryFragment() != null && after.getPrimaryFragment().getView() != null);
        // The restored page still loads a.jpg's key, built from row 0's _id.
        assertEquals("photo_video" + rows.get(0)[0],
                thumbnail(after.getPrimaryFragment().getView().findViewById(R.id.fe)));
    }

    /** The thumbnail key of the image the cell loaded (Glide keeps its request as the view's tag). */
    private static String thumbnail(ImageView view) throws Exception {
        // Waits for the load to finish before the tag is read.
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        // Reads the private model field of the object stored as the view's tag, by reflection.
        // Here that field holds the thumbnail key string.
        Field model = view.getTag().getClass().getDeclaredField("model");
        model.setAccessible(true);
        return (String) model.get(view.getTag());
    }

    @Test
    public void unhidesDeletesAndSharesItems() throws Exception {
        addAlbumOnHome();
        galleryVideo("DCIM/Camera/c.mp4");
        // One call gives rows a.jpg, b.jpg, c.mp4, so grid position 0 is c.mp4.
        hide(album, galleryPhoto("a.jpg", Color.RED), galleryPhoto("b.jpg", Color.GREEN), path("DCIM/Camera/c.mp4"));
        Activity vault = openFromTile(R.id.hb, PrivacyMediaActivity.class);
        RecyclerView grid = grid(vault, 3);

        // Unhide the video from the grid: a long press selects, the right icon unhides. With no
        // folder album, it goes to GalleryLock/Media, and its row leaves image_video.
        item(grid, 0).performLongClick();
        // Unhides the selected c.mp4. confirm and the service run move it out.
        vault.findViewById(R.id.gx).performClick();
        confirm();
        runStartedService();
        waitFor(() -> rows().size() == 2);
        // The video is restored under its own name, c.mp4, in GalleryLock/Media.
        assertTrue(new File(storage(), "GalleryLock/Media/c.mp4").exists());

        // Delete b.jpg from the full-screen view.
        grid(vault, 2);
        // The rows are now a and b. Index 1 is b.jpg's vault file, and b.jpg is grid position 0.
        String vaultFile = rows().get(1)[3];
        item(grid, 0).performClick();
        // The viewer is launched from the application's record of the tap.
        MediaPageActivity viewer = start(MediaPageActivity.class, shadowOf(app).getNextStartedActivity());
        ViewPager pager = viewer.findViewById(R.id.nu);
        waitFor(() -> pager.getAdapter().getCount() == 2);
        // Deletes the current page, b.jpg.
        viewer.findViewById(R.id.gu).performClick();
        confirm();
        runStartedService();
        waitFor(() -> rows().size() == 1);
        assertFalse(new File(storage(), vaultFile).exists());
        // Only a.jpg remains.
        assertTrue(rows().get(0)[2].endsWith("a.jpg"));

        // Share a.jpg from the grid: the first share shows its tip, then the chooser gets the file.
        grid(vault, 1);
        // a.jpg is the only item.
        item(grid, 0).performLongClick();
        vault.findViewById(R.id.gw).performClick();
        confirm();
        Intent send = chosenIntent();
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName() + ".fileProvider", shared.getAuthority());
        // The shared Uri ends in .jpg, the extension added to the copy.
        assertTrue(shared.getPath(), shared.getPath().endsWith(".jpg"));

        // Opening the vault again moves the shared copy back under its vault name.
        File hidden = new File(storage(), rows().get(0)[3]);
        // The copy is the vault file with .jpg appended.
        File plain = new File(hidden.getPath() + ".jpg");
        assertTrue(plain.exists());
        // Reopening from the tile renames the copy back.
        openFromTile(R.id.hb, PrivacyMediaActivity.class);
        waitFor(() -> hidden.exists() && !plain.exists());
    }

    /** Keeps the last event posted. */
    public static class Events {
        /**
         * Holds the most recent ProgressEvent delivered, and stays null until one arrives.
         */
        ProgressEvent last;

        @Subscribe
        public void onEventMainThread(ProgressEvent event) {
            last = event;
        }
    }

    @Test
    public void deletingTheAlbumTellsTheHomeScreen() throws Exception {
        addAlbumOnHome();
        Events events = new Events();
        // Registered before the vault opens, so the delete event is caught.
        EventBus.getDefault().register(events);
        Activity vault = openFromTile(R.id.hb, PrivacyMediaActivity.class);

        Toolbar toolbar = vault.findViewById(R.id.ml);
        // The delete action is visible for a user album.
        assertTrue(toolbar.getMenu().findItem(R.id.cz).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.cz, 0);
        // Confirming is what posts the event and finishes the vault.
        confirm();

        // The event's action names the deletion, and its message is the album's view id as text.
        assertEquals("delete_album_msg", events.last.action);
        assertEquals(String.valueOf(album), events.last.message);
        assertTrue(vault.isFinishing());
        // The home screen drops the album from its albums.
        for (PrivacyAlbum stored : PrivacyAlbumRepository.getInstance(app).getAlbums().toBlocking().first()) {
            // toBlocking().first() takes the repository's first album list; no stored album may
            // still have the deleted id.
            assertNotEquals(album, stored.getId());
        }
    }

    @Test
    public void changesTheAlbumCover() throws Exception {
        addAlbumOnHome();
        hide(album, galleryPhoto("a.jpg", Color.RED));
        Activity vault = openFromTile(R.id.hb, PrivacyMediaActivity.class);
        grid(vault, 1);

        Toolbar toolbar = vault.findViewById(R.id.ml);
        // The same menu action as in the single vaults, but here the started intent is checked
        // before it is launched.
        toolbar.getMenu().performIdentifierAction(R.id.ch, 0);
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectCoverActivity.class.getName(), pick.getComponent().getClassName());
        // The cover screen receives the album's view id.
        assertEquals(album, pick.getIntExtra("view_id", -1));
        SelectCoverActivity covers = start(SelectCoverActivity.class, pick);
        assertEquals("Change cover", ((TextView) covers.findViewById(R.id.mn)).getText().toString());
        // Cover entry 0 is chosen.
        item(covers.findViewById(R.id.kb), 0).findViewById(R.id.l4).performClick();

        // The mixed album stores its cover type under photo_data_type_ followed by its view id;
        // entry 0 gives 3.
        assertEquals(3, app.getSharedPreferences("media_prefs", 0).getInt("photo_data_type_" + album, 0));
        assertTrue(covers.isFinishing());
    }

    @Test
    public void takesAPhotoIntoTheVault() throws Exception {
        // Started from a plain explicit intent, without resolving a shortcut.
        MediaShortCutActivity activity = start(MediaShortCutActivity.class, new Intent(app, MediaShortCutActivity.class));

        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(storage(), "DCIM/Camera/" + output.getLastPathSegment());
        // The test writes the camera's JPEG at the output name under DCIM/Camera, then returns
        // RESULT_OK with no data.
        MediaTestSupport.writeJpeg(shot, Color.RED);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        runStartedService();

        waitFor(() -> rows().size() == 1 && !shot.exists());
        String[] row = rows().get(0);
        assertEquals("DCIM/Camera/" + shot.getName(), row[2]);
        // A camera photo is stored as media type 100, in .media.
        assertEquals("100", row[4]);
        assertTrue(row[3], row[3].startsWith(".GalleryLock/.media/"));
        assertTrue(new File(storage(), row[3]).exists());
        waitFor(activity::isFinishing);
    }

    /** An update of the app (media.db of an older version) keeps whether each item is a video. */
    @Test
    public void anUpdateKeepsEachHiddenItemsType() throws Exception {
        // The old database is placed at media.db in the media directory before anything opens it.
        File file = new File(StoragePaths.getMediaDir(), "media.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The image_video schema of the older version, which already has a media_type column.
        old.execSQL("create table image_video(_id integer primary key autoincrement, album_id integer,"
                + " source_path text not null, private_path text, title text, date_added text, mimetype text,"
                + " thumbnail_data BLOB, width text, height text, size text, display_name text, durations text,"
                + " storage_type integer, media_type integer)");
        // One video row with media type 101.
        old.execSQL("insert into image_video(album_id, source_path, private_path, media_type)"
                + " values (3, 'DCIM/Camera/b.mp4', '.GalleryLock/.video/x', 101)");
        // Version 2 is the stored version that the helper sees when it next opens the file.
        old.setVersion(2);
        old.close();

        // rows() is the first open through MediaDatabaseHelper, so whatever it does with a
        // version-2 file runs before the select. The video type must still read 101.
        assertEquals("101", rows().get(0)[4]);
    }
}
