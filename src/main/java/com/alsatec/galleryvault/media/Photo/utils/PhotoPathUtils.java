/*
 * Resolves a Uri to a file path by its scheme. A file Uri, or one with no scheme, gives its own
 * path. A content Uri from this app's FileProvider is mapped back onto external storage from its
 * "/external/" segment. Any other content Uri is looked up in the provider's DATA column. Other
 * schemes and failed lookups give null.
 */
package com.alsatec.galleryvault.media.Photo.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

/**
 * The file path behind a Uri that names a photo or video: a file:// Uri, this app's own
 * FileProvider Uri (the camera output on API 24+), or a MediaStore content:// Uri.
 */
public class PhotoPathUtils {

    /**
     * Null when the Uri names no file that can be found.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme, such as one parsed from a bare path, is read as a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        // The authority must match exactly, including the case of "fileProvider"; such Uris are
        // turned into a path directly instead of being queried.
        if (TextUtils.equals(uri.getAuthority(), context.getPackageName() + ".fileProvider")) {
            return getFileProviderPath(uri);
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    null, null, null);
            // Only the first row is read; an empty cursor, a missing column (index -1) or a null
            // value all end in null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // Any failure of the query is logged and falls through to null instead of reaching the
            // caller.
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor even when the path is returned from inside the
            // try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The app's FileProvider (res/xml/file_paths) shares external storage under the name
     * "external": content://<package>.fileProvider/external/DCIM/Camera/a.jpg is
     * <external storage>/DCIM/Camera/a.jpg.
     */
    private static String getFileProviderPath(Uri uri) {
        String path = uri.getPath();
        String prefix = "/external/";
        // Paths under any other shared name give null; for "/external/DCIM/a.jpg", substring(10)
        // leaves "DCIM/a.jpg".
        if (path == null || !path.startsWith(prefix)) {
            return null;
        }
        return new File(Environment.getExternalStorageDirectory(), path.substring(prefix.length())).getPath();
    }
}
