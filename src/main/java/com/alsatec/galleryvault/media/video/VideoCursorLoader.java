package com.alsatec.galleryvault.media.video;

import android.content.Context;
import android.database.Cursor;

import b.c.a.e.d.b_2;
import b.c.a.e.e.b.d_2;

import com.alsatec.galleryvault.media.mvp.NoOpMediaHandler;
import com.alsatec.galleryvault.media.video.database.VideoDbHelper;
import com.alsatec.galleryvault.util.PermissionHelper;

import rx.Observable;
import rx.Subscriber;

/**
 * Queries the videos table newest first, but only with storage permission.
 */
public class VideoCursorLoader extends NoOpMediaHandler {

    @Override
    public Observable loadMediaCursor(Context context, int fileType) {
        if (PermissionHelper.hasStoragePermission(context)) {
            d_2.a_2 cursorBuilder = b_2.f()
                    .a(VideoDbHelper.getInstance(context))
                    .a()
                    .b()
                    .a();

            b.c.a.e.f.c_2.c_3 queryBuilder = b.c.a.e.f.c_2.j().a("videos");
            queryBuilder.a(new String[]{"thumbnail_data", "private_path", "source_path", "storage_type", "bucket_name"});
            queryBuilder.a("_id DESC");

            return cursorBuilder.a(queryBuilder.a()).a().b();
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
