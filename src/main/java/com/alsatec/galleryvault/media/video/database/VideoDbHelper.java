/*
 * Owns the vault SQLite schema for the "videos" table at version 3, stored through VideoDbContext
 * in the video storage directory. On any version change it rebuilds the table inside one
 * transaction. It renames the old table, recreates it and copies ten columns across.
 */
package com.alsatec.galleryvault.media.video.database;

import common.util.log.Logger;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.Locale;

public class VideoDbHelper extends SQLiteOpenHelper {


    private static VideoDbHelper instance;

    private VideoDbHelper(Context context) {
        // The helper opens "video.db" through VideoDbContext, so the file lands at the video
        // storage directory rather than the app's database folder.
        super(new VideoDbContext(context.getApplicationContext()), "video.db", null, 3);
    }

    public static VideoDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new VideoDbHelper(context);
        }
        return instance;
    }


    /**
     * size and durations are text columns; storage_type is an integer that VideoCursorMapper uses
     * to expand the relative paths.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建表
        db.execSQL("create table videos(_id integer primary key autoincrement, source_path text not null, private_path text, title text, display_name text, mimetype text, size text, durations text, thumbnail_data BLOB, bucket_name text, storage_type integer);");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every version change, upward or downward, runs the same rebuild. Any exception is logged
        // and setTransactionSuccessful is skipped, so endTransaction rolls everything back.
        try {
            db.beginTransaction();
            if (oldVersion != newVersion) {
                rebuildTable(db);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.debug(e.getLocalizedMessage());
        } catch (Exception e) {
            Logger.debug(e.getLocalizedMessage());
        } finally {
            db.endTransaction();
        }
    }


    /**
     * 修改表结构
     */
    private void rebuildTable(SQLiteDatabase db) {
        // Order matters: the rename frees the name "videos" for onCreate, and the temp table must
        // exist until the copy finishes.
        String tempTableName = "videos" + "_temp";
        db.execSQL("ALTER TABLE videos RENAME TO " + tempTableName);

        onCreate(db);

        String format = "%s,%s,%s,%s,%s,%s,%s,%s,%s,%s";

        // bucket_name is not among the copied columns, so every copied row gets NULL there.
        String cols = String.format(
                Locale.ENGLISH,
                format,
                BaseColumns._ID,
                "source_path",
                "private_path",
                "title",
                "display_name",
                "mimetype",
                "size",
                "durations",
                "thumbnail_data",
                "storage_type");

        db.execSQL("INSERT INTO videos (" + cols + ")  SELECT " + cols + " FROM " + tempTableName);
        db.execSQL("DROP TABLE IF EXISTS " + tempTableName);
    }
}
