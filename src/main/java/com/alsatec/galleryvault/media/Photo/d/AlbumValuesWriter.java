package com.alsatec.galleryvault.media.Photo.d;

import android.content.ContentValues;
import android.content.Context;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyAlbum;

/**
 * Writer for albums
 */
public class AlbumValuesWriter extends b.c.a.e.e.c.a_2<PrivacyAlbum> {

    public AlbumValuesWriter(Context context) {
    }

    @Override
    protected ContentValues a(PrivacyAlbum object) {
        ContentValues contentValues = new ContentValues();
        // _id is left out so inserts get an autoincrement id.
        contentValues.put("album_name", object.getName());
        // album_type is written from getName, so it always equals album_name.
        contentValues.put("album_type", object.getName());
        contentValues.put("album_default", object.getDefault());
        return contentValues;
    }

    @Override
    protected b.c.a.e.f.b_2 b(PrivacyAlbum object) {
        return b.c.a.e.f.b_2.c().a("albums").a();
    }

    @Override
    protected b.c.a.e.f.e c(PrivacyAlbum object) {
        // Updates target the row matching the object's _id.
        b.c.a.e.f.e.c_2 updateBuilder = b.c.a.e.f.e.d().a("albums");
        updateBuilder.a("_id = ?");
        updateBuilder.a(object.getId());
        return updateBuilder.a();
    }
}
