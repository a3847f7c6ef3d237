/*
 * Builds the StorIO delete query for a PrivacyPhoto, removing the images row whose _id matches.
 * Before that, it rewrites the photo's private and source paths to their relative stored form on
 * the object passed in.
 */
package com.alsatec.galleryvault.media.Photo.d;

import android.content.Context;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;
import com.alsatec.tools.storage.StoragePaths;

/**
 * A SelectionBuilder for image table
 */
public class PhotoSelectionBuilder extends com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver<PrivacyPhoto> {

    private Context context;

    public PhotoSelectionBuilder(Context context) {
        this.context = context;
    }

    @Override
    protected com.pushtorefresh.storio.sqlite.queries.DeleteQuery mapToDeleteQuery(PrivacyPhoto object) {

        // This changes the caller's object: after a delete it holds relative paths, not the full
        // paths the cursor reader produced, and the paths play no part in the where clause.
        object.setPrivatePath(StoragePaths.getRelativePath(context, object.getPrivatePath(), object.getStorageType()));
        object.setSourcePath(StoragePaths.getRelativePath(context, object.getSourcePath(), object.getStorageType()));

        com.pushtorefresh.storio.sqlite.queries.DeleteQuery.CompleteBuilder selectionBuilder = com.pushtorefresh.storio.sqlite.queries.DeleteQuery.builder().table("images");
        selectionBuilder.where("_id = ?");
        selectionBuilder.whereArgs(object.getId());
        return selectionBuilder.build();
    }
}
