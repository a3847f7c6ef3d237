package com.alsatec.galleryvault.media.Photo.d;

import android.content.ContentValues;
import android.content.Context;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;
import com.alsatec.tools.storage.StoragePaths;

/**
 * Writer for Photo
 */
public class PhotoValuesWriter extends b.c.a.e.e.c.a_2<PrivacyPhoto> {
    /**
     * Needed to turn full paths into relative ones before writing.
     */
    private Context context;

    public PhotoValuesWriter(Context context) {
        this.context = context;
    }

    @Override
    protected ContentValues a(PrivacyPhoto object) {
        // Paths are stored relative to their storage root so that PhotoCursorReader can rebuild
        // them with the same storage type.
        String privatePath = StoragePaths.getRelativePath(context, object.getPrivatePath(), object.getStorageType());
        String sourcePath = StoragePaths.getRelativePath(context, object.getSourcePath(), object.getStorageType());

        ContentValues contentValues = new ContentValues();

        // _id is left out so inserts get an autoincrement id.
        contentValues.put("album_id", object.getAlbumId());
        contentValues.put("source_path", sourcePath);
        contentValues.put("private_path", privatePath);
        contentValues.put("title", object.getTitle());
        contentValues.put("date_added", object.getDateAdded());
        contentValues.put("mimetype", object.getMimeType());
        contentValues.put("width", object.getWidth());
        contentValues.put("height", object.getHeight());
        // A thumbnail blob is written here, but PhotoCursorReader never reads it back.
        contentValues.put("thumbnail_data", object.getThumbnailData());
        contentValues.put("storage_type", object.getStorageType());
        contentValues.put("bucketname", object.getBucketName());
        return contentValues;
    }

    @Override
    protected b.c.a.e.f.b_2 b(PrivacyPhoto object) {
        return b.c.a.e.f.b_2.c().a("images").a();
    }

    @Override
    protected b.c.a.e.f.e c(PrivacyPhoto object) {
        // Updates target the row whose _id matches the photo's id.
        b.c.a.e.f.e.c_2 updateBuilder = b.c.a.e.f.e.d().a("images");
        updateBuilder.a("_id = ?");
        updateBuilder.a(object.getId());
        return updateBuilder.a();
    }
}
