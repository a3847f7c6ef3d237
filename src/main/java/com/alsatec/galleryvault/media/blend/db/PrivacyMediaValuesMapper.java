/*
 * Converts a PrivacyMedia into image_video column values for StorIO writes, storing both paths in
 * relative form via StoragePaths.getRelativePath. It also supplies the insert query for a new row
 * and the update query, which matches the row by the item's _id.
 */
package com.alsatec.galleryvault.media.blend.db;

import android.content.ContentValues;
import android.content.Context;

import com.alsatec.galleryvault.media.blend.bean.PrivacyMedia;
import com.alsatec.tools.storage.StoragePaths;
import com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

public class PrivacyMediaValuesMapper extends DefaultPutResolver<PrivacyMedia> {
    private Context context;

    public PrivacyMediaValuesMapper(Context context) {
        this.context = context;
    }

    @Override
    protected ContentValues mapToContentValues(PrivacyMedia model) {
        ContentValues values = new ContentValues();
        // Paths are stored relative to the storage type. PrivacyMediaCursorMapper expands them
        // back with getFullPath when reading.
        String privacyPath = StoragePaths.getRelativePath(context, model.getPrivacyPath(), model.getStorageType());
        String sourcePath = StoragePaths.getRelativePath(context, model.getSourcePath(), model.getStorageType());

        // _id is never put, so an insert lets autoincrement assign it and an update leaves it
        // unchanged.
        values.put("album_id", model.getAlbumId());
        values.put("source_path", sourcePath);
        values.put("private_path", privacyPath);
        values.put("title", model.getTitle());
        values.put("date_added", model.getDateAdded());
        values.put("mimetype", model.getMimeType());
        values.put("width", model.getWidth());
        values.put("height", model.getHeight());
        // The thumbnail goes into the BLOB column as raw bytes; a null array is stored as NULL.
        values.put("thumbnail_data", model.getThumbnailData());
        values.put("storage_type", model.getStorageType());
        values.put("bucket_name", model.getBucketName());
        values.put("display_name", model.getDisplayName());
        // The Long size and durations are written into columns declared as text.
        values.put("size", model.getSize());
        values.put("durations", model.getDurations());
        values.put("media_type", model.getMediaType());


        return values;
    }

    @Override
    protected InsertQuery mapToInsertQuery(PrivacyMedia model) {
        return InsertQuery.builder()
                .table("image_video")
                .build();
    }

    @Override
    protected UpdateQuery mapToUpdateQuery(PrivacyMedia model) {
        UpdateQuery.CompleteBuilder qb = UpdateQuery.builder().table("image_video");
        qb.where("_id = ?");
        // Matching is by the id already on the object, so an item must carry its database id for
        // an update to reach its row.
        qb.whereArgs(model.getId());
        return qb.build();
    }
}
