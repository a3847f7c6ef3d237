/*
 * Owns the albums.db SQLite database, opened through DatabaseContext so the file lives under the
 * photo directory and not in the app's default database folder. One shared instance is kept, built
 * on the application context. onCreate defines the albums table. On a version change, onUpgrade
 * rebuilds the table inside a transaction by renaming the old one, creating a new one and copying
 * the four columns across.
 */
package com.alsatec.galleryvault.media.Photo.d;

import common.util.log.Logger;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

/**
 * A simple helper class for albums database operations.
 */
public class AlbumDatabaseHelper extends SQLiteOpenHelper {

    private static final String TABLE_NAME = "albums";
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "albums.db";
    private static AlbumDatabaseHelper instance;

    private AlbumDatabaseHelper(Context context) {
        // The application context keeps the static instance from holding on to an activity.
        super(new DatabaseContext(context.getApplicationContext()), DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static AlbumDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AlbumDatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + TABLE_NAME + "(_id integer primary key autoincrement, " +
                "album_name text, " +
                "album_type text, " +
                "album_default integer);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        try {
            db.beginTransaction();
            if (oldVersion != newVersion) {
                // migrate runs inside this transaction; if it throws, setTransactionSuccessful is
                // skipped and the exception is only logged, so the rename and copy are not
                // committed.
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

    private void migrate(SQLiteDatabase db) {
        // Renaming first frees the table name for onCreate, and copying _id keeps each album's id,
        // so anything stored by album id still matches.
        db.execSQL("ALTER TABLE " + TABLE_NAME + " RENAME TO " + TABLE_NAME + "_temp");
        onCreate(db);
        String columns = String.format(Locale.ENGLISH, "%s,%s,%s,%s",
                "_id",
                "album_name",
                "album_type",
                "album_default");
        // Every listed column must exist in the old table, otherwise this SELECT fails and the
        // catch in onUpgrade handles it.
        db.execSQL("INSERT INTO " + TABLE_NAME + " (" + columns + ") "
                + " SELECT " + columns + " FROM " + TABLE_NAME + "_temp");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + "_temp");
    }
}
