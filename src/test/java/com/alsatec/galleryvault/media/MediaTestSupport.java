/*
 * Helpers shared by the vault media tests. setUp must run first in every test: it points the
 * system's external storage at the folder the app already resolved, grants permissions, resets
 * static singletons and their open databases, empties the vault and camera folders, and registers
 * a fresh media provider. The gallery helpers then write real files under that folder and insert
 * their rows through the content resolver, so the app finds them by query. The remaining helpers
 * start the app's screens and service as the system would, find views, fragments and lists in
 * them, and wait for the app's background work before a test reads the result.
 */
package com.alsatec.galleryvault.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alsatec.galleryvault.AppStart;
import com.alsatec.galleryvault.home.HomeActivity;
import com.alsatec.galleryvault.media.mvp.MediaViewImpl;
import com.alsatec.tools.storage.StoragePaths;
import com.fortrust.privatespace.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Shared by the photo, video and mixed vault tests (not a test): a clean vault and gallery for
 * each test, the device's part (the MediaStore stand-in, the frame a video decoder gives, the
 * started service), the screens as the app starts them, and waiting for the app's background work.
 */
public final class MediaTestSupport {

    /**
     * Only static helpers; no instances.
     */
    private MediaTestSupport() {
    }

    /** External storage as the app resolved it when its classes loaded. */
    public static File storage() {
        // Read on every call, so it always follows the app's resolved path.
        return new File(StoragePaths.externalPath);
    }

    /** The file at the path under external storage. */
    public static String path(String relativePath) {
        return new File(storage(), relativePath).getPath();
    }

    /**
     * Empties the vault and the camera folder, grants storage and camera, installs the MediaStore
     * stand-in and clears the singletons that keep a database, a context or subscribers.
     */
    public static void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app read external storage's path once, when its classes loaded (an earlier test's
        // temp folder); the system (FileProvider, the camera path) must see the same folder.
        ShadowEnvironment.setExternalStorageDirectory(storage().toPath());
        // Created first, so later file writes under it find their parent folder.
        storage().mkdirs();
        // Without these grants the app's runtime permission checks fail and the media screens
        // would not read storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Reset first; the reflective clears below then drop the media repositories and database
        // helpers.
        AppStart.resetSingletons();
        // Names are relative to com.alsatec.galleryvault; clear skips any class that cannot be
        // loaded.
        for (String singleton : new String[]{"media.Photo.data.PhotoRepository", "media.Photo.data.MediaQuery",
                "media.Photo.d.ImageDatabaseHelper", "media.Photo.d.AlbumDatabaseHelper",
                "media.video.repository.VideoRepository", "media.video.database.VideoDbHelper",
                "media.blend.repository.PrivacyMediaRepository", "media.blend.db.MediaDatabaseHelper",
                "home.PrivacyAlbumRepository"}) {
            clear("com.alsatec.galleryvault." + singleton, "instance");
        }
        // A new EventBus default instance keeps subscribers registered by an earlier test's
        // screens from receiving this test's events.
        clear("org.greenrobot.eventbus.EventBus", "defaultInstance");
        // Removes both vault folders and the camera folder with all their contents, so no earlier
        // test's files remain.
        delete(new File(storage(), ".GalleryLock"));
        delete(new File(storage(), "GalleryLock"));
        delete(new File(storage(), "DCIM"));
        // The app sees exactly one storage volume, the test folder.
        ArrayList<String> volumes = new ArrayList<>();
        volumes.add(storage().getPath());
        set(StoragePaths.class, "volumePaths", volumes);
        // Registers the provider under the "media" authority, so MediaStore Uris resolve to it;
        // its onCreate closes the previous test's database.
        Robolectric.buildContentProvider(FakeMediaStore.class).create("media");
    }

    /** A small JPEG of the given colour in DCIM/Camera, listed in the gallery. */
    public static String galleryPhoto(String name, int color) throws Exception {
        // The file goes into DCIM/Camera, which setUp emptied.
        File file = new File(storage(), "DCIM/Camera/" + name);
        writeJpeg(file, color);
        ContentValues values = listing(file, "image/jpeg");
        // Bucket 1 named "Camera" places the row in the same bucket for every gallery photo.
        values.put("bucket_id", 1);
        values.put("bucket_display_name", "Camera");
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Returns the file path, not the gallery row's Uri.
        return file.getPath();
    }

    public static void writeJpeg(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        // A 40 by 30 bitmap of one colour, compressed at JPEG quality 90.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /**
     * A video file at the path under external storage, listed in the gallery, with a 4 s duration
     * and a blue frame for its thumbnail. Returns the gallery row's Uri.
     */
    public static Uri galleryVideo(String relativePath) throws Exception {
        File file = new File(storage(), relativePath);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // 1024 zero bytes give the file a size; its size, duration and frame come from the
        // metadata registered for its path below, not from its contents.
        out.write(new byte[1024]);
        out.close();
        String path = file.getPath();
        // The shadow returns these values to any retriever whose source is this path.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "40");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "30");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        // The thumbnail is taken from the middle of the video (in microseconds).
        ShadowMediaMetadataRetriever.addFrame(path, 2000000L, frame);

        ContentValues values = listing(file, "video/mp4");
        // Duration is in milliseconds, matching the 4000 given to the retriever.
        values.put(MediaStore.Video.Media.DURATION, 4000);
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The gallery's columns of the file, as the gallery lists it. */
    private static ContentValues listing(File file, String mime) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        // SIZE is read from the file on disk, so the file must be written before this call.
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        // lastModified is in milliseconds; the column holds seconds.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        return values;
    }

    /** The gallery's rows (images and videos) whose file is the given path. */
    public static int galleryCount(String path) {
        // Adds up matches from both tables, so 0 means no gallery row of either kind has this
        // path.
        int n = 0;
        for (Uri table : new Uri[]{MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI}) {
            // The path must match _data exactly.
            Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                    table, null, "_data = ?", new String[]{path}, null);
            n += c.getCount();
            c.close();
        }
        return n;
    }

    /** The service's encrypt request of the type for the items, as the app's screens send it. */
    public static Intent encryptRequest(int processType, ArrayList<? extends Parcelable> items) {
        // The explicit component is what runStartedService matches to find this request.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileProcesseService.class);
        intent.putExtra("process_type", processType);
        intent.putParcelableArrayListExtra("data_list", items);
        intent.setAction("action_encrypt");
        return intent;
    }

    /** Runs the service request the app started last (the system's part). */
    public static void runStartedService() {
        Application app = RuntimeEnvironment.getApplication();
        // Each getNextStartedService call removes an intent from the queue, so intents for other
        // components before the match are dropped as well.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
             intent = shadowOf(app).getNextStartedService()) {
            if (intent.getComponent() != null
                    && FileProcesseService.class.getName().equals(intent.getComponent().getClassName())) {
                // Only the first matching request is run; any later ones stay queued.
                runService(intent);
                return;
            }
        }
        // Reached only when the queue held no intent for the service.
        throw new AssertionError("FileProcesseService was not started");
    }

    /** Runs a request of the service as the system would. */
    public static void runService(Intent intent) {
        // The service is created and then given the intent once, with flags 0 and start id 1.
        Robolectric.buildService(FileProcesseService.class, intent).create().startCommand(0, 1);
    }

    /** The rows of a query over one of the app's databases, each column as a string. */
    public static List<String[]> select(SQLiteOpenHelper database, String sql) {
        // Each column is read with getString, so numbers come back as text and SQL NULL as null.
        Cursor c = database.getReadableDatabase().rawQuery(sql, null);
        List<String[]> rows = new ArrayList<>();
        while (c.moveToNext()) {
            String[] row = new String[c.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = c.getString(i);
            }
            rows.add(row);
        }
        c.close();
        return rows;
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start, resume and visible; idling the main
        // looper then runs what those steps posted.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Starts the activity the app started last, which must be of the given class. */
    public static <T extends Activity> T startNext(Class<T> screen) {
        // This removes the intent from the queue, so calling again checks the activity started
        // after it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return start(screen, next);
    }

    /** Drops the activities the app started so far (what the home screen started on its own). */
    public static void dropStartedActivities() {
        // Each call removes one intent; the loop ends when the queue is empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drops one
        }
    }

    /**
     * Starts the home screen and returns its tile of the media type (1 photos, 2 videos; view id
     * -1); what the home screen started on its own is dropped.
     */
    public static MediaViewImpl homeTile(int mediaType) throws InterruptedException {
        // Started with a plain intent to HomeActivity.
        Activity home = start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        View root = home.getWindow().getDecorView();
        // A tile is the view of the media type whose view id is -1.
        Predicate<MediaViewImpl> tile = view -> view.getMediaType() == mediaType && view.getViewID() == -1;
        // The tiles appear after background work, so this polls until one matches.
        AppStart.waitFor(() -> findView(root, MediaViewImpl.class, tile) != null);
        // Drops what the home screen started on its own, so a later startNext sees only what the
        // test's actions start.
        dropStartedActivities();
        return findView(root, MediaViewImpl.class, tile);
    }

    /** The first view of the type under the root (the root included) that passes the test. */
    public static <T extends View> T findView(View view, Class<T> type, Predicate<? super T> test) {
        // Depth-first: the view is tested before its children, and children are searched in index
        // order.
        if (type.isInstance(view) && test.test(type.cast(view))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The activity's fragment (or nested fragment) of the given class. */
    public static <T> T fragment(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager().getFragments(), type);
    }

    /**
     * Depth-first over the fragments and each one's child fragment manager, so a fragment nested
     * in a pager page is found too.
     */
    private static <T> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T child = find(f.getChildFragmentManager().getFragments(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** The view of the activity's fragment (or nested page fragment) of the given class. */
    public static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        Fragment found = fragment(activity, type);
        // null when no such fragment exists or it has no view yet.
        return found == null ? null : found.getView();
    }

    /** Confirms the dialog shown last. */
    public static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // Throws if the dialog has no positive button.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog hands the click to its listener through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the id under the root, once its adapter holds the count. */
    public static RecyclerView list(View root, int id, int count) throws InterruptedException {
        RecyclerView list = root.findViewById(id);
        // Waits until the adapter holds exactly the count, so a list still loading or holding
        // stale rows keeps the wait going.
        AppStart.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    /** The screen's grid, once its adapter holds the count. */
    public static RecyclerView grid(Activity activity, int count) throws InterruptedException {
        // R.id.kb is the id the grid has in the media screens.
        return list(activity.getWindow().getDecorView(), R.id.kb, count);
    }

    /** The list's item at the position, once the list has laid it out. */
    public static View item(RecyclerView list, int position) throws InterruptedException {
        // A view holder exists only for a position the list has laid out.
        AppStart.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The intent the app shares through the system's chooser, once it has started the chooser. */
    public static Intent chosenIntent() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.waitFor(() -> {
            // peek leaves the intent queued, so the poll can look again; the get after the wait
            // removes it.
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && Intent.ACTION_CHOOSER.equals(next.getAction());
        });
        // The chooser carries the shared intent in EXTRA_INTENT.
        return shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Sets the static field to null, closing the database helper it held. */
    private static void clear(String className, String field) throws Exception {
        Class<?> c;
        try {
            // A class absent from the build is skipped quietly.
            c = Class.forName(className);
        } catch (ClassNotFoundException e) {
            return; // not in the build
        }
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        Object old = f.get(null);
        // Closing the helper before dropping it releases its connection; the next getInstance then
        // opens a new one.
        if (old instanceof SQLiteOpenHelper) {
            ((SQLiteOpenHelper) old).close();
        }
        f.set(null, null);
    }

    /**
     * Writes a static field, even a private one.
     */
    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion;
        // children go first because a non-empty folder cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
