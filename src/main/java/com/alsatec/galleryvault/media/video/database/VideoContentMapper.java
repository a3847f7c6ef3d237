/*
 * Tells StorIO how to write a PrivacyVideo into the vault table "videos". Inserts target the table
 * alone, while updates match the row whose _id equals the video's id. Column values come from
 * mapToContentValues, where both paths are turned into paths relative to the storage root selected
 * by the video's storage type. VideoCursorMapper reverses that step when reading.
 */
package com.alsatec.galleryvault.media.video.database;

import android.content.ContentValues;
import android.content.Context;

import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.tools.storage.StoragePaths;
import com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

public class VideoContentMapper extends DefaultPutResolver<PrivacyVideo> {

    private Context context;

    public VideoContentMapper(Context context) {
        this.context = context;
    }

    @Override
    protected InsertQuery mapToInsertQuery(PrivacyVideo video) {
        // No _id is placed in the values, so a new row receives its id from the table's
        // autoincrement key.
        return InsertQuery.builder().table("videos").build();
    }

    @Override
    protected UpdateQuery mapToUpdateQuery(PrivacyVideo video) {
        UpdateQuery.CompleteBuilder updater = UpdateQuery.builder().table("videos");
        updater.where("_id = ?");
        // The video's id selects the row; a media store video keeps its offset id, so it will not
        // hit an existing vault row.
        updater.whereArgs(video.getId());
        return updater.build();
    }

    @Override
    protected ContentValues mapToContentValues(PrivacyVideo video) {
        ContentValues values = new ContentValues();

        // Paths are stored relative to the storage indicated by storageType. The same type is
        // written to storage_type so the read side can rebuild full paths.
        String privacy = StoragePaths.getRelativePath(context, video.getPrivacyPath(), video.getStorageType());
        String source = StoragePaths.getRelativePath(context, video.getSourcePath(), video.getStorageType());

        values.put("source_path", source);
        values.put("private_path", privacy);
        values.put("title", video.getTitle());
        values.put("display_name", video.getDisplayName());
        values.put("mimetype", video.getMimeType());
        // type and dateAdded are not written, so they are lost on a round trip through the table.
        values.put("size", video.getSize());
        values.put("durations", video.getDurations());
        values.put("thumbnail_data", video.getThumbnailData());
        values.put("storage_type", video.getStorageType());
        values.put("bucket_name", video.getBucketName());

        return values;
    }


}
