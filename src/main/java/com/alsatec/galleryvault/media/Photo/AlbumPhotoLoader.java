/*
 * Supplies the cover query for one album. With the permission PermissionHelper checks, it builds a
 * StorIO SQLite cursor query on the images table, filtered by album id and ordered newest first.
 * It returns that query as an Rx Observable. Without permission it returns an Observable that
 * emits one null Cursor and then completes, so subscribers must handle a null cursor.
 */
package com.alsatec.galleryvault.media.Photo;

import android.content.Context;
import android.database.Cursor;

import com.pushtorefresh.storio.sqlite.operations.get.PreparedGetCursor;

import com.alsatec.galleryvault.media.Photo.d.ImageDatabaseHelper;
import com.alsatec.galleryvault.media.mvp.NoOpMediaHandler;
import com.alsatec.galleryvault.util.PermissionHelper;

import rx.Observable;
import rx.Subscriber;

public class AlbumPhotoLoader extends NoOpMediaHandler {

    @Override
    public Observable getCover(final Context context, final int albumId) {
        if (PermissionHelper.hasPermission(context)) {
            String whereClause = "album_id = " + albumId;
            PreparedGetCursor.Builder builder = com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite.builder()
                    .sqliteOpenHelper(ImageDatabaseHelper.getInstance(context))
                    .build().get().cursor();
            com.pushtorefresh.storio.sqlite.queries.Query.CompleteBuilder queryBuilder = com.pushtorefresh.storio.sqlite.queries.Query.builder()
                    .table("images");
            queryBuilder.where(whereClause);
            queryBuilder.columns(new String[]{
                    "thumbnail_data",
                    "private_path",
                    "source_path",
                    "storage_type",
                    "bucketname"
            });
            // Descending _id puts the most recently inserted image of the album in the first row,
            // which is the row a cover reader takes.
            queryBuilder.orderBy("_id DESC");
            return builder.withQuery(queryBuilder.build()).prepare().asRxObservable();
        } else {
            // Emits null rather than an error, so the subscriber's normal path runs and must check
            // for null.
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
