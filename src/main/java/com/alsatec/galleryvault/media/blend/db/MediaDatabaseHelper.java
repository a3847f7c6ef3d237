/*
 * Opens media.db at schema version 3 through DatabaseContext, so the file lands in the media
 * directory. A single shared helper is handed out by getInstance. onCreate builds the image_video
 * table. On a version change, onUpgrade runs migrateTable inside a transaction: it renames the
 * table, recreates it with onCreate, copies the rows across, and drops the old copy.
 */
package com.alsatec.galleryvault.media.blend.db;

import common.util.log.Logger;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

public class MediaDatabaseHelper extends SQLiteOpenHelper {
    private static MediaDatabaseHelper instance;

    private MediaDatabaseHelper(Context context) {
        super(new DatabaseContext(context.getApplicationContext()),
                "media.db",
                null, 3);
    }

    /**
     * Only the first caller's context is used, through its application context; later context
     * arguments are ignored.
     */
    public static MediaDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MediaDatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // size and durations are declared text, but the mappers write Long values into them and
        // read them back with getLong.
        String CREATE_TABLE_SQL = "create table image_video("
                + "_id integer primary key autoincrement, "
                + "album_id integer, "
                + "source_path text not null, "
                + "private_path text, "
                + "title text, "
                + "date_added text, "
                + "mimetype text, "
                + "thumbnail_data BLOB, "
                + "width text, "
                + "height text, "
                + "size text, "
                + "display_name text, "
                + "durations text, "
                + "bucket_name text, "
                + "storage_type integer, "
                + "media_type integer"
                + ");";

        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("Upgrading database from version " + oldVersion
                + " to " + newVersion + ", which will destroy all old data");
        try {
            db.beginTransaction();
            if (oldVersion != newVersion) {
                migrateTable(db);
            }
            // If any migration step throws, this line is skipped, so endTransaction rolls back the
            // rename and the copy. The exception is only logged, not rethrown.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.debug(e.getLocalizedMessage());

        } catch (Exception e) {
            Logger.debug(e.getLocalizedMessage());
        } finally {
            db.endTransaction();
        }
    }

    private void migrateTable(SQLiteDatabase db) {
        final String strTableName = "image_video";

        final String strTableTemp = strTableName + "_temp";
        // The rename comes first so that onCreate can recreate image_video with the current schema
        // while the old rows wait in the temp table.
        String sqlRenameTableName = "ALTER TABLE " + strTableName + " RENAME TO " + strTableTemp;
        db.execSQL(sqlRenameTableName);
        this.onCreate(db);

        // One placeholder per listed column; bucket_name is not listed, so it is NULL after a
        // rebuild.
        String strColumns = String.format(Locale.ENGLISH, "%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s",
                "_id",
                "album_id",
                "source_path",
                "private_path",
                "title",
                "date_added",
                "mimetype",
                "thumbnail_data",
                "display_name",
                "width",
                "height",
                "size",
                "durations",
                "storage_type",
                "media_type");


        // Columns are copied by name, so all fifteen listed columns must exist in the old table.
        // If one is missing, the statement throws and the whole upgrade rolls back.
        String sql = "INSERT INTO " + strTableName + " (" + strColumns + ") "
                + " SELECT " + strColumns + " FROM " + strTableTemp;
        db.execSQL(sql);
        // The temp table is dropped only after the copy succeeds.
        db.execSQL("DROP TABLE IF EXISTS " + strTableTemp);

    }
}
