/*
 * Turns one row of the albums table into a PrivacyAlbum for StorIO get queries, reading the _id,
 * album_name, album_type and album_default columns by name.
 */
package com.alsatec.galleryvault.media.Photo.d;

import android.content.Context;
import android.database.Cursor;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyAlbum;

/**
 * Read and wrapper the Album column.
 */
public class AlbumCursorReader extends com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver<PrivacyAlbum> {

    public AlbumCursorReader(Context context) {
    }

    @Override
    public PrivacyAlbum mapFromCursor(Cursor cursor) {

        PrivacyAlbum album = new PrivacyAlbum();

        // Columns are looked up by name, so the cursor must include all four, in any order.
        album.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        album.setName(cursor.getString(cursor.getColumnIndex("album_name")));
        album.setType(cursor.getString(cursor.getColumnIndex("album_type")));
        album.setDefault(cursor.getInt(cursor.getColumnIndex("album_default")));
        return album;
    }
}
