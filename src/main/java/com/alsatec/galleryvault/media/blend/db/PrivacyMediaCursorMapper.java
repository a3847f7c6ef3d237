/*
 * Turns one image_video row into a PrivacyMedia for StorIO reads. It expands the stored relative
 * paths with StoragePaths.getFullPath, based on the row's storage type. If that expansion gives an
 * empty string, the raw stored path is kept. This reverses the getRelativePath step that
 * PrivacyMediaValuesMapper applies on write.
 */
package com.alsatec.galleryvault.media.blend.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.alsatec.galleryvault.media.blend.bean.PrivacyMedia;
import com.alsatec.tools.storage.StoragePaths;
import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;

public class PrivacyMediaCursorMapper extends DefaultGetResolver<PrivacyMedia> {
    private Context context;

    public PrivacyMediaCursorMapper(Context context) {
        this.context = context;
    }

    @Override
    public PrivacyMedia mapFromCursor(Cursor cursor) {
        PrivacyMedia media = new PrivacyMedia();
        // The storage type is read first because both path expansions below depend on it.
        int storageType = cursor.getInt(cursor.getColumnIndex("storage_type"));

        String privatePath = cursor.getString(cursor.getColumnIndex("private_path"));
        String privatePathReal = StoragePaths.getFullPath(context, privatePath, storageType);

        String sourcePath = cursor.getString(cursor.getColumnIndex("source_path"));
        String sourcePathReal = StoragePaths.getFullPath(context, sourcePath, storageType);

        media.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        media.setAlbumId(cursor.getInt(cursor.getColumnIndex("album_id")));
        // Example: if getFullPath returns "" for a stored path, the stored path itself is kept
        // instead of an empty one.
        media.setSourcePath(TextUtils.isEmpty(sourcePathReal) ? sourcePath : sourcePathReal);
        media.setPrivacyPath(TextUtils.isEmpty(privatePathReal) ? privatePath : privatePathReal);
        media.setDateAdded(cursor.getString(cursor.getColumnIndex("date_added")));
        media.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        media.setMimeType(cursor.getString(cursor.getColumnIndex("mimetype")));
        media.setWidth(cursor.getString(cursor.getColumnIndex("width")));
        media.setHeight(cursor.getString(cursor.getColumnIndex("height")));
        media.setStorageType(storageType);
        media.setBucketName(cursor.getString(cursor.getColumnIndex("bucket_name")));
        media.setDisplayName(cursor.getString(cursor.getColumnIndex("display_name")));
        media.setSize(cursor.getLong(cursor.getColumnIndex("size")));
        media.setDurations(cursor.getLong(cursor.getColumnIndex("durations")));
        media.setMediaType(cursor.getInt(cursor.getColumnIndex("media_type")));

        // thumbnail_data and updateTime are never read, so loaded items have a null thumbnail and
        // an updateTime of 0.
        return media;
    }
}
