package com.alsatec.galleryvault.media.blend;

import static com.alsatec.galleryvault.media.blend.BlendTestSupport.galleryCount;
import static com.alsatec.galleryvault.media.blend.BlendTestSupport.galleryPhoto;
import static com.alsatec.galleryvault.media.blend.BlendTestSupport.galleryVideo;
import static com.alsatec.galleryvault.media.blend.BlendTestSupport.hide;
import static com.alsatec.galleryvault.media.blend.BlendTestSupport.rows;
import static com.alsatec.galleryvault.media.blend.BlendTestSupport.runStartedService;
import static com.alsatec.galleryvault.media.blend.BlendTestSupport.storage;
import static com.alsatec.galleryvault.media.blend.BlendTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.galleryvault.home.HomeActivity;
import com.alsatec.galleryvault.home.PrivacyAlbumRepository;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyAlbum;
import com.alsatec.galleryvault.media.PrivacyMediaActivity;
import com.alsatec.galleryvault.media.SelectCoverActivity;
import com.alsatec.galleryvault.media.SelectMediaActivity;
import com.alsatec.galleryvault.media.blend.adapter.MediaPagerAdapter;
import com.alsatec.galleryvault.media.mvp.MediaViewImpl;
import com.alsatec.galleryvault.util.ProgressEvent;
import com.fortrust.privatespace.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/**
 * The mixed vault's jobs, each started from the home screen's user album as the app joins it: the
 * home screen's add-album dialog makes a photo_video album "Trip", whose tile opens the vault
 * screen (cover) or the picker (gallery button).
 */
@RunWith(RobolectricTestRunner.class)
public class MixedVaultTest {

    private Application app;
    private Activity home;
    private MediaViewImpl tile;
    private int album;

    @Before
    public void setUp() throws Exception {
        BlendTestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    /** The home screen, with the album "Trip" added through its add-album dialog. */
    private void addAlbumOnHome() throws Exception {
        home = start(HomeActivity.class, new Intent(app, HomeActivity.class));
        home.findViewById(R.id.az).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.b_)).setText("Trip");
        dialog.findViewById(R.id.jm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tile = tile(home.getWindow().getDecorView(), "Trip");
        assertNotNull(tile);
        assertEquals(3, tile.getMediaType());
        album = tile.getViewID();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drops what the home screen started on its own
        }
    }

    private static MediaViewImpl tile(View view, String name) {
        if (view instanceof MediaViewImpl && name.equals(((MediaViewImpl) view).getViewName())) {
            return (MediaViewImpl) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MediaViewImpl found = tile(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a view of the album's tile and starts the screen it opens. */
    private <T extends Activity> T openFromTile(int viewId, Class<T> screen) {
        tile.findViewById(viewId).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The grid's cell at the position, once laid out. */
    private static View cell(RecyclerView grid, int position) throws InterruptedException {
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView grid(Activity activity, int count) throws InterruptedException {
        RecyclerView grid = activity.findViewById(R.id.kb);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == count);
        return grid;
    }

    @Test
    public void addsPhotosAndVideosFromTheGalleryToTheAlbum() throws Exception {
        String photo = galleryPhoto("a.jpg", Color.RED);
        String video = galleryVideo("b.mp4");
        addAlbumOnHome();
        Activity picker = openFromTile(R.id.h_, SelectMediaActivity.class);
        RecyclerView grid = grid(picker, 2);

        for (int i = 0; i < 2; i++) {
            View cell = cell(grid, i);
            View photoView = cell.findViewById(R.id.fo);
            (photoView != null ? photoView : cell).performClick();
        }
        picker.findViewById(R.id.gv).performClick();
        runStartedService();

        waitFor(() -> rows().size() == 2 && galleryCount(photo) == 0 && galleryCount(video) == 0);
        for (String[] row : rows()) {
            assertEquals(String.valueOf(album), row[1]);
            boolean isVideo = row[2].endsWith("b.mp4");
            assertEquals(isVideo ? "101" : "100", row[4]);
            assertTrue(row[3], row[3].matches("\\.GalleryLock/\\.(" + (isVideo ? "video" : "media") + ")/[A-Za-z0-9]{16}"));
            assertTrue(new File(storage(), row[3]).exists());
            assertTrue("thumbnail of " + row[2], Integer.parseInt(row[6]) > 0);
        }
        assertFalse(new File(photo).exists());
        assertFalse(new File(video).exists());
        waitFor(picker::isFinishing);
    }

    @Test
    public void browsesTheAlbumWithItsOwnThumbnailsAndOpensAnItemFullScreen() throws Exception {
        addAlbumOnHome();
        hide(album, galleryPhoto("a.jpg", Color.RED), galleryVideo("b.mp4"));
        hide(album + 1, galleryPhoto("c.jpg", Color.GREEN));
        Activity vault = openFromTile(R.id.hb, PrivacyMediaActivity.class);
        RecyclerView grid = grid(vault, 2);

        // Newest first: the video, then the photo; each cell shows the thumbnail of its own row.
        List<String[]> rows = rows();
        assertEquals("photo_video" + rows.get(1)[0], thumbnail(cell(grid, 0).findViewById(R.id.fm)));
        assertEquals("photo_video" + rows.get(0)[0], thumbnail(cell(grid, 1).findViewById(R.id.fo)));

        cell(grid, 1).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaPageActivity.class.getName(), page.getComponent().getClassName());
        MediaPageActivity viewer = start(MediaPageActivity.class, page);
        ViewPager pager = viewer.findViewById(R.id.nu);
        waitFor(() -> pager.getAdapter().getCount() == 2);
        MediaPagerAdapter pages = (MediaPagerAdapter) pager.getAdapter();
        assertTrue(pages.getMedia(pager.getCurrentItem()).getSourcePath().endsWith("/a.jpg"));
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.mn)).getText().toString());

        // A tap on the photo shows the bars; the play button of the video page plays it.
        waitFor(() -> pages.getPrimaryFragment() != null && pages.getPrimaryFragment().getView() != null);
        pages.getPrimaryFragment().getView().findViewById(R.id.fe).performClick();
        waitFor(() -> viewer.findViewById(R.id.je).isShown());
        pager.setCurrentItem(0, false);
        waitFor(() -> pages.getPrimaryFragment() != null && pages.getPrimaryFragment().getView() != null
                && pages.getPrimaryFragment().getView().findViewById(R.id.nr) != null);
        View videoPage = pages.getPrimaryFragment().getView();
        videoPage.findViewById(R.id.nr).performClick();
        waitFor(() -> videoPage.findViewById(R.id.ns).getVisibility() == View.GONE);
    }

    /** The thumbnail key of the image the cell loaded (Glide keeps its request as the view's tag). */
    private static String thumbnail(ImageView view) throws Exception {
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        Field model = view.getTag().getClass().getDeclaredField("model");
        model.setAccessible(true);
        return (String) model.get(view.getTag());
    }

    @Test
    public void unhidesDeletesAndSharesItems() throws Exception {
        addAlbumOnHome();
        hide(album, galleryPhoto("a.jpg", Color.RED), galleryPhoto("b.jpg", Color.GREEN), galleryVideo("c.mp4"));
        Activity vault = openFromTile(R.id.hb, PrivacyMediaActivity.class);
        RecyclerView grid = grid(vault, 3);

        // Unhide the video from the grid: a long press selects, the right icon unhides. With no
        // folder album, it goes to GalleryLock/Media, and its row leaves image_video.
        cell(grid, 0).performLongClick();
        vault.findViewById(R.id.gx).performClick();
        confirm();
        runStartedService();
        waitFor(() -> rows().size() == 2);
        assertTrue(new File(storage(), "GalleryLock/Media/c.mp4").exists());

        // Delete b.jpg from the full-screen view.
        grid(vault, 2);
        String vaultFile = rows().get(1)[3];
        cell(grid, 0).performClick();
        MediaPageActivity viewer = start(MediaPageActivity.class, shadowOf(app).getNextStartedActivity());
        ViewPager pager = viewer.findViewById(R.id.nu);
        waitFor(() -> pager.getAdapter().getCount() == 2);
        viewer.findViewById(R.id.gu).performClick();
        confirm();
        runStartedService();
        waitFor(() -> rows().size() == 1);
        assertFalse(new File(storage(), vaultFile).exists());
        assertTrue(rows().get(0)[2].endsWith("a.jpg"));

        // Share a.jpg from the grid: the first share shows its tip, then the chooser gets the file.
        grid(vault, 1);
        cell(grid, 0).performLongClick();
        vault.findViewById(R.id.gw).performClick();
        confirm();
        waitFor(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && Intent.ACTION_CHOOSER.equals(next.getAction());
        });
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName() + ".fileProvider", shared.getAuthority());
        assertTrue(shared.getPath(), shared.getPath().endsWith(".jpg"));
    }

    /** Keeps the last event posted. */
    public static class Events {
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
        EventBus.getDefault().register(events);
        Activity vault = openFromTile(R.id.hb, PrivacyMediaActivity.class);

        Toolbar toolbar = vault.findViewById(R.id.ml);
        assertTrue(toolbar.getMenu().findItem(R.id.cz).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.cz, 0);
        confirm();

        assertEquals("delete_album_msg", events.last.action);
        assertEquals(String.valueOf(album), events.last.message);
        assertTrue(vault.isFinishing());
        // The home screen drops the album from its albums.
        for (PrivacyAlbum stored : PrivacyAlbumRepository.getInstance(app).getAlbums().toBlocking().first()) {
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
        toolbar.getMenu().performIdentifierAction(R.id.ch, 0);
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectCoverActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(album, pick.getIntExtra("view_id", -1));
        SelectCoverActivity covers = start(SelectCoverActivity.class, pick);
        RecyclerView list = covers.findViewById(R.id.kb);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.l4).performClick();

        assertEquals(3, app.getSharedPreferences("media_prefs", 0).getInt("photo_data_type_" + album, 0));
        assertTrue(covers.isFinishing());
    }

    @Test
    public void takesAPhotoIntoTheVault() throws Exception {
        MediaShortCutActivity activity = start(MediaShortCutActivity.class, new Intent(app, MediaShortCutActivity.class));

        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(storage(), "DCIM/Camera/" + output.getLastPathSegment());
        BlendTestSupport.writeJpeg(shot, Color.RED);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        runStartedService();

        waitFor(() -> rows().size() == 1 && !shot.exists());
        String[] row = rows().get(0);
        assertEquals("DCIM/Camera/" + shot.getName(), row[2]);
        assertEquals("100", row[4]);
        assertTrue(row[3], row[3].startsWith(".GalleryLock/.media/"));
        assertTrue(new File(storage(), row[3]).exists());
        waitFor(activity::isFinishing);
    }
}
