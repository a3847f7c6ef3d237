/*
 * Turns one row of the vault "videos" table into a PrivacyVideo for StorIO queries. Stored
 * relative paths are expanded back to full paths with the row's storage type, mirroring
 * VideoContentMapper.
 */
package com.alsatec.galleryvault.media.video.database;

import android.content.Context;
import android.database.Cursor;

import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.tools.storage.StoragePaths;
import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;

public class VideoCursorMapper extends DefaultGetResolver<PrivacyVideo> {

    private Context context;

    public VideoCursorMapper(Context context) {
        this.context = context;
    }

    @Override
    public PrivacyVideo mapFromCursor(Cursor cursor) {
        PrivacyVideo video = new PrivacyVideo();

        // Read before the paths, because both getFullPath calls need it to pick the storage root.
        int storageType = cursor.getInt(cursor.getColumnIndex("storage_type"));

        String privacyPath = cursor.getString(cursor.getColumnIndex("private_path"));
        String privacy = StoragePaths.getFullPath(context, privacyPath, storageType);

        String sourcePath = cursor.getString(cursor.getColumnIndex("source_path"));
        String source = StoragePaths.getFullPath(context, sourcePath, storageType);

        int idIndex = cursor.getColumnIndex("_id");
        video.setId(cursor.getInt(idIndex));
        video.setSourcePath(source);
        video.setPrivacyPath(privacy);
        video.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        video.setDisplayName(cursor.getString(cursor.getColumnIndex("display_name")));
        video.setMimeType(cursor.getString(cursor.getColumnIndex("mimetype")));
        // size and durations are declared as text columns, so SQLite converts their stored text to
        // a long here.
        video.setSize(cursor.getLong(cursor.getColumnIndex("size")));
        video.setDurations(cursor.getLong(cursor.getColumnIndex("durations")));
        video.setStorageType(storageType);
        // thumbnail_data is never read, so videos loaded from the vault carry a null thumbnail.
        video.setBucketName(cursor.getString(cursor.getColumnIndex("bucket_name")));
        return video;
    }

}
