package com.alsatec.galleryvault.home;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alsatec.galleryvault.bean.homemsg.HomeMsgItem;
import com.alsatec.galleryvault.home.msg.HomeMsgManager;
import com.alsatec.galleryvault.home.msg.news.NewsUtils;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyAlbum;
import com.alsatec.galleryvault.media.Photo.db.AlbumCursorReader;
import com.alsatec.galleryvault.media.Photo.db.AlbumDatabaseHelper;
import com.alsatec.galleryvault.media.Photo.db.AlbumSelectionBuilder;
import com.alsatec.galleryvault.media.Photo.db.AlbumValuesWriter;
import com.alsatec.galleryvault.util.PermissionHelper;
import com.alsatec.tools.home.msg.HomeMsgData;

import d.i;

import java.util.List;

/**
 * Singleton repository behind HomeContract; holds the application context so the instance does not
 * keep an activity alive.
 */
public class PrivacyAlbumRepository implements HomeContract {

    private AlbumDatabaseHelper dbHelper;
    private b.c.a.e.c_2 albumStore;

    private static PrivacyAlbumRepository instance;
    private Context context;

    private PrivacyAlbumRepository(Context context) {
        this.context = context.getApplicationContext();
        initDatabase();
    }

    /**
     * The album store is built only when permission is held; otherwise dbHelper and albumStore
     * stay null and the album methods fall back to empty results.
     */
    private void initDatabase() {
        if (PermissionHelper.hasPermission(context)) {
            dbHelper = AlbumDatabaseHelper.getInstance(context);
            b.c.a.e.d.b_2.b_3 albumStoreBuilder = b.c.a.e.d.b_2.f().a(dbHelper);
            b.c.a.e.b_2 albumsetMapping = b.c.a.e.b_2.d().a(new AlbumValuesWriter(context))
                    .a(new AlbumCursorReader(context)).a(new AlbumSelectionBuilder(context)).a();
            albumStoreBuilder.a(PrivacyAlbum.class, albumsetMapping);
            albumStore = albumStoreBuilder.a();
        }
        // Runs whether or not permission was granted, so it is not tied to the album store.
        b.c.a.b.d.a_2.d().a(context.getContentResolver()).a();
    }

    @Override
    public d.c_2<HomeMsgData> getHomeMsg() {
        return d.c_2.a(new d.c_2.a_2<HomeMsgData>() {
            @Override
            public void call(i<? super HomeMsgData> subscriber) {
                // The home message shown is the highest-level item that currently has a message;
                // with none, subscribers get a single null.
                HomeMsgItem item = HomeMsgManager.getInstance(context).getTopItem();
                if (item != null) {
                    HomeMsgData data = HomeMsgManager.getMsgItem(item.getMsgType().intValue())
                            .getData();
                    subscriber.onNext(data);
                } else {
                    subscriber.onNext(null);
                }
                subscriber.onCompleted();
            }
        });
    }

    @Override
    public void refresh() {
        if (context != null) {
            NewsUtils.refreshNews(context);
        }
    }

    /**
     * Builds the store only if it was never built and permission is now held, so calling it again
     * after success does nothing.
     */
    public void resetDatabase() {
        if (dbHelper == null && PermissionHelper.hasPermission(context)) {
            b.d.a.a_2.b("resetDatabase");
            dbHelper = AlbumDatabaseHelper.getInstance(context);
            b.c.a.e.d.b_2.b_3 albumStoreBuilder = b.c.a.e.d.b_2.f().a(dbHelper);
            b.c.a.e.b_2 albumsetMapping = b.c.a.e.b_2.d().a(new AlbumValuesWriter(context))
                    .a(new AlbumCursorReader(context)).a(new AlbumSelectionBuilder(context)).a();
            albumStoreBuilder.a(PrivacyAlbum.class, albumsetMapping);
            albumStore = albumStoreBuilder.a();
        }

    }

    /**
     * Synchronized so concurrent first calls cannot create two repositories; later calls ignore
     * the context passed in.
     */
    public static synchronized PrivacyAlbumRepository getInstance(Context context) {
        if (instance == null) {
            instance = new PrivacyAlbumRepository(context);
        }
        return instance;
    }

    @Override
    public d.c_2<List<PrivacyAlbum>> getAlbums() {
        // Without a store the observable emits null then completes, so callers must handle a null
        // list.
        if (albumStore != null) {
            b.c.a.e.e.b.e.a_2 albumsQuery = albumStore.b().a(PrivacyAlbum.class);
            b.c.a.e.f.c_2.c_3 privacyAlbumsQueryBuilder = b.c.a.e.f.c_2.j().a("albums");
            // Ordering by _id ASC lists albums in insertion order.
            privacyAlbumsQueryBuilder.a("_id ASC");
            return albumsQuery.a(privacyAlbumsQueryBuilder.a()).a().b();
        } else {
            b.d.a.a_2.b("getAddedAlbumsetObservable null!");
            return d.c_2.a(new d.c_2.a_2<List<PrivacyAlbum>>() {
                @Override
                public void call(i<? super List<PrivacyAlbum>> subscriber) {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                }
            });
        }

    }


    /**
     * Returns the new row id, or -1 when there is no database helper or the insert fails.
     */
    @Override
    public int addAlbum(PrivacyAlbum album) {
        ContentValues values = new ContentValues();
        values.put("album_name", album.getName());
        values.put("album_type", album.getType());
        values.put("album_default", album.getDefault());
        int insertId = -1;
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The cast to int is exact only while row ids stay within int range.
            insertId = (int) db.insert("albums", null, values);
            if (db != null) {
                db.close();
            }
        }

        b.d.a.a_2.d("insertAlbumsetToDB,album :" + album + ",insertId :" + insertId);
        return insertId;
    }

    @Override
    public void deleteAlbum(int id) {
        int result;
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The id is an int concatenated into the clause, so only numeric text reaches the SQL.
            result = db.delete("albums", "_id = " + id, null);
            if (db != null) {
                db.close();
            }
            b.d.a.a_2.d("delAlbumsetFromDB,id :" + id + ",result:" + result);
        }

    }

}
