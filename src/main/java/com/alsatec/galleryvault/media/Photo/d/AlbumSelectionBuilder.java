package com.alsatec.galleryvault.media.Photo.d;

import android.content.Context;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyAlbum;

/**
 * A SelectionBuilder for albums table
 */
public class AlbumSelectionBuilder extends b.c.a.e.e.a.a_2<PrivacyAlbum> {

    /**
     * The context is not used.
     */
    public AlbumSelectionBuilder(Context context) {

    }

    @Override
    protected b.c.a.e.f.a_2 a(PrivacyAlbum object) {
        // Selects the single albums row whose _id equals the album's id.
        b.c.a.e.f.a_2.c_2 selectionBuilder = b.c.a.e.f.a_2.d().a("albums");
        selectionBuilder.a("_id = ?");
        selectionBuilder.a(object.getId());
        return selectionBuilder.a();
    }
}
