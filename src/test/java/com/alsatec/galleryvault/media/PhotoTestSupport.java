package com.alsatec.galleryvault.media;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alsatec.galleryvault.AppStart;
import com.alsatec.galleryvault.media.Photo.d.ImageDatabaseHelper;
import com.alsatec.tools.storage.StoragePaths;
import com.fortrust.privatespace.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared by the photo vault tests (not a test): a clean vault and gallery for each test, the
 * device's part (MediaStore, the started service), and waiting for the app's background work.
 */
final class PhotoTestSupport {

    private PhotoTestSupport() {
    }

    /** External storage as the app resolved it when its classes loaded. */
    static File storage() {
        return new File(StoragePaths.externalPath);
    }

    /**
     * Empties the vault and the camera folder, grants storage and camera, installs the MediaStore
     * stand-in and clears the singletons that keep a database, a context or subscribers.
     */
    static void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app read external storage's path once, when its classes loaded (an earlier test's
        // temp folder); the system (FileProvider, the camera path) must see the same folder.
        ShadowEnvironment.setExternalStorageDirectory(storage().toPath());
        storage().mkdirs();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        AppStart.resetSingletons();
        clear("com.alsatec.galleryvault.media.Photo.data.PhotoRepository", "instance");
        clear("com.alsatec.galleryvault.media.Photo.data.MediaQuery", "instance");
        clear("com.alsatec.galleryvault.media.Photo.d.ImageDatabaseHelper", "instance");
        clear("com.alsatec.galleryvault.media.video.database.VideoDbHelper", "instance");
        clear("com.alsatec.galleryvault.home.PrivacyAlbumRepository", "instance");
        clear("com.alsatec.galleryvault.media.Photo.d.AlbumDatabaseHelper", "instance");
        clear("org.greenrobot.eventbus.EventBus", "defaultInstance");
        delete(new File(storage(), ".GalleryLock"));
        delete(new File(storage(), "GalleryLock"));
        delete(new File(storage(), "DCIM"));
        ArrayList<String> volumes = new ArrayList<>();
        volumes.add(storage().getPath());
        set(StoragePaths.class, "volumePaths", volumes);
        Robolectric.buildContentProvider(FakeMediaStore.class).create("media");
    }

    /** A small JPEG in DCIM/Camera, listed in the MediaStore as the gallery lists it. */
    static String galleryPhoto(String name) throws Exception {
        File file = new File(storage(), "DCIM/Camera/" + name);
        writeJpeg(file);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.TITLE, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put("bucket_id", 1);
        values.put("bucket_display_name", "Camera");
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }

    static void writeJpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** The gallery's rows whose file is the given path. */
    static int galleryCount(String path) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[]{path}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Hides the gallery photos as the picker and the camera flows do: the service's encrypt
     * request with file Uris, run to its end.
     */
    static void hide(String... paths) throws Exception {
        ArrayList<String> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add("file://" + path);
        }
        final int before = rows().size();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileProcesseService.class);
        intent.putExtra("process_type", 100);
        intent.putParcelableArrayListExtra("data_list", (ArrayList) uris);
        intent.setAction("action_encrypt");
        run(intent);
        waitFor(() -> rows().size() == before + paths.length);
    }

    /** Runs the service request the app started last (the system's part). */
    static ServiceController<FileProcesseService> runStartedService() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
             intent = shadowOf(app).getNextStartedService()) {
            if (intent.getComponent() != null
                    && FileProcesseService.class.getName().equals(intent.getComponent().getClassName())) {
                return run(intent);
            }
        }
        throw new AssertionError("FileProcesseService was not started");
    }

    private static ServiceController<FileProcesseService> run(Intent intent) {
        ServiceController<FileProcesseService> controller = Robolectric.buildService(FileProcesseService.class, intent);
        controller.create().startCommand(0, 1);
        return controller;
    }

    /** The images rows: album_id, source_path, private_path, bucketname (oldest first). */
    static List<String[]> rows() {
        Cursor c = ImageDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT album_id, source_path, private_path, bucketname FROM images ORDER BY _id", null);
        List<String[]> rows = new ArrayList<>();
        while (c.moveToNext()) {
            rows.add(new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3)});
        }
        c.close();
        return rows;
    }

    /** The grid's item at the position, once the grid has laid it out. */
    static View gridItem(final RecyclerView grid, final int position) throws InterruptedException {
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.fo);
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

    /** Sets the static field to null, closing the database helper it held. */
    static void clear(String className, String field) throws Exception {
        Class<?> c;
        try {
            c = Class.forName(className);
        } catch (ClassNotFoundException e) {
            return; // not in the build
        }
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        Object old = f.get(null);
        if (old instanceof android.database.sqlite.SQLiteOpenHelper) {
            ((android.database.sqlite.SQLiteOpenHelper) old).close();
        }
        f.set(null, null);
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
