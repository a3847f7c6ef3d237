package com.alsatec.galleryvault.media.video.database;

import android.content.Context;

import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;

/**
 * Deletes one row of the videos table matched by the video's _id.
 */
public class VideoDeleteQuery extends b.c.a.e.e.a.a_2<PrivacyVideo> {

    public VideoDeleteQuery(Context context) {
    }

    @Override
    protected b.c.a.e.f.a_2 a(PrivacyVideo video) {
        b.c.a.e.f.a_2.c_2 deleter = b.c.a.e.f.a_2.d().a("videos");
        // The id is bound as an argument rather than pasted into the SQL.
        deleter.a("_id = ?");
        deleter.a(video.getId());
        return deleter.a();
    }
}
