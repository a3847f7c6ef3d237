/*
 * Wraps the device's MediaStore image table in a shared StorIO content resolver and turns each
 * matching row into a MediaImage that holds its file path and bucket name. getInstance builds the
 * wrapper once and keeps the context from that first call. queryPhotos builds a selection,
 * attaches a cursor mapper and returns an Rx observable of the list. release drops the shared
 * instance, so the next getInstance builds a fresh one.
 */
package com.alsatec.galleryvault.media.Photo.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.pushtorefresh.storio.contentresolver.StorIOContentResolver;
import com.pushtorefresh.storio.contentresolver.operations.get.PreparedGetListOfObjects;

import com.alsatec.galleryvault.media.Photo.bean.MediaImage;

import java.util.List;

public class MediaQuery {

    /**
     * The one shared instance; it stays set until release clears it, and getInstance ignores any
     * later context.
     */
    private static MediaQuery instance;
    private Context context;
    private StorIOContentResolver storIO;

    private MediaQuery(Context context) {
        this.context = context;
        initStorIO();
    }

    /**
     * Synchronized so that two first calls racing each other still create only one instance.
     */
    public static synchronized MediaQuery getInstance(Context context) {
        if (instance == null) {
            instance = new MediaQuery(context);
        }
        return instance;
    }


    /**
     * Builds the StorIO resolver on this context's ContentResolver; queryPhotos uses it directly,
     * so it must exist before any query.
     */
    private void initStorIO() {
        storIO = com.pushtorefresh.storio.contentresolver.impl.DefaultStorIOContentResolver.builder().contentResolver(context.getContentResolver()).build();
    }

    public rx.Observable<List<MediaImage>> queryPhotos(String privacyPhotoLocation) {
        // Skip files already inside the vault folder and near-empty files
        String where;
        // The location is matched as a substring of the file path with single quotes doubled, so a
        // value such as Kid's becomes '%Kid''s%'; any % or _ in it still act as LIKE wildcards.
        if (!TextUtils.isEmpty(privacyPhotoLocation)) {
            where = "_data NOT LIKE '%.GalleryLock%' AND _size >128" +
                    "  AND _data LIKE '%" + privacyPhotoLocation.replace("'", "''") + "%'";
        } else {
            where = "_data NOT LIKE '%.GalleryLock%' AND _size >128 ";
        }
        PreparedGetListOfObjects.Builder builder = storIO.get().listOfObjects(MediaImage.class);
        com.pushtorefresh.storio.contentresolver.queries.Query.CompleteBuilder query = com.pushtorefresh.storio.contentresolver.queries.Query.builder().uri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        query.columns("_data", "bucket_display_name");
        query.where(where);
        // Ordering by bucket_id places rows of the same bucket next to each other, with the
        // highest bucket id first.
        query.sortOrder("bucket_id DESC");
        PreparedGetListOfObjects.CompleteBuilder getter = builder.withQuery(query.build());
        getter.withGetResolver(new com.pushtorefresh.storio.contentresolver.operations.get.DefaultGetResolver<MediaImage>() {
            @Override
            public MediaImage mapFromCursor(Cursor cursor) {
                // Column indexes are looked up on each row from the two projected columns, so the
                // order of the columns in the projection does not matter.
                int path = cursor.getColumnIndex("_data");
                int album = cursor.getColumnIndex("bucket_display_name");

                MediaImage image = new MediaImage();

                String pathStr = cursor.getString(path);
                String albumName = cursor.getString(album);
                image.setPath(pathStr);
                image.setAlbumName(albumName);
                return image;
            }
        });
        // The StorIO observable can emit again when the image content changes, so a caller that
        // wants only one result applies take(1) itself.
        return getter.prepare().asRxObservable();
    }

    /**
     * Clears the fields of the shared instance as well as the static reference; any holder of the
     * old object then finds storIO null.
     */
    public void release() {
        if (instance != null) {
            instance.context = null;
            instance.storIO = null;
            instance = null;
        }
    }
}
