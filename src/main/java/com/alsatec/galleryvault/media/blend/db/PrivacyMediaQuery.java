package com.alsatec.galleryvault.media.blend.db;

import android.content.Context;

import com.alsatec.galleryvault.media.blend.bean.PrivacyMedia;
import com.alsatec.tools.storage.StoragePaths;

public class PrivacyMediaQuery extends b.c.a.e.e.a.a_2<PrivacyMedia> {
    private Context context;

    public PrivacyMediaQuery(Context context) {
        this.context = context;
    }

    @Override
    protected b.c.a.e.f.a_2 a(PrivacyMedia media) {
        media.setPrivacyPath(StoragePaths.getRelativePath(context, media.getPrivacyPath(), media.getStorageType()));
        media.setSourcePath(StoragePaths.getRelativePath(context, media.getSourcePath(), media.getStorageType()));


        b.c.a.e.f.a_2.c_2 qb = b.c.a.e.f.a_2.d()
                .a("image_video");
        qb.a("_id = ?");
        // Only the id selects the row; the rewritten paths take no part in the match.
        qb.a(media.getId());
        return qb.a();
    }
}
