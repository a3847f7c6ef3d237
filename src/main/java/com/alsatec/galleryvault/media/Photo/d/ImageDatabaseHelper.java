/*
 * Owns images.db, stored through DatabaseContext under the photo directory. Its one images table
 * holds each photo's album id, source and private paths, metadata, a thumbnail blob and a storage
 * type. One shared instance is built on the application context. On a version change, onUpgrade
 * rebuilds the table in a transaction: it renames the old table, recreates it with onCreate,
 * copies the columns by name and drops the old copy.
 */
package com.alsatec.galleryvault.media.Photo.d;

import common.util.log.Logger;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

/**
 * A simple helper class for images database operations.
 */
public class ImageDatabaseHelper extends SQLiteOpenHelper {

    private static final String TABLE_NAME = "images";
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "images.db";
    private static ImageDatabaseHelper instance;

    private ImageDatabaseHelper(Context context) {

        // The application context keeps the static instance from holding on to an activity.
        super(new DatabaseContext(context.getApplicationContext()), DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static ImageDatabaseHelper getInstance(Context context) {

        if (instance == null) {
            instance = new ImageDatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // source_path is the only not-null column, so every insert must supply it; width, height
        // and date_added are stored as text, not numbers.
        db.execSQL("create table " + TABLE_NAME + "(_id integer primary key autoincrement, " +
                "album_id integer, " +
                "source_path text not null, " +
                "private_path text, " +
                "title text, " +
                "date_added text, " +
                "mimetype text, " +
                "thumbnail_data BLOB, " +
                "width text, " +
                "height text, " +
                "bucketname text, " +
                "storage_type integer"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Logger.debug("Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        try {
            db.beginTransaction();
            // Any failure inside migrate is only logged, and without setTransactionSuccessful the
            // rename and copy are not committed.
            if (oldVersion != newVersion) {
                this.migrate(db);
            }
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            Logger.debug(ex.getLocalizedMessage());
        } catch (Exception ex) {
            Logger.debug(ex.getLocalizedMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rows keep their _id, and migrated rows read back a null bucketname; a column missing from
     * the old table makes the SELECT fail.
     */
    private void migrate(SQLiteDatabase db) {
        //rename to old table
        db.execSQL("ALTER TABLE " + TABLE_NAME + " RENAME TO " + TABLE_NAME + "_temp");
        //create the new table
        onCreate(db);
        // bucketname is not copied.
        String columns = String.format(Locale.ENGLISH, "%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s",
                "_id",
                "album_id",
                "source_path",
                "private_path",
                "title",
                "date_added",
                "mimetype",
                "thumbnail_data",
                "width",
                "height",
                "storage_type");
        //insert data from old table
        db.execSQL("INSERT INTO " + TABLE_NAME + " (" + columns + ") "
                + " SELECT " + columns + " FROM " + TABLE_NAME + "_temp");
        //delete the old table
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + "_temp");
    }
}
