package com.alsatec.galleryvault.media.utils;

import android.content.Context;
import android.database.Cursor;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.alsatec.galleryvault.media.Photo.database.ImageDatabaseHelper;
import com.alsatec.galleryvault.media.blend.db.MediaDatabaseHelper;
import com.alsatec.galleryvault.media.video.database.VideoDbHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Glide fetcher that reads a stored thumbnail blob from the vault database. dataType 100 selects
 * images, 102 the mixed table, and any other value videos.
 */
public class PrivacyThumbnailFetcher implements DataFetcher<InputStream> {

    private final String dataId;
    private int dataType;
    private b.c.a.e.c_2 database;

    public PrivacyThumbnailFetcher(Context context, String dataId, int dataType) {
        this.dataType = dataType;
        this.dataId = dataId;
        if (dataType == 100) {
            this.database = b.c.a.e.d.b_2.f().a(ImageDatabaseHelper.getInstance(context)).a();
        } else if (dataType == 102) {
            this.database = b.c.a.e.d.b_2.f().a(MediaDatabaseHelper.getInstance(context)).a();
        } else {
            this.database = b.c.a.e.d.b_2.f().a(VideoDbHelper.getInstance(context)).a();
        }

        b.d.a.a_2.a("PrivacyByteFetcher, id:" + dataId + ", " + dataType);
    }

    @Override
    public void cancel() {
        // not supported
    }

    @Override
    public void cleanup() {
        // Drops the database reference, so loadData must not run after cleanup.
        this.database = null;
    }

    @Override
    public String getId() {
        return String.valueOf(dataId);
    }

    /**
     * Returns null when no row matches or the blob is null.
     */
    @Override
    public InputStream loadData(Priority priority) {
        b.d.a.a_2.c("loadData, id:" + dataId + ", type:" + dataType);
        if (dataType == 100) {
            return loadPhotoThumbnail();
        } else if (dataType == 102) {
            return loadMediaThumbnail();
        } else {
            return loadVideoThumbnail();
        }
    }

    private InputStream loadVideoThumbnail() {
        // The id carries a "video" prefix that is removed before parsing, so "video42" becomes 42.
        // A non-numeric remainder throws NumberFormatException.
        int videoId = Integer.valueOf(dataId.replace("video", ""));
        b.c.a.e.e.b.d_2.a_2 selectionTask = database.b().a();
        b.c.a.e.f.c_2.c_3 selectionBuilder = b.c.a.e.f.c_2.j().a("videos")
                .a(new String[]{"thumbnail_data"})
                .b("_id = ?")
                .a(Integer.valueOf(videoId));
        Cursor cursor = selectionTask.a(selectionBuilder.a()).a().a();

        byte[] thumbnailBytes = null;
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("thumbnail_data");
            thumbnailBytes = cursor.getBlob(columnIndex);
        }
        cursor.close();
        return thumbnailBytes != null ? new ByteArrayInputStream(thumbnailBytes) : null;
    }

    private InputStream loadPhotoThumbnail() {
        int imageId = Integer.valueOf(dataId.replace("photo", ""));

        b.c.a.e.e.b.d_2.a_2 selectionTask = database.b().a();
        b.c.a.e.f.c_2.c_3 selectionBuilder = b.c.a.e.f.c_2.j().a("images")
                .a(new String[]{"thumbnail_data"})
                .b("_id = ?")
                .a(Integer.valueOf(imageId));
        Cursor cursor = selectionTask.a(selectionBuilder.a()).a().a();

        byte[] thumbnailBytes = null;
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("thumbnail_data");
            thumbnailBytes = cursor.getBlob(columnIndex);
        }
        cursor.close();
        return thumbnailBytes != null ? new ByteArrayInputStream(thumbnailBytes) : null;
    }

    private InputStream loadMediaThumbnail() {
        // The mixed table's ids carry the "photo_video" prefix.
        int imageId = Integer.valueOf(dataId.replace("photo_video", ""));

        b.c.a.e.e.b.d_2.a_2 selectionTask = database.b().a();
        b.c.a.e.f.c_2.c_3 selectionBuilder = b.c.a.e.f.c_2.j().a("image_video")
                .a(new String[]{"thumbnail_data"})
                .b("_id = ?")
                .a(Integer.valueOf(imageId));
        Cursor cursor = selectionTask.a(selectionBuilder.a()).a().a();

        byte[] thumbnailBytes = null;
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("thumbnail_data");
            thumbnailBytes = cursor.getBlob(columnIndex);
        }
        cursor.close();
        return thumbnailBytes != null ? new ByteArrayInputStream(thumbnailBytes) : null;
    }
}
