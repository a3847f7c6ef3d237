/*
 * Maps a PrivacyAlbum to the albums table for StorIO puts. The name, type and default flag become
 * content values. Inserts go to the albums table, and updates target the row whose _id matches the
 * album's id.
 */
package com.alsatec.galleryvault.media.Photo.d;

import android.content.ContentValues;
import android.content.Context;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyAlbum;

/**
 * Writer for albums
 */
public class AlbumValuesWriter extends com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver<PrivacyAlbum> {

    public AlbumValuesWriter(Context context) {
    }

    @Override
    protected ContentValues mapToContentValues(PrivacyAlbum object) {
        // _id is left out, so an insert takes a new autoincrement id from SQLite and an update
        // never changes the row's key.
        ContentValues contentValues = new ContentValues();
        contentValues.put("album_name", object.getName());
        contentValues.put("album_type", object.getType());
        contentValues.put("album_default", object.getDefault());
        return contentValues;
    }

    @Override
    protected com.pushtorefresh.storio.sqlite.queries.InsertQuery mapToInsertQuery(PrivacyAlbum object) {
        return com.pushtorefresh.storio.sqlite.queries.InsertQuery.builder().table("albums").build();
    }

    @Override
    protected com.pushtorefresh.storio.sqlite.queries.UpdateQuery mapToUpdateQuery(PrivacyAlbum object) {
        com.pushtorefresh.storio.sqlite.queries.UpdateQuery.CompleteBuilder updateBuilder = com.pushtorefresh.storio.sqlite.queries.UpdateQuery.builder().table("albums");
        updateBuilder.where("_id = ?");
        // Uses the same _id match as AlbumSelectionBuilder, so put and delete address the same
        // single row for an album.
        updateBuilder.whereArgs(object.getId());
        return updateBuilder.build();
    }
}
