/*
 * Builds an older-version images.db by hand in the photo directory with one row, then opens it
 * through the ImageDatabaseHelper singleton so the helper's upgrade runs on that file. It checks
 * that the row keeps its album id, source path and storage type, and that the bucketname column
 * can be queried. The cached instance is cleared by reflection before and after, so the helper is
 * built fresh for this file and no later test reuses it.
 */
package com.alsatec.galleryvault.media.Photo.d;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsatec.tools.storage.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ImageDatabaseHelperTest {

    /** An images.db of an older version keeps its rows, storage type included, on upgrade. */
    @Test
    public void upgradeKeepsTheRowsAndTheirStorageType() throws Exception {
        // Clearing the static instance makes getInstance build a new helper, so the hand-made file
        // is opened and upgraded rather than a database some earlier test left open.
        Field instance = ImageDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        File file = new File(StoragePaths.getPhotoDir(), "images.db");
        file.getParentFile().mkdirs();
        // Deleting first keeps create table from failing on an images table left in an older file.
        file.delete();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table images(_id integer primary key autoincrement, album_id integer,"
                + " source_path text not null, private_path text, title text, date_added text, mimetype text,"
                + " thumbnail_data BLOB, width text, height text, storage_type integer)");
        old.execSQL("insert into images(album_id, source_path, private_path, storage_type)"
                + " values (-2, 'DCIM/a.jpg', '.GalleryLock/.photo/x', 11)");
        // Version 2 marks the file as the older schema, so the helper's open runs its upgrade
        // instead of its create.
        old.setVersion(2);
        old.close();

        Cursor c = ImageDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select album_id, source_path, storage_type, bucketname from images", null);
        c.moveToFirst();
        assertEquals(1, c.getCount());
        assertEquals(-2, c.getInt(0));
        assertEquals("DCIM/a.jpg", c.getString(1));
        assertEquals(11, c.getInt(2));
        c.close();
        // Closing and clearing again leaves the next test a fresh helper.
        ImageDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).close();
        instance.set(null, null);
    }
}
