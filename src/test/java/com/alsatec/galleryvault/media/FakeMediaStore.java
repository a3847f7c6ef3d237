/*
 * Answers content Uris under the "media" authority from SQLite tables held in memory. The last
 * path segments choose the table, and a numeric last segment narrows the request to one row. Each
 * onCreate makes a new database and closes the one made before it, so every test starts with empty
 * images and video tables.
 */
package com.alsatec.galleryvault.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * The device's MediaStore as the media tests play it (Robolectric has none): the "media"
 * authority's images and video tables (content://media/external/images/media and
 * .../video/media, and one row by its id) in an in-memory database, for query, insert, update and
 * delete. Thumbnail tables are empty.
 */
public class FakeMediaStore extends ContentProvider {

    /** The previous test's database, closed when the next one is made. */
    private static SQLiteDatabase last;
    /**
     * This instance's database; every operation goes through it.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // Closes the previous provider's database, so repeated setups do not leave connections
        // open.
        if (last != null) {
            last.close();
        }
        // A null path makes an in-memory database, which is gone once it is closed.
        db = last = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "video"}) {
            // Images and video get the same columns, so one schema serves both inserts; duration
            // is only filled for videos.
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                    + " _size INTEGER, _display_name TEXT, title TEXT, mime_type TEXT, date_modified INTEGER,"
                    + " bucket_id INTEGER, bucket_display_name TEXT, duration INTEGER)");
        }
        return true;
    }

    /**
     * Any Uri with a "thumbnails" segment maps to null, any Uri with a "video" segment maps to
     * video, and every other Uri maps to images.
     */
    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.contains("thumbnails")) {
            return null;
        }
        return path.contains("video") ? "video" : "images";
    }

    /** The selection, narrowed to the row a ".../media/<id>" Uri names. */
    private static String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last == null || !TextUtils.isDigitsOnly(last)) {
            return selection;
        }
        // For example, selection "_data = ?" with id 7 becomes "(_data = ?) AND _id = 7"; the
        // parentheses keep an OR in the caller's selection from escaping the id test.
        String byId = "_id = " + last;
        return TextUtils.isEmpty(selection) ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (table == null) {
            // A query that always returns no rows, so thumbnail lookups get an empty cursor
            // instead of null.
            return db.rawQuery("SELECT 1 WHERE 0", null);
        }
        return db.query(table, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The returned Uri is the request Uri with the new row id appended, e.g.
        // .../images/media/3. SQLiteDatabase.insert returns -1 on failure, so the Uri then ends in
        // -1.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A row Uri deletes only that row, even when the selection is null.
        return db.delete(table(uri), where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any Uri.
        return null;
    }
}
