/*
 * Turns one images row into a PrivacyPhoto for StorIO get queries. Paths are stored in relative
 * form, so private_path and source_path are each expanded with StoragePaths.getFullPath using the
 * row's storage_type. PhotoValuesWriter does the reverse when saving. thumbnail_data is not read.
 */
package com.alsatec.galleryvault.media.Photo.d;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;
import com.alsatec.tools.storage.StoragePaths;

/**
 * Read and wrapper the image columns.
 */
public class PhotoCursorReader extends com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver<PrivacyPhoto> {
    private Context context;

    public PhotoCursorReader(Context context) {
        this.context = context;
    }

    @Override
    public PrivacyPhoto mapFromCursor(Cursor cursor) {

        PrivacyPhoto photo = new PrivacyPhoto();

        // Read first because both path expansions below depend on it.
        int storageType = cursor.getInt(cursor.getColumnIndex("storage_type"));

        String privatePath = cursor.getString(cursor.getColumnIndex("private_path"));
        String fullPrivatePath = StoragePaths.getFullPath(context, privatePath, storageType);

        String sourcePath = cursor.getString(cursor.getColumnIndex("source_path"));
        String fullSourcePath = StoragePaths.getFullPath(context, sourcePath, storageType);

        photo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        photo.setAlbumId(cursor.getInt(cursor.getColumnIndex("album_id")));
        // When expansion gives null or an empty string, the stored value is used as it is, so the
        // photo still carries a path.
        photo.setSourcePath(TextUtils.isEmpty(fullSourcePath) ? sourcePath : fullSourcePath);
        photo.setPrivatePath(TextUtils.isEmpty(fullPrivatePath) ? privatePath : fullPrivatePath);
        photo.setDateAdded(cursor.getString(cursor.getColumnIndex("date_added")));
        photo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        photo.setMimeType(cursor.getString(cursor.getColumnIndex("mimetype")));
        photo.setWidth(cursor.getString(cursor.getColumnIndex("width")));
        photo.setHeight(cursor.getString(cursor.getColumnIndex("height")));
        photo.setStorageType(storageType);
        // Rows rebuilt by the images migration hold null here.
        photo.setBucketName(cursor.getString(cursor.getColumnIndex("bucketname")));
        return photo;
    }
}
