/*
 * Builds the StorIO delete query for a PrivacyAlbum, targeting the single albums row whose _id
 * equals the album's id; no other field decides which row is removed.
 */
package com.alsatec.galleryvault.media.Photo.d;

import android.content.Context;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyAlbum;

/**
 * A SelectionBuilder for albums table
 */
public class AlbumSelectionBuilder extends com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver<PrivacyAlbum> {

    public AlbumSelectionBuilder(Context context) {

    }

    @Override
    protected com.pushtorefresh.storio.sqlite.queries.DeleteQuery mapToDeleteQuery(PrivacyAlbum object) {
        com.pushtorefresh.storio.sqlite.queries.DeleteQuery.CompleteBuilder selectionBuilder = com.pushtorefresh.storio.sqlite.queries.DeleteQuery.builder().table("albums");
        selectionBuilder.where("_id = ?");
        // The id is bound as an argument instead of being concatenated into the where clause.
        selectionBuilder.whereArgs(object.getId());
        return selectionBuilder.build();
    }
}
