/*
 * Glide DataFetcher that serves thumbnails stored as blobs in the app's SQLite tables. The
 * constructor picks the database from dataType: 100 uses ImageDatabaseHelper, 102 uses
 * MediaDatabaseHelper, and anything else uses VideoDbHelper. loadData dispatches on the same code
 * to query "images", "image_video" or "videos". Each query strips a text prefix from dataId to get
 * the row _id, then wraps the thumbnail_data blob in a ByteArrayInputStream, or returns null when
 * the row or blob is missing. cleanup nulls the database, so the fetcher cannot load again
 * afterwards.
 */
package com.alsatec.galleryvault.media.utils;

import common.util.log.Logger;

import android.content.Context;
import android.database.Cursor;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.alsatec.galleryvault.media.Photo.d.ImageDatabaseHelper;
import com.alsatec.galleryvault.media.blend.db.MediaDatabaseHelper;
import com.alsatec.galleryvault.media.video.database.VideoDbHelper;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite;
import com.pushtorefresh.storio.sqlite.operations.get.PreparedGetCursor;
import com.pushtorefresh.storio.sqlite.queries.Query;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class PrivacyThumbnailFetcher implements DataFetcher<InputStream> {

    /**
     * A prefix plus a numeric row id, such as "photo12", "video7" or "photo_video3".
     */
    private final String dataId;
    private int dataType;
    private StorIOSQLite database;

    public PrivacyThumbnailFetcher(Context context, String dataId, int dataType) {
        this.dataType = dataType;
        this.dataId = dataId;
        if (dataType == 100) {
            this.database = DefaultStorIOSQLite.builder().sqliteOpenHelper(ImageDatabaseHelper.getInstance(context)).build();
        } else if (dataType == 102) {
            this.database = DefaultStorIOSQLite.builder().sqliteOpenHelper(MediaDatabaseHelper.getInstance(context)).build();
        } else {
            this.database = DefaultStorIOSQLite.builder().sqliteOpenHelper(VideoDbHelper.getInstance(context)).build();
        }

        Logger.debug("PrivacyByteFetcher, id:" + dataId + ", " + dataType);
    }

    @Override
    public void cancel() {
        // not supported
    }

    /**
     * After this the database is null, so any further loadData call would throw
     * NullPointerException.
     */
    @Override
    public void cleanup() {
        this.database = null;
    }

    /**
     * Glide builds its cache key from this value, so fetchers with the same dataId share cached
     * results.
     */
    @Override
    public String getId() {
        return String.valueOf(dataId);
    }

    /**
     * Queries synchronously on whichever thread Glide calls this from; a null return means no
     * thumbnail is stored.
     */
    @Override
    public InputStream loadData(Priority priority) {
        Logger.info("loadData, id:" + dataId + ", type:" + dataType);
        if (dataType == 100) {
            return loadPhotoThumbnail();
        } else if (dataType == 102) {
            return loadMediaThumbnail();
        } else {
            return loadVideoThumbnail();
        }
    }

    private InputStream loadVideoThumbnail() {
        // replace removes every "video" in the id, so "video17" becomes 17. Any remaining text
        // that is not an integer throws NumberFormatException.
        int videoId = Integer.valueOf(dataId.replace("video", ""));
        PreparedGetCursor.Builder selectionTask = database.get().cursor();
        Query.CompleteBuilder selectionBuilder = Query.builder().table("videos")
                .columns(new String[]{"thumbnail_data"})
                .where("_id = ?")
                .whereArgs(Integer.valueOf(videoId));
        Cursor cursor = selectionTask.withQuery(selectionBuilder.build()).prepare().executeAsBlocking();

        byte[] thumbnailBytes = null;
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("thumbnail_data");
            thumbnailBytes = cursor.getBlob(columnIndex);
        }
        cursor.close();
        // A missing row and a row with a null blob both give null.
        return thumbnailBytes != null ? new ByteArrayInputStream(thumbnailBytes) : null;
    }

    private InputStream loadPhotoThumbnail() {
        int imageId = Integer.valueOf(dataId.replace("photo", ""));

        PreparedGetCursor.Builder selectionTask = database.get().cursor();
        Query.CompleteBuilder selectionBuilder = Query.builder().table("images")
                .columns(new String[]{"thumbnail_data"})
                .where("_id = ?")
                .whereArgs(Integer.valueOf(imageId));
        Cursor cursor = selectionTask.withQuery(selectionBuilder.build()).prepare().executeAsBlocking();

        byte[] thumbnailBytes = null;
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("thumbnail_data");
            thumbnailBytes = cursor.getBlob(columnIndex);
        }
        cursor.close();
        return thumbnailBytes != null ? new ByteArrayInputStream(thumbnailBytes) : null;
    }

    private InputStream loadMediaThumbnail() {
        // For type 102 the id carries the "photo_video" prefix, so "photo_video42" gives 42. A
        // plain "photo42" would leave text behind and fail to parse.
        int imageId = Integer.valueOf(dataId.replace("photo_video", ""));

        PreparedGetCursor.Builder selectionTask = database.get().cursor();
        Query.CompleteBuilder selectionBuilder = Query.builder().table("image_video")
                .columns(new String[]{"thumbnail_data"})
                .where("_id = ?")
                .whereArgs(Integer.valueOf(imageId));
        Cursor cursor = selectionTask.withQuery(selectionBuilder.build()).prepare().executeAsBlocking();

        byte[] thumbnailBytes = null;
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("thumbnail_data");
            thumbnailBytes = cursor.getBlob(columnIndex);
        }
        cursor.close();
        return thumbnailBytes != null ? new ByteArrayInputStream(thumbnailBytes) : null;
    }
}
