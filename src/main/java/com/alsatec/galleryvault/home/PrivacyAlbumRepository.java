/*
 * Stores privacy albums in a SQLite albums table and supplies the top home message, as a
 * process-wide singleton holding the application context. The StorIO store and its PrivacyAlbum
 * mapping (cursor reader, values writer, delete selection) are built only when the permission
 * check passes, either in the constructor or in a later resetDatabase call. Until then the album
 * observable emits null and writes are skipped. Reads go through StorIO as an observable, while
 * addAlbum and deleteAlbum use the helper's writable database directly.
 */
package com.alsatec.galleryvault.home;

import common.util.log.Logger;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alsatec.galleryvault.bean.homemsg.HomeMsgItem;
import com.alsatec.galleryvault.home.msg.HomeMsgManager;
import com.alsatec.galleryvault.home.msg.news.NewsUtils;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyAlbum;
import com.alsatec.galleryvault.media.Photo.d.AlbumCursorReader;
import com.alsatec.galleryvault.media.Photo.d.AlbumDatabaseHelper;
import com.alsatec.galleryvault.media.Photo.d.AlbumSelectionBuilder;
import com.alsatec.galleryvault.media.Photo.d.AlbumValuesWriter;
import com.alsatec.galleryvault.util.PermissionHelper;
import com.alsatec.tools.home.msg.HomeMsgData;
import com.pushtorefresh.storio.contentresolver.impl.DefaultStorIOContentResolver;
import com.pushtorefresh.storio.sqlite.SQLiteTypeMapping;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite;
import com.pushtorefresh.storio.sqlite.operations.get.PreparedGetListOfObjects;
import com.pushtorefresh.storio.sqlite.queries.Query;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class PrivacyAlbumRepository implements HomeContract {

    private AlbumDatabaseHelper dbHelper;
    private StorIOSQLite albumStore;

    private static PrivacyAlbumRepository instance;
    private Context context;

    private PrivacyAlbumRepository(Context context) {
        // Keeping the application context rather than the caller's means the static instance does
        // not keep the caller, such as an Activity, alive.
        this.context = context.getApplicationContext();
        initDatabase();
    }

    private void initDatabase() {
        // Without permission, dbHelper and albumStore both stay null, and each album method checks
        // for that.
        if (PermissionHelper.hasPermission(context)) {
            dbHelper = AlbumDatabaseHelper.getInstance(context);
            DefaultStorIOSQLite.CompleteBuilder albumStoreBuilder = DefaultStorIOSQLite.builder()
                    .sqliteOpenHelper(dbHelper);
            SQLiteTypeMapping<PrivacyAlbum> albumsetMapping = SQLiteTypeMapping.<PrivacyAlbum>builder()
                    .putResolver(new AlbumValuesWriter(context))
                    .getResolver(new AlbumCursorReader(context))
                    .deleteResolver(new AlbumSelectionBuilder(context)).build();
            albumStoreBuilder.addTypeMapping(PrivacyAlbum.class, albumsetMapping);
            albumStore = albumStoreBuilder.build();
        }
        DefaultStorIOContentResolver.builder().contentResolver(context.getContentResolver())
                .build();
    }

    @Override
    public Observable<HomeMsgData> getHomeMsg() {
        return Observable.create(new Observable.OnSubscribe<HomeMsgData>() {
            @Override
            public void call(Subscriber<? super HomeMsgData> subscriber) {
                // Runs on the subscriber's thread each time the observable is subscribed. It
                // expects a provider registered in HomeMsgManager for the top item's message type.
                HomeMsgItem item = HomeMsgManager.getInstance(context).getTopItem();
                if (item != null) {
                    HomeMsgData data = HomeMsgManager.getMsgItem(item.getMsgType().intValue())
                            .getData();
                    subscriber.onNext(data);
                } else {
                    // Null means no stored item is currently marked as having a home message.
                    subscriber.onNext(null);
                }
                subscriber.onCompleted();
            }
        });
    }

    @Override
    public void refresh() {
        if (context != null) {
            NewsUtils.refresh(context);
        }
    }

    public void resetDatabase() {
        // Builds the same store as initDatabase, but only when none exists yet and the permission
        // check now passes, so calling it again after success does nothing.
        if (dbHelper == null && PermissionHelper.hasPermission(context)) {
            Logger.error("resetDatabase");
            dbHelper = AlbumDatabaseHelper.getInstance(context);
            DefaultStorIOSQLite.CompleteBuilder albumStoreBuilder = DefaultStorIOSQLite.builder()
                    .sqliteOpenHelper(dbHelper);
            SQLiteTypeMapping<PrivacyAlbum> albumsetMapping = SQLiteTypeMapping.<PrivacyAlbum>builder()
                    .putResolver(new AlbumValuesWriter(context))
                    .getResolver(new AlbumCursorReader(context))
                    .deleteResolver(new AlbumSelectionBuilder(context)).build();
            albumStoreBuilder.addTypeMapping(PrivacyAlbum.class, albumsetMapping);
            albumStore = albumStoreBuilder.build();
        }

    }

    /**
     * Synchronized so that concurrent first calls create a single instance; only the first
     * caller's context is kept.
     */
    public static synchronized PrivacyAlbumRepository getInstance(Context context) {
        if (instance == null) {
            instance = new PrivacyAlbumRepository(context);
        }
        return instance;
    }

    @Override
    public Observable<List<PrivacyAlbum>> getAlbums() {
        if (albumStore != null) {
            PreparedGetListOfObjects.Builder<PrivacyAlbum> albumsQuery = albumStore.get()
                    .listOfObjects(PrivacyAlbum.class);
            // Albums come back in ascending _id order.
            Query.CompleteBuilder privacyAlbumsQueryBuilder = Query.builder().table("albums");
            privacyAlbumsQueryBuilder.orderBy("_id ASC");
            return albumsQuery.withQuery(privacyAlbumsQueryBuilder.build()).prepare()
                    .asRxObservable();
        } else {
            Logger.error("getAddedAlbumsetObservable null!");
            // Emits a single null list and then completes, so subscribers must accept null.
            return Observable.create(new Observable.OnSubscribe<List<PrivacyAlbum>>() {
                @Override
                public void call(Subscriber<? super List<PrivacyAlbum>> subscriber) {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                }
            });
        }

    }


    @Override
    public int addAlbum(PrivacyAlbum album) {
        ContentValues values = new ContentValues();
        values.put("album_name", album.getName());
        values.put("album_type", album.getType());
        values.put("album_default", album.getDefault());
        // Stays -1 when no helper exists. SQLiteDatabase.insert also returns -1 on failure, and
        // the returned row id is narrowed to int.
        int insertId = -1;
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.acquireReference();
            insertId = (int) db.insert("albums", null, values);
            if (db != null) {
                db.close();
            }
        }

        Logger.log("insertAlbumsetToDB,album :" + album + ",insertId :" + insertId);
        return insertId;
    }

    @Override
    public void deleteAlbum(int id) {
        int result;
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.acquireReference();
            // Deletes every row whose _id matches; the count of deleted rows is only logged.
            result = db.delete("albums", "_id = " + id, null);
            if (db != null) {
                db.close();
            }
            Logger.log("delAlbumsetFromDB,id :" + id + ",result:" + result);
        }

    }

}
