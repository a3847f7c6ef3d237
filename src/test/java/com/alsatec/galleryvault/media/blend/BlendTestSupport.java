package com.alsatec.galleryvault.media.blend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.alsatec.galleryvault.AppStart;
import com.alsatec.galleryvault.media.FileProcesseService;
import com.alsatec.galleryvault.media.blend.bean.PrivacyMedia;
import com.alsatec.galleryvault.media.blend.db.MediaDatabaseHelper;
import com.alsatec.galleryvault.media.utils.MediaUtils;
import com.alsatec.tools.storage.StoragePaths;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared by the mixed vault tests (not a test): a clean vault and gallery for each test, the
 * device's part (a MediaStore with images and videos, video frames, the started service), and
 * waiting for the app's background work.
 */
final class BlendTestSupport {

    private BlendTestSupport() {
    }

    /** The device's MediaStore as the tests play it: the images and video tables of "media". */
    public static class MediaStoreStandIn extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            for (String table : new String[]{"images", "video"}) {
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                        + " _size INTEGER, title TEXT, _display_name TEXT, mime_type TEXT, duration INTEGER,"
                        + " date_modified INTEGER)");
            }
            return true;
        }

        private static String table(Uri uri) {
            return uri.getPath().contains("/video/") ? "video" : "images";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query(table(uri), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    static File storage() {
        return new File(StoragePaths.externalPath);
    }

    static void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageDirectory(storage().toPath());
        storage().mkdirs();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        AppStart.resetSingletons();
        clear("com.alsatec.galleryvault.media.blend.repository.PrivacyMediaRepository", "instance");
        clear("com.alsatec.galleryvault.media.blend.db.MediaDatabaseHelper", "instance");
        clear("com.alsatec.galleryvault.media.Photo.data.PhotoRepository", "instance");
        clear("com.alsatec.galleryvault.media.Photo.d.ImageDatabaseHelper", "instance");
        clear("com.alsatec.galleryvault.home.PrivacyAlbumRepository", "instance");
        clear("com.alsatec.galleryvault.media.Photo.d.AlbumDatabaseHelper", "instance");
        clear("org.greenrobot.eventbus.EventBus", "defaultInstance");
        delete(new File(storage(), ".GalleryLock"));
        delete(new File(storage(), "GalleryLock"));
        delete(new File(storage(), "DCIM"));
        ArrayList<String> volumes = new ArrayList<>();
        volumes.add(storage().getPath());
        set(StoragePaths.class, "volumePaths", volumes);
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media");
    }

    /** A small JPEG of the given colour in DCIM/Camera, listed in the gallery. */
    static String galleryPhoto(String name, int color) throws Exception {
        File file = new File(storage(), "DCIM/Camera/" + name);
        writeJpeg(file, color);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, "image/jpeg");
        return file.getPath();
    }

    /** A video file in DCIM/Camera, listed in the gallery, whose frame the decoder gives as blue. */
    static String galleryVideo(String name) throws Exception {
        File file = new File(storage(), "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[1024]);
        out.close();
        Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "24");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        // The thumbnail is taken from the middle of the video (in microseconds).
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), 2500000L, frame);
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, "video/mp4");
        return file.getPath();
    }

    private static void insert(Uri table, File file, String mime) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    static void writeJpeg(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** The gallery's rows (images and videos) whose file is the given path. */
    static int galleryCount(String path) {
        int n = 0;
        for (Uri table : new Uri[]{MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI}) {
            Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                    table, null, "_data = ?", new String[]{path}, null);
            n += c.getCount();
            c.close();
        }
        return n;
    }

    /**
     * Hides gallery files into a tile as the picker does: the service's encrypt request, type 103,
     * with from_view, run to its end.
     */
    static void hide(int viewId, String... paths) throws Exception {
        ArrayList<PrivacyMedia> items = new ArrayList<>();
        for (String path : paths) {
            boolean video = path.endsWith(".mp4");
            int storageType = StoragePaths.getStorageType(path);
            PrivacyMedia media = new PrivacyMedia();
            media.setSourcePath(path);
            media.setDisplayName(new File(path).getName());
            media.setMediaType(video ? 101 : 100);
            media.setStorageType(storageType);
            media.setPrivacyPath(StoragePaths.getFullPath(RuntimeEnvironment.getApplication(),
                    MediaUtils.buildLockPath(video ? 101 : 102), storageType));
            items.add(media);
        }
        final int before = rows().size();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileProcesseService.class);
        intent.putExtra("process_type", 103);
        intent.putExtra("from_view", viewId);
        intent.putParcelableArrayListExtra("data_list", items);
        intent.setAction("action_encrypt");
        run(intent);
        waitFor(() -> rows().size() == before + paths.length);
    }

    /** Runs the service request the app started last (the system's part). */
    static void runStartedService() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
             intent = shadowOf(app).getNextStartedService()) {
            if (intent.getComponent() != null
                    && FileProcesseService.class.getName().equals(intent.getComponent().getClassName())) {
                run(intent);
                return;
            }
        }
        throw new AssertionError("FileProcesseService was not started");
    }

    private static void run(Intent intent) {
        Robolectric.buildService(FileProcesseService.class, intent).create().startCommand(0, 1);
    }

    /**
     * The image_video rows, oldest first: _id, album_id, source_path, private_path, media_type,
     * bucket_name, and the thumbnail's size in bytes.
     */
    static List<String[]> rows() {
        Cursor c = MediaDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT _id, album_id, source_path, private_path, media_type, bucket_name,"
                        + " length(thumbnail_data) FROM image_video ORDER BY _id", null);
        List<String[]> rows = new ArrayList<>();
        while (c.moveToNext()) {
            String[] row = new String[7];
            for (int i = 0; i < row.length; i++) {
                row[i] = c.getString(i);
            }
            rows.add(row);
        }
        c.close();
        return rows;
    }

    /** Runs main-thread work until the condition holds; fails after 5 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static void clear(String className, String field) throws Exception {
        try {
            set(Class.forName(className), field, null);
        } catch (ClassNotFoundException e) {
            // not in the build
        }
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
