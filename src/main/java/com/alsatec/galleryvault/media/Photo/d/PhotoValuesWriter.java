/*
 * Maps a PrivacyPhoto to the images table for StorIO puts. Full paths are turned back into
 * relative form using the photo's storage type before they are stored, the inverse of
 * PhotoCursorReader's expansion. Inserts go to the images table, and updates target the row whose
 * _id matches the photo's id.
 */
package com.alsatec.galleryvault.media.Photo.d;

import android.content.ContentValues;
import android.content.Context;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;
import com.alsatec.tools.storage.StoragePaths;

/**
 * Writer for Photo
 */
public class PhotoValuesWriter extends com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver<PrivacyPhoto> {
    private Context context;

    public PhotoValuesWriter(Context context) {
        this.context = context;
    }

    @Override
    protected ContentValues mapToContentValues(PrivacyPhoto object) {
        // Kept in locals, so unlike PhotoSelectionBuilder the passed object keeps its full paths.
        String privatePath = StoragePaths.getRelativePath(context, object.getPrivatePath(), object.getStorageType());
        String sourcePath = StoragePaths.getRelativePath(context, object.getSourcePath(), object.getStorageType());

        // _id is not written, so inserts take SQLite's autoincrement id and updates keep the key;
        // source_path is declared not null, so the stored value must not be null.
        ContentValues contentValues = new ContentValues();

        contentValues.put("album_id", object.getAlbumId());
        contentValues.put("source_path", sourcePath);
        contentValues.put("private_path", privatePath);
        contentValues.put("title", object.getTitle());
        contentValues.put("date_added", object.getDateAdded());
        contentValues.put("mimetype", object.getMimeType());
        contentValues.put("width", object.getWidth());
        contentValues.put("height", object.getHeight());
        // The thumbnail is stored here, but PhotoCursorReader does not read it back.
        contentValues.put("thumbnail_data", object.getThumbnailData());
        contentValues.put("storage_type", object.getStorageType());
        contentValues.put("bucketname", object.getBucketName());
        return contentValues;
    }

    @Override
    protected com.pushtorefresh.storio.sqlite.queries.InsertQuery mapToInsertQuery(PrivacyPhoto object) {
        return com.pushtorefresh.storio.sqlite.queries.InsertQuery.builder().table("images").build();
    }

    @Override
    protected com.pushtorefresh.storio.sqlite.queries.UpdateQuery mapToUpdateQuery(PrivacyPhoto object) {
        com.pushtorefresh.storio.sqlite.queries.UpdateQuery.CompleteBuilder updateBuilder = com.pushtorefresh.storio.sqlite.queries.UpdateQuery.builder().table("images");
        updateBuilder.where("_id = ?");
        updateBuilder.whereArgs(object.getId());
        return updateBuilder.build();
    }
}
