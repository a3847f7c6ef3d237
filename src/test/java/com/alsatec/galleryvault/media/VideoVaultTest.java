/*
 * Drives the video vault under Robolectric with native graphics. Tests make gallery videos, open
 * screens from the home video tile, from a home message card intent or from a launcher shortcut,
 * and check the videos table, the vault files and the preferences. hide() builds PrivacyVideo
 * objects from file Uris and starts the encrypt request itself, with an optional process_extra.
 * rows() returns rows oldest first, while the video grid lists newest first, so position 0 is the
 * last row.
 */
package com.alsatec.galleryvault.media;

import static com.alsatec.galleryvault.media.MediaTestSupport.chosenIntent;
import static com.alsatec.galleryvault.media.MediaTestSupport.confirm;
import static com.alsatec.galleryvault.media.MediaTestSupport.encryptRequest;
import static com.alsatec.galleryvault.media.MediaTestSupport.findView;
import static com.alsatec.galleryvault.media.MediaTestSupport.galleryCount;
import static com.alsatec.galleryvault.media.MediaTestSupport.galleryVideo;
import static com.alsatec.galleryvault.media.MediaTestSupport.grid;
import static com.alsatec.galleryvault.media.MediaTestSupport.homeTile;
import static com.alsatec.galleryvault.media.MediaTestSupport.item;
import static com.alsatec.galleryvault.media.MediaTestSupport.list;
import static com.alsatec.galleryvault.media.MediaTestSupport.page;
import static com.alsatec.galleryvault.media.MediaTestSupport.path;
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
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.alsatec.galleryvault.media.mvp.MediaViewImpl;
import com.alsatec.galleryvault.media.utils.CoverStore;
import com.alsatec.galleryvault.media.utils.MediaUtils;
import com.alsatec.galleryvault.media.video.AlbumVideoActivity;
import com.alsatec.galleryvault.media.video.VideoPageActivity;
import com.alsatec.galleryvault.media.video.VideoShortCutActivity;
import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.galleryvault.media.video.database.VideoDbHelper;
import com.alsatec.galleryvault.media.video.fragment.PrivVideoAlbumSetFragment;
import com.alsatec.galleryvault.media.video.fragment.PrivacyVideoFragment;
import com.alsatec.galleryvault.util.ShortcutUtils;
import com.fortrust.privatespace.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The video vault's jobs, each started as the app starts it: from the home screen's video tile
 * (media type 2, view id -1), whose cover opens the vault screen; from the home message card
 * (AlbumVideoActivity); from the launcher shortcut.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoVaultTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before the application is read in each test.
        MediaTestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    /** Taps the home video tile's cover: the vault screen. */
    private PrivacyMediaActivity openVault() throws InterruptedException {
        // homeTile(2) is the video tile. The click is only recorded, and startNext launches the
        // vault.
        homeTile(2).findViewById(R.id.hb).performClick();
        return startNext(PrivacyMediaActivity.class);
    }

    /**
     * Hides gallery videos as the camera flow does (videos built from their Uris, the service's
     * encrypt request), into an album named after the folder when extra is "video_album".
     */
    private static void hide(String extra, String... relativePaths) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<PrivacyVideo> videos = new ArrayList<>();
        for (String relativePath : relativePaths) {
            // The gallery file must exist before buildVideoFromUri reads it through its file Uri.
            galleryVideo(relativePath);
            // path gives the absolute location that galleryVideo wrote to.
            videos.add(MediaUtils.buildVideoFromUri(app, Uri.fromFile(new File(path(relativePath)))));
        }
        // Counted before the request, so the wait covers only this call's rows: one earlier row
        // plus one path waits for two.
        final int before = rows().size();
        // Type 101 is the video request. Here it is started on the application and then run by
        // runStartedService.
        app.startService(encryptRequest(101, videos).putExtra("process_extra", extra));
        runStartedService();
        waitFor(() -> rows().size() == before + relativePaths.length);
    }

    /** The videos rows: source_path, private_path, bucket_name, thumbnail size (oldest first). */
    private static List<String[]> rows() {
        // length(thumbnail_data) gives the thumbnail size in bytes, returned as a string like the
        // other columns.
        return select(VideoDbHelper.getInstance(RuntimeEnvironment.getApplication()),
                "SELECT source_path, private_path, bucket_name, length(thumbnail_data) FROM videos ORDER BY _id");
    }

    @Test
    public void hidesVideosPickedFromTheGallery() throws Exception {
        // The absolute path is kept for the gallery and file checks; galleryVideo creates the file
        // there.
        String source = path("DCIM/Camera/a.mp4");
        galleryVideo("DCIM/Camera/a.mp4");
        PrivacyMediaActivity vault = openVault();
        // The videos page's button opens the picker.
        page(vault, PrivacyVideoFragment.class).findViewById(R.id.du).performClick();
        SelectMediaActivity picker = startNext(SelectMediaActivity.class);

        // The picker grid must show one video before its item is tapped.
        item(grid(picker, 1), 0).performClick();
        picker.findViewById(R.id.gv).performClick();
        runStartedService();

        waitFor(() -> rows().size() == 1 && galleryCount(source) == 0);
        String[] row = rows().get(0);
        // source_path is stored relative to storage().
        assertEquals("DCIM/Camera/a.mp4", row[0]);
        // Vault files sit in .GalleryLock/.video under a 16-character alphanumeric name.
        assertTrue(row[1], row[1].matches("\\.GalleryLock/\\.video/[A-Za-z0-9]{16}"));
        assertNull(row[2]);
        // A thumbnail was extracted and stored with the row.
        assertTrue(Integer.parseInt(row[3]) > 0);
        assertTrue(new File(storage(), row[1]).exists());
        // The database file is created inside the vault directory itself.
        assertTrue(new File(storage(), ".GalleryLock/.video/video.db").exists());
        assertFalse(new File(source).exists());
        waitFor(picker::isFinishing);
        // The open vault picks up the new video.
        grid(vault, 1);
    }

    @Test
    public void listsVideosAndAlbumsAndPlaysOne() throws Exception {
        // a.mp4 is hidden without an album, while b.mp4 stays in the gallery for the picker.
        hide(null, "DCIM/Camera/a.mp4");
        galleryVideo("Movies/b.mp4");
        PrivacyMediaActivity vault = openVault();
        // At this point the videos page shows only a.mp4.
        list(page(vault, PrivacyVideoFragment.class), R.id.kb, 1);

        // The albums tab's button picks b.mp4 into an album named after its folder.
        View albumsTab = page(vault, PrivVideoAlbumSetFragment.class);
        albumsTab.findViewById(R.id.du).performClick();
        SelectMediaActivity picker = startNext(SelectMediaActivity.class);
        // Only b.mp4 is left in the gallery, so the picker shows one item.
        item(grid(picker, 1), 0).performClick();
        picker.findViewById(R.id.gv).performClick();
        runStartedService();
        RecyclerView albums = list(albumsTab, R.id.kk, 1);
        // Picked from the albums tab, b.mp4 gets its folder name Movies as bucket_name. It is row
        // 1, after a.mp4.
        assertEquals("Movies", rows().get(1)[2]);
        assertEquals("Movies", ((TextView) item(albums, 0).findViewById(R.id.jr)).getText().toString());
        // The album opens through the inner view jq of the item.
        item(albums, 0).findViewById(R.id.jq).performClick();
        PrivacyAlbumActivity album = startNext(PrivacyAlbumActivity.class);
        item(grid(album, 1), 0).performClick();
        VideoPageActivity player = startNext(VideoPageActivity.class);

        ViewPager pager = player.findViewById(R.id.nu);
        // Waits for the page view itself, not only the adapter count, because the page is clicked
        // next.
        waitFor(() -> pager.getAdapter().getCount() == 1 && pager.getChildCount() == 1);
        // The counter is one-based: item 0 of 1 reads 1/1.
        assertEquals("1/1", ((TextView) player.findViewById(R.id.mn)).getText().toString());
        View page = pager.getChildAt(0);
        page.performClick();
        // A tap on the page makes both je and jd visible.
        waitFor(() -> player.findViewById(R.id.je).isShown() && player.findViewById(R.id.jd).isShown());

        page.findViewById(R.id.video_page_play).performClick();
        // Takes the first VideoView in the page; the filter accepts any.
        VideoView video = findView(page, VideoView.class, view -> true);
        assertNotNull(video);
        // Playback reads the vault file directly: the Uri is the file Uri of b.mp4's private_path
        // in row 1.
        assertEquals(Uri.fromFile(new File(storage(), rows().get(1)[1])).toString(),
                shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
    }

    @Test
    public void unhidesDeletesAndSharesHiddenVideos() throws Exception {
        // One call hides all three in order, giving rows a, b, c, so grid position 0 is c.mp4.
        hide(null, "DCIM/Camera/a.mp4", "DCIM/Camera/b.mp4", "DCIM/Camera/c.mp4");
        PrivacyMediaActivity vault = openVault();
        View videos = page(vault, PrivacyVideoFragment.class);
        RecyclerView grid = list(videos, R.id.kb, 3);

        // Unhide from the grid: a long press selects, the right icon unhides. A video hidden
        // without an album goes to GalleryLock/Videos. The grid lists the newest first.
        item(grid, 0).performLongClick();
        // The long press selected c.mp4. This click asks to unhide it, confirm accepts, and the
        // service run moves the file.
        videos.findViewById(R.id.gx).performClick();
        confirm();
        runStartedService();
        waitFor(() -> rows().size() == 2);
        assertTrue(new File(storage(), "GalleryLock/Videos/c.mp4").exists());

        // Delete from the player.
        list(videos, R.id.kb, 2);
        // After the unhide the rows are a and b. Index 1 is b.mp4, which is now grid position 0
        // and is the video deleted below.
        final String deleted = rows().get(1)[1];
        item(grid, 0).performClick();
        VideoPageActivity player = startNext(VideoPageActivity.class);
        ViewPager pager = player.findViewById(R.id.nu);
        waitFor(() -> pager.getAdapter().getCount() == 2);
        // Deletes the current video, b.mp4, from the player.
        player.findViewById(R.id.gu).performClick();
        confirm();
        runStartedService();
        waitFor(() -> rows().size() == 1);
        assertFalse(new File(storage(), deleted).exists());
        // The open player's adapter drops the deleted page as well.
        waitFor(() -> pager.getAdapter().getCount() == 1);

        // Share from the grid: the first share shows its tip, then the chooser gets the file.
        list(videos, R.id.kb, 1);
        // a.mp4 is the only video left.
        item(grid, 0).performLongClick();
        videos.findViewById(R.id.gw).performClick();
        confirm();
        Intent send = chosenIntent();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream goes through the app's file provider.
        assertEquals(app.getPackageName() + ".fileProvider", shared.getAuthority());

        // Opening the vault again moves the shared copy back under its vault name.
        File hidden = new File(storage(), rows().get(0)[1]);
        // The shared copy sits next to the vault file, with .mp4 appended.
        File plain = new File(hidden.getPath() + ".mp4");
        assertTrue(plain.getPath(), plain.exists());
        // Reopening the vault renames the copy back. The wait covers both files.
        openVault();
        waitFor(() -> hidden.exists() && !plain.exists());
    }

    @Test
    public void hidesAWholeFolderFromTheHomeMessageCard() throws Exception {
        galleryVideo("Movies/m1.mp4");
        galleryVideo("Movies/m2.mp4");
        // A file in another folder, which checks that only Movies gets hidden.
        galleryVideo("DCIM/Camera/other.mp4");
        // A hidden video whose vault row id (1) is also m1's gallery id: hiding m1 must not
        // overwrite it.
        hide(null, "DCIM/Camera/a.mp4");
        // As MediaMsgManager.createOpenIntent opens it for a suggested folder.
        Intent card = new Intent(app, AlbumVideoActivity.class).putExtra("album_path", path("Movies"));
        // album_path holds the absolute folder path, not a folder name.
        AlbumVideoActivity folder = start(AlbumVideoActivity.class, card);
        // The folder screen lists the two videos in Movies and nothing from DCIM/Camera.
        grid(folder, 2);

        // One click hides the whole listed folder, with no item selected first.
        folder.findViewById(R.id.gv).performClick();
        runStartedService();
        // Waits for a's row plus rows for m1 and m2, and for m1 to leave the gallery.
        waitFor(() -> rows().size() == 3 && galleryCount(path("Movies/m1.mp4")) == 0);
        // Row 0 still points at a.mp4.
        assertEquals("DCIM/Camera/a.mp4", rows().get(0)[0]);
        // Both new rows take the folder name as bucket_name.
        assertEquals("Movies", rows().get(1)[2]);
        assertEquals("Movies", rows().get(2)[2]);
        // other.mp4 is untouched: its gallery count stays at 1.
        assertEquals(1, galleryCount(path("DCIM/Camera/other.mp4")));
        waitFor(folder::isFinishing);
    }

    @Test
    public void recordsAVideoFromTheShortcutIntoTheVault() throws Exception {
        Intent shortcut = ShortcutUtils.createCategoryIntent(app, "com.alsatec.galleryvault.SHORTCUT_VIDEO");
        assertEquals(VideoShortCutActivity.class.getName(),
                app.getPackageManager().resolveActivity(shortcut, 0).activityInfo.name);
        VideoShortCutActivity activity = start(VideoShortCutActivity.class, shortcut);

        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        // The recorded video is added to the gallery as the camera would do it, and galleryVideo
        // returns its Uri.
        Uri recorded = galleryVideo("DCIM/Camera/VID_1.mp4");
        // Unlike the photo shortcut, the result carries the video Uri as its data.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(recorded));
        runStartedService();

        // The recorded file is moved out of DCIM/Camera.
        waitFor(() -> rows().size() == 1 && !new File(path("DCIM/Camera/VID_1.mp4")).exists());
        assertEquals("DCIM/Camera/VID_1.mp4", rows().get(0)[0]);
        waitFor(activity::isFinishing);
    }

    @Test
    public void tileCountsHiddenVideosAndTakesANewCover() throws Exception {
        hide(null, "DCIM/Camera/a.mp4");
        // The video_album extra puts b.mp4 in an album, so the videos page below lists only a.mp4.
        hide("video_album", "Movies/b.mp4");
        MediaViewImpl tile = homeTile(2);
        TextView count = tile.findViewById(R.id.hd);
        // The tile counts every hidden video: a.mp4 plus b.mp4 reads 2.
        waitFor(() -> "2".equals(count.getText().toString()));

        tile.findViewById(R.id.hb).performClick();
        PrivacyMediaActivity vault = startNext(PrivacyMediaActivity.class);
        // The videos page shows one item even though the tile counts two.
        list(page(vault, PrivacyVideoFragment.class), R.id.kb, 1);
        Toolbar toolbar = vault.findViewById(R.id.ml);
        toolbar.getMenu().performIdentifierAction(R.id.ch, 0);
        SelectCoverActivity covers = startNext(SelectCoverActivity.class);
        // The cover grid holds two entries, and entry 0 is chosen.
        item(grid(covers, 2), 0).findViewById(R.id.l4).performClick();

        SharedPreferences prefs = app.getSharedPreferences("media_prefs", 0);
        // The keys end in -1, the video tile's view id. Entry 0 stores type 3 and the name
        // cover_video_default rather than a file path.
        assertEquals(3, prefs.getInt("video_data_type_-1", 0));
        assertEquals("cover_video_default", prefs.getString("video_data_-1", null));
        // The cover is loaded with 1 where the photo test passes 0, for the same view id -1.
        assertNotNull(CoverStore.loadCover(app, 1, -1));
        assertTrue(covers.isFinishing());
    }
}
