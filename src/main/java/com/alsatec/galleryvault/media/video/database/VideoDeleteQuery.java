/*
 * Tells StorIO to delete a PrivacyVideo's vault row by matching _id to the video's id.
 */
package com.alsatec.galleryvault.media.video.database;

import android.content.Context;

import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;

public class VideoDeleteQuery extends DefaultDeleteResolver<PrivacyVideo> {

    /**
     * The context argument is not kept or used.
     */
    public VideoDeleteQuery(Context context) {
    }

    @Override
    protected DeleteQuery mapToDeleteQuery(PrivacyVideo video) {
        DeleteQuery.CompleteBuilder deleter = DeleteQuery.builder().table("videos");
        deleter.where("_id = ?");
        deleter.whereArgs(video.getId());
        return deleter.build();
    }
}
