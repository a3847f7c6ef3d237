package com.alsatec.galleryvault.media.Photo;

import android.content.Context;
import android.database.Cursor;

import b.c.a.e.e.b.d_2;

import com.alsatec.galleryvault.media.Photo.db.ImageDatabaseHelper;
import com.alsatec.galleryvault.media.mvp.NoOpMediaHandler;
import com.alsatec.galleryvault.util.PermissionUtils;

import d.c_2;
import d.i;

public class AlbumPhotoLoader extends NoOpMediaHandler {

    @Override
    public c_2 getCover(final Context context, final int albumId) {
        if (PermissionUtils.hasStoragePermission(context)) {
            // albumId is an int, so string concatenation cannot inject SQL text here.
            String whereClause = "album_id = " + albumId;
            d_2.a_2 builder = b.c.a.e.d.b_2.f()
                    .a(ImageDatabaseHelper.getInstance(context))
                    .a().b().a();
            b.c.a.e.f.c_2.c_3 queryBuilder = b.c.a.e.f.c_2.j()
                    .a("images");
            queryBuilder.b(whereClause);
            queryBuilder.a(new String[]{
                    "thumbnail_data",
                    "private_path",
                    "source_path",
                    "storage_type",
                    "bucketname"
            });
            // Newest row first, so the first row returned is the album cover.
            queryBuilder.a("_id DESC");
            return builder.a(queryBuilder.a()).a().b();
        } else {
            // Without storage permission, emits one null cursor and completes, so subscribers must
            // handle null.
            return c_2.a(new c_2.a_2<Cursor>() {
                @Override
                public void call(i<? super Cursor> subscriber) {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                }
            });
        }
    }
}
