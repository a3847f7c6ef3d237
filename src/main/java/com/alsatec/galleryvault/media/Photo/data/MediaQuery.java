package com.alsatec.galleryvault.media.Photo.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import b.c.a.b.c_2;
import b.c.a.b.e.b.d_2;

import com.alsatec.galleryvault.media.Photo.bean.MediaImage;

import java.util.List;

/**
 * Process-wide singleton. It keeps the context from the first getInstance call, and later calls
 * return that same instance whatever context they pass.
 */
public class MediaQuery {

    private static MediaQuery instance;
    private Context context;
    private c_2 storIO;

    private MediaQuery(Context context) {
        this.context = context;
        initStorIO();
    }

    public static synchronized MediaQuery getInstance(Context context) {
        if (instance == null) {
            instance = new MediaQuery(context);
        }
        return instance;
    }


    private void initStorIO() {
        storIO = b.c.a.b.d.a_2.d().a(context.getContentResolver()).a();
    }

    /**
     * A null or empty location returns every image outside .GalleryLock that is larger than 128
     * bytes. Otherwise _data must also contain the location. Single quotes are doubled so a value
     * like "Bob's" stays inside the SQL literal.
     */
    public d.c_2<List<MediaImage>> queryPhotos(String privacyPhotoLocation) {
        // Skip files already inside the vault folder and near-empty files
        String where;
        if (!TextUtils.isEmpty(privacyPhotoLocation)) {
            where = "_data NOT LIKE '%.GalleryLock%' AND _size >128" +
                    "  AND _data LIKE '%" + privacyPhotoLocation.replace("'", "''") + "%'";
        } else {
            where = "_data NOT LIKE '%.GalleryLock%' AND _size >128 ";
        }
        d_2.a_2 builder = storIO.b().a(MediaImage.class);
        b.c.a.b.f.b_2.c_2 query = b.c.a.b.f.b_2.f().a(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        query.a("_data", "bucket_display_name");
        query.b(where);
        query.a("bucket_id DESC");
        d_2.b_2 getter = builder.a(query.a());
        getter.a(new b.c.a.b.e.b.a_2<MediaImage>() {
            @Override
            public MediaImage a(Cursor cursor) {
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
        return getter.a().b();
    }

    /**
     * Clears the shared instance for every holder, not just the caller. The next getInstance call
     * builds a new one.
     */
    public void release() {
        if (instance != null) {
            instance.context = null;
            instance.storIO = null;
            instance = null;
        }
    }
}
