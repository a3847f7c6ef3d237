package com.alsatec.galleryvault.media.Photo.d;

import android.content.Context;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;
import com.alsatec.tools.storage.StoragePaths;

/**
 * A SelectionBuilder for image table
 */
public class PhotoSelectionBuilder extends b.c.a.e.e.a.a_2<PrivacyPhoto> {

    /**
     * Needed to resolve paths against storage roots.
     */
    private Context context;

    public PhotoSelectionBuilder(Context context) {
        this.context = context;
    }

    @Override
    protected b.c.a.e.f.a_2 a(PrivacyPhoto object) {

        // This rewrites the paths on the passed object to relative form as a side effect of
        // building the selection.
        object.setPrivatePath(StoragePaths.getRelativePath(context, object.getPrivatePath(), object.getStorageType()));
        object.setSourcePath(StoragePaths.getRelativePath(context, object.getSourcePath(), object.getStorageType()));

        b.c.a.e.f.a_2.c_2 selectionBuilder = b.c.a.e.f.a_2.d().a("images");
        // Only _id selects the row; the path rewrite does not affect the match.
        selectionBuilder.a("_id = ?");
        selectionBuilder.a(object.getId());
        return selectionBuilder.a();
    }
}
