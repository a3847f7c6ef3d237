/*
 * Builds a StorIO delete on image_video that matches the item's _id. Before building it, it
 * rewrites the passed item's privacy and source paths to relative form in place, so the caller's
 * object keeps the relative paths afterwards.
 */
package com.alsatec.galleryvault.media.blend.db;

import android.content.Context;

import com.alsatec.galleryvault.media.blend.bean.PrivacyMedia;
import com.alsatec.tools.storage.StoragePaths;
import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;

public class PrivacyMediaQuery extends DefaultDeleteResolver<PrivacyMedia> {
    private Context context;

    public PrivacyMediaQuery(Context context) {
        this.context = context;
    }

    @Override
    protected DeleteQuery mapToDeleteQuery(PrivacyMedia media) {
        media.setPrivacyPath(StoragePaths.getRelativePath(context, media.getPrivacyPath(), media.getStorageType()));
        media.setSourcePath(StoragePaths.getRelativePath(context, media.getSourcePath(), media.getStorageType()));


        DeleteQuery.CompleteBuilder qb = DeleteQuery.builder()
                .table("image_video");
        // Only the id selects the row. An id of 0, the default for an unsaved item, matches
        // nothing, because autoincrement ids start at 1.
        qb.where("_id = ?");
        qb.whereArgs(media.getId());
        return qb.build();
    }
}
