package com.alsatec.galleryvault.media;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.alsatec.galleryvault.home.HomeActivity;
import com.alsatec.galleryvault.media.mvp.MediaViewImpl;
import com.alsatec.galleryvault.media.utils.MediaUtils;
import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.galleryvault.media.video.database.VideoDbHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared by the video vault tests (not a test): the photo tests' clean vault plus the device's
 * video part (the MediaStore's video table, the frame its decoder gives for a thumbnail), the home
 * video tile, and the videos table.
 */
final class VideoTestSupport {

    private VideoTestSupport() {
    }

    static void setUp() throws Exception {
        PhotoTestSupport.setUp();
        PhotoTestSupport.clear("com.alsatec.galleryvault.media.video.repository.VideoRepository", "instance");
        Robolectric.buildContentProvider(VideoMediaStore.class).create("media");
    }

    /**
     * A video file at the path under external storage, listed in the MediaStore as the gallery
     * lists it, with a 4 s duration and a frame for its thumbnail. Returns the row's Uri.
     */
    static Uri galleryVideo(String relativePath) throws Exception {
        File file = new File(PhotoTestSupport.storage(), relativePath);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[1024]);
        out.close();
        String path = file.getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "40");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "30");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        ShadowMediaMetadataRetriever.addFrame(path, 2000000L, frame);

        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, path);
        values.put(MediaStore.Video.Media.SIZE, file.length());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DURATION, 4000);
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    static String path(String relativePath) {
        return new File(PhotoTestSupport.storage(), relativePath).getPath();
    }

    /** The gallery's video rows whose file is the given path. */
    static int galleryCount(String path) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[]{path}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Hides gallery videos as the camera flow does (videos built from their Uris, the service's
     * encrypt request), into an album named after the folder when extra is "video_album".
     */
    static void hide(String extra, String... relativePaths) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<PrivacyVideo> videos = new ArrayList<>();
        for (String relativePath : relativePaths) {
            galleryVideo(relativePath);
            videos.add(MediaUtils.buildVideoFromUri(app, Uri.fromFile(new File(path(relativePath)))));
        }
        final int before = rows().size();
        Intent intent = new Intent(app, FileProcesseService.class);
        intent.putExtra("process_type", 101);
        intent.putExtra("process_extra", extra);
        intent.putParcelableArrayListExtra("data_list", videos);
        intent.setAction("action_encrypt");
        app.startService(intent);
        PhotoTestSupport.runStartedService();
        PhotoTestSupport.waitFor(() -> rows().size() == before + relativePaths.length);
    }

    /** The videos rows: source_path, private_path, bucket_name, thumbnail size (oldest first). */
    static List<String[]> rows() {
        Cursor c = VideoDbHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT source_path, private_path, bucket_name, length(thumbnail_data) FROM videos ORDER BY _id", null);
        List<String[]> rows = new ArrayList<>();
        while (c.moveToNext()) {
            rows.add(new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3)});
        }
        c.close();
        return rows;
    }

    /**
     * Starts the home screen and returns its video tile (media type 2, view id -1); what the home
     * screen started on its own is dropped.
     */
    static MediaViewImpl videoTile() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Activity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        final View root = home.getWindow().getDecorView();
        PhotoTestSupport.waitFor(() -> findTile(root) != null);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drops what the home screen started on its own
        }
        return findTile(root);
    }

    private static MediaViewImpl findTile(View view) {
        if (view instanceof MediaViewImpl && ((MediaViewImpl) view).getMediaType() == 2
                && ((MediaViewImpl) view).getViewID() == -1) {
            return (MediaViewImpl) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MediaViewImpl found = findTile(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view of the activity's fragment (or nested page fragment) of the given class. */
    static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        Fragment found = find(activity.getSupportFragmentManager().getFragments(), type);
        return found == null ? null : found.getView();
    }

    private static Fragment find(List<Fragment> fragments, Class<? extends Fragment> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) {
                return f;
            }
            Fragment child = find(f.getChildFragmentManager().getFragments(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
