/*
 * Supplies the cover query for the video section. With storage permission it opens the video
 * database through StorIO and returns an Rx observable over a cursor on the videos table, highest
 * _id first. Without permission it returns an observable that emits one null cursor and completes,
 * so subscribers must handle a null cursor. The fileType argument is not read.
 */
package com.alsatec.galleryvault.media.video;

import android.content.Context;
import android.database.Cursor;

import com.alsatec.galleryvault.media.mvp.NoOpMediaHandler;
import com.alsatec.galleryvault.media.video.database.VideoDbHelper;
import com.alsatec.galleryvault.util.PermissionHelper;
import com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite;
import com.pushtorefresh.storio.sqlite.operations.get.PreparedGetCursor;
import com.pushtorefresh.storio.sqlite.queries.Query;

import rx.Observable;
import rx.Subscriber;

public class VideoCursorLoader extends NoOpMediaHandler {

    @Override
    public Observable getCover(Context context, int fileType) {
        if (PermissionHelper.hasPermission(context)) {
            // A new StorIOSQLite is built around the shared helper instance on every call.
            PreparedGetCursor.Builder cursorBuilder = DefaultStorIOSQLite.builder()
                    .sqliteOpenHelper(VideoDbHelper.getInstance(context))
                    .build()
                    .get()
                    .cursor();

            Query.CompleteBuilder queryBuilder = Query.builder().table("videos");
            queryBuilder.columns(new String[]{"thumbnail_data", "private_path", "source_path", "storage_type", "bucket_name"});
            // Descending _id puts the row with the largest id first; for example, rows with ids 1,
            // 2 and 3 come back as 3, 2, 1.
            queryBuilder.orderBy("_id DESC");

            return cursorBuilder.withQuery(queryBuilder.build()).prepare().asRxObservable();
        } else {
            // Without permission, emit a single null cursor and complete.
            return Observable.create(new Observable.OnSubscribe<Cursor>() {
                @Override
                public void call(Subscriber<? super Cursor> subscriber) {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                }
            });
        }
    }
}
