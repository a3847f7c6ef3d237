package com.alsatec.galleryvault.media.video.database;

import android.content.ContentValues;
import android.content.Context;

import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.tools.storage.StoragePaths;

/**
 * Maps a PrivacyVideo to videos table values for insert and update, storing paths relative to
 * their storage.
 */
public class VideoContentMapper extends b.c.a.e.e.c.a_2<PrivacyVideo> {

    private Context context;

    public VideoContentMapper(Context context) {
        this.context = context;
    }

    @Override
    protected b.c.a.e.f.b_2 b(PrivacyVideo video) {
        return b.c.a.e.f.b_2.c().a("videos").a();
    }

    @Override
    protected b.c.a.e.f.e c(PrivacyVideo video) {
        b.c.a.e.f.e.c_2 updater = b.c.a.e.f.e.d().a("videos");
        // Updates match by _id only; the id column is never put in the values, so SQLite assigns
        // it on insert.
        updater.a("_id = ?");
        updater.a(video.getId());
        return updater.a();
    }

    @Override
    protected ContentValues a(PrivacyVideo video) {
        ContentValues values = new ContentValues();

        // Inverse of the getFullPath calls in VideoCursorMapper; both use the video's storage
        // type.
        String privacy = StoragePaths.getRelativePath(context, video.getPrivacyPath(), video.getStorageType());
        String source = StoragePaths.getRelativePath(context, video.getSourcePath(), video.getStorageType());

        values.put("source_path", source);
        values.put("private_path", privacy);
        values.put("title", video.getTitle());
        values.put("display_name", video.getDisplayName());
        values.put("mimetype", video.getMimeType());
        values.put("size", video.getSize());
        values.put("durations", video.getDurations());
        values.put("thumbnail_data", video.getThumbnailData());
        values.put("storage_type", video.getStorageType());
        values.put("bucket_name", video.getBucketName());

        return values;
    }


}
