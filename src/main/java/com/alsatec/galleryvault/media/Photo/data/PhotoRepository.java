/*
 * Keeps vault photo records and works on their files: a StorIO SQLite layer over the "images"
 * table of ImageDatabaseHelper, with custom put, get and delete resolvers for PrivacyPhoto, and a
 * StorIO content resolver over MediaStore images. init builds both only when storage permission is
 * granted, and getInstance retries it while storIO is null. Each load method returns an Rx
 * observable, and without permission it emits one null list and completes. The file helpers find a
 * photo's stored file either at its privacy path or at that path plus the extension of its source
 * path, then pass the paths to FileEncryptor.
 */
package com.alsatec.galleryvault.media.Photo.data;

import common.util.log.Logger;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.pushtorefresh.storio.contentresolver.operations.get.PreparedGetListOfObjects;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;
import com.alsatec.galleryvault.media.Photo.d.ImageDatabaseHelper;
import com.alsatec.galleryvault.media.Photo.d.PhotoCursorReader;
import com.alsatec.galleryvault.media.Photo.d.PhotoSelectionBuilder;
import com.alsatec.galleryvault.media.Photo.d.PhotoValuesWriter;
import com.alsatec.galleryvault.media.utils.FileEncryptor;
import com.alsatec.galleryvault.util.PermissionHelper;
import com.alsatec.tools.storage.StoragePaths;
import com.alsatec.tools_privacyspacy.utils.FileUtils;

import java.io.File;
import java.util.List;

public class PhotoRepository implements com.alsatec.galleryvault.media.mvp.PhotoRepository {

    /**
     * The shared instance; it is built from the application context so the singleton does not hold
     * on to whichever component called first.
     */
    private static PhotoRepository instance;
    private Context context;
    private StorIOSQLite storIO;
    private com.pushtorefresh.storio.contentresolver.StorIOContentResolver contentStorIO;

    private PhotoRepository(Context context) {
        this.context = context;
        init();
    }

    public static synchronized PhotoRepository getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            instance = new PhotoRepository(appContext);
        } else if (instance.storIO == null) {
            instance.init();
        }

        return instance;
    }

    private void init() {
        Logger.error("initDatabase");
        // Without storage permission both storIO and contentStorIO stay null. The load methods
        // then emit a single null list and complete, and init runs again on the next getInstance.
        if (!PermissionHelper.hasPermission(context)) {
            return;
        }
        ImageDatabaseHelper databaseHelper = ImageDatabaseHelper.getInstance(context);
        com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite.CompleteBuilder builder = com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite.builder().sqliteOpenHelper(databaseHelper);
        // Every put, get and delete of PrivacyPhoto objects through storIO goes through these
        // three resolvers, which define how rows and objects map to each other.
        builder.addTypeMapping(PrivacyPhoto.class,
                com.pushtorefresh.storio.sqlite.SQLiteTypeMapping.<PrivacyPhoto>builder()
                        .putResolver(new PhotoValuesWriter(context))
                        .getResolver(new PhotoCursorReader(context))
                        .deleteResolver(new PhotoSelectionBuilder(context))
                        .build());
        storIO = builder.build();
        // Assigned right after storIO, so the load methods treat a non-null contentStorIO as proof
        // that storIO exists as well.
        contentStorIO = com.pushtorefresh.storio.contentresolver.impl.DefaultStorIOContentResolver.builder().
                contentResolver(context.getContentResolver()).build();
    }

    /**
     * The extension comes from the source path, dot included: with source /sdcard/DCIM/a.jpg and
     * privacy path /v/123, it deletes /v/123 if that exists and otherwise /v/123.jpg. A source
     * path without a dot makes substring(-1) throw.
     */
    private void deleteFile(PrivacyPhoto photo) {
        String path = photo.getPrivacyPath();
        String name = photo.getSourcePath();
        String ext = name.substring(name.lastIndexOf("."));

        File file = new File(path);
        if (!file.exists()) {
            File file1 = new File(path + ext);
            if (file1.exists()) {
                file1.delete();
            }
        } else {
            file.delete();
        }
    }

    @Override
    public rx.Observable<List<String>> loadPhotoPaths() {
        Logger.error("loadPhotoObservable");
        if (contentStorIO == null) {
            return rx.Observable.create(new rx.Observable.OnSubscribe<List<String>>() {
                @Override
                public void call(rx.Subscriber<? super List<String>> imageInfoSubscriber) {
                    // Emits null instead of an empty list, so subscribers must check for null.
                    imageInfoSubscriber.onNext(null);
                    imageInfoSubscriber.onCompleted();
                }
            });
        }
        PreparedGetListOfObjects.Builder builder = contentStorIO.get().listOfObjects(String.class);
        com.pushtorefresh.storio.contentresolver.queries.Query.CompleteBuilder query = com.pushtorefresh.storio.contentresolver.queries.Query.builder().uri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        query.columns(MediaStore.Images.Media.DATA);
        // Skip files already inside the vault folder and near-empty files
        query.where("_data NOT LIKE '%.GalleryLock%' AND _size >128 ");
        // Highest MediaStore id first, so images added most recently come first.
        query.sortOrder(MediaStore.Images.Media._ID + " DESC");
        PreparedGetListOfObjects.CompleteBuilder getter = builder.withQuery(query.build());
        getter.withGetResolver(new com.pushtorefresh.storio.contentresolver.operations.get.DefaultGetResolver<String>() {
            @Override
            public String mapFromCursor(Cursor cursor) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                return cursor.getString(index);
            }
        });
        // take(1) ends the stream after the first list, so subscribers get one snapshot and the
        // stream completes.
        return getter.prepare().asRxObservable().take(1);
    }

    @Override
    public rx.Observable<List<PrivacyPhoto>> loadAllPhotos() {
        if (contentStorIO != null) {
            com.pushtorefresh.storio.sqlite.operations.get.PreparedGetListOfObjects.Builder builder = storIO.get().listOfObjects(PrivacyPhoto.class);
            com.pushtorefresh.storio.sqlite.queries.Query.CompleteBuilder query = com.pushtorefresh.storio.sqlite.queries.Query.builder()
                    .table("images");
            query.orderBy("_id DESC");
            // The observable is not limited with take(1), so it can emit again when the table
            // changes through this storIO.
            return builder.withQuery(query.build()).prepare().asRxObservable();
        }
        return rx.Observable.create(new rx.Observable.OnSubscribe<List<PrivacyPhoto>>() {
            @Override
            public void call(rx.Subscriber<? super List<PrivacyPhoto>> imageInfoSubscriber) {
                imageInfoSubscriber.onNext(null);
                imageInfoSubscriber.onCompleted();
            }
        });
    }

    /**
     * The result of encryptFileStrict, from the source path to the privacy path, is only logged
     * and is not returned to the caller.
     */
    public void encryptPhoto(PrivacyPhoto photo) {
        Logger.error("encrypt photo result"
                + FileEncryptor.encryptFileStrict(context, photo.getSourcePath(), photo.getPrivacyPath()));
    }

    @Override
    public rx.Observable<List<PrivacyPhoto>> loadPhotosByAlbumId(int albumId) {
        if (contentStorIO != null) {
            com.pushtorefresh.storio.sqlite.operations.get.PreparedGetListOfObjects.Builder builder = storIO.get().listOfObjects(PrivacyPhoto.class);
            com.pushtorefresh.storio.sqlite.queries.Query.CompleteBuilder query = com.pushtorefresh.storio.sqlite.queries.Query.builder()
                    .table("images");
            // The album id is an int, so it is concatenated without quoting; only rows with no
            // bucket name are included.
            query.where("bucketname IS NULL  AND album_id = " + albumId);
            query.orderBy("_id DESC");
            return builder.withQuery(query.build()).prepare().asRxObservable();
        }

        return rx.Observable.create(new rx.Observable.OnSubscribe<List<PrivacyPhoto>>() {
            @Override
            public void call(rx.Subscriber<? super List<PrivacyPhoto>> imageInfoSubscriber) {
                imageInfoSubscriber.onNext(null);
                imageInfoSubscriber.onCompleted();
            }
        });
    }

    public void deletePhotos(List<PrivacyPhoto> deleteItems) {
        // Blocking delete through PhotoSelectionBuilder; it needs storIO, which exists only after
        // init passed the permission check.
        storIO.delete().objects(deleteItems).prepare().executeAsBlocking();
    }

    /**
     * Deletes the stored file and returns the same object, so calls can be chained.
     */
    public PrivacyPhoto clearLocalFile(PrivacyPhoto photo) {
        deleteFile(photo);
        return photo;
    }

    @Override
    public rx.Observable<List<PrivacyPhoto>> loadPhotosByAlbum(String targetPath, String name) {
        String where;
        // Three cases: an empty name selects rows with no bucket; "album_all" selects every row
        // that has a bucket; any other name must match the bucket exactly, with quotes doubled,
        // for example bucketname = 'Kid''s', and may be narrowed to source paths that contain
        // targetPath.
        if (TextUtils.isEmpty(name)) {
            where = "bucketname IS NULL ";
        } else if (TextUtils.equals(name, "album_all")) {
            where = "bucketname IS NOT NULL ";
        } else {
            where = "bucketname = " + "'" + name.replace("'", "''") + "'";
            if (!TextUtils.isEmpty(targetPath)) {
                where += (" AND source_path LIKE '%" + targetPath.replace("'", "''") + "%'");
            }
        }
        Logger.debug("loadPrivacyAlbumPhotoObervable: where= " + where);
        if (contentStorIO != null) {
            com.pushtorefresh.storio.sqlite.operations.get.PreparedGetListOfObjects.Builder builder = storIO.get().listOfObjects(PrivacyPhoto.class);
            com.pushtorefresh.storio.sqlite.queries.Query.CompleteBuilder query = com.pushtorefresh.storio.sqlite.queries.Query.builder()
                    .table("images");
            query.where(where);
            query.orderBy("_id DESC");
            return builder.withQuery(query.build()).prepare().asRxObservable();
        }
        return rx.Observable.create(new rx.Observable.OnSubscribe<List<PrivacyPhoto>>() {
            @Override
            public void call(rx.Subscriber<? super List<PrivacyPhoto>> imageInfoSubscriber) {
                imageInfoSubscriber.onNext(null);
                imageInfoSubscriber.onCompleted();
            }
        });
    }

    public void decryptPhoto(PrivacyPhoto photo) {
        String newPath = photo.getPrivacyPath();
        String name = photo.getSourcePath();
        // Uses the same lookup as deleteFile: the stored file is the privacy path, or that path
        // plus the source extension when only the second one exists.
        String ext = name.substring(name.lastIndexOf("."));
        File file = new File(newPath);
        if (!file.exists()) {
            File file1 = new File(newPath + ext);
            if (file1.exists()) {
                newPath = file1.getPath();
            }
        }
        String targetPath;
        // Without a bucket name the file goes to the default pictures folder of its storage
        if (TextUtils.isEmpty(photo.getBucketName())) {
            File file1 = new File(name);
            targetPath = StoragePaths.getStoragePathByType(context, StoragePaths.getStorageType(newPath))
                    + File.separator
                    + "GalleryLock/Pictures" + File.separator + file1.getName();

        } else {
            targetPath = name;
        }
        FileEncryptor.encryptFile(context, newPath, targetPath);
    }

    public void deleteFromMediaStore(List<PrivacyPhoto> deletedPhotos) {
        // Builds one MediaStore delete per photo, matching _data to its source path through a
        // bound argument, so quotes in the path need no escaping.
        com.pushtorefresh.storio.contentresolver.operations.delete.PreparedDeleteCollectionOfObjects.Builder builder = contentStorIO.delete().objects(deletedPhotos);
        builder.withDeleteResolver(new com.pushtorefresh.storio.contentresolver.operations.delete.DefaultDeleteResolver<PrivacyPhoto>() {
            @Override
            protected com.pushtorefresh.storio.contentresolver.queries.DeleteQuery mapToDeleteQuery(PrivacyPhoto object) {
                com.pushtorefresh.storio.contentresolver.queries.DeleteQuery.CompleteBuilder query = com.pushtorefresh.storio.contentresolver.queries.DeleteQuery.builder().uri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                query.where(MediaStore.Images.Media.DATA + " =?");
                query.whereArgs(new Object[]{object.getSourcePath()});
                return query.build();
            }
        });
        // Subscribing is what runs the delete; its result is not used here.
        builder.prepare().asRxObservable().subscribe();
    }


    @Override
    public String getPhotoPath(PrivacyPhoto encryptPhoto) {
        String path = encryptPhoto.getPrivacyPath();
        String name = encryptPhoto.getSourcePath();
        String ext = name.substring(name.lastIndexOf("."));
        File file = new File(path + ext);
        if (file.exists()) {
            return path + ext;
        } else if (!FileUtils.fileExists(path)) {
            return path;
        }
        int result = FileEncryptor.encryptFile(context, path, null);
        if (result == 0) {
            return path;
        } else {
            return null;
        }
    }

    @Override
    public String getSharePath(PrivacyPhoto photo) {
        String name = photo.getSourcePath();
        String ext = name.substring(name.lastIndexOf("."));
        String path = photo.getPrivacyPath();
        File file = new File(path + ext);
        if (file.exists()) {
            return file.getPath();
        } else {
            try {
                int result = FileEncryptor.encryptFile(context, path, path + ext);
                if (result == 0) {
                    return (path + ext);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    public void savePhotos(List<PrivacyPhoto> photos) {
        // Blocking insert or update through PhotoValuesWriter; like deletePhotos, it needs init to
        // have built storIO.
        storIO.put().objects(photos).prepare().executeAsBlocking();
    }

    public void deletePhotoPath(String path) {
        // Passes a null target to encryptFileStrict, the same form getPhotoPath uses with
        // encryptFile.
        FileEncryptor.encryptFileStrict(context, path, null);
    }

    @Override
    public void reload() {
        String newPhotoDir = StoragePaths.getPhotoDir();
        File dir = new File(newPhotoDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Process the files in the photo folder, skipping databases and the .nomedia marker
        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a readable directory, for example when
        // mkdirs failed.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            String path = file.getPath();
            // The third check strips the last extension: for /dir/123.jpg it asks whether /dir/123
            // exists, and the file is handled only when it does not. Names without a dot are
            // checked as they stand.
            if (!file.getName().contains(".db") && !TextUtils.equals(file.getName(), ".nomedia")
                    && !FileUtils.fileExists(name.contains(".") ? path.substring(0, path.lastIndexOf(".")) : path)) {
                if (name.contains(".")) {
                    // Since the name contains a dot, the last dot of the full path lies in the
                    // name, so the target is /dir/123 for /dir/123.jpg.
                    String suffix = path.substring(0, path.lastIndexOf("."));
                    FileEncryptor.encryptFileStrict(context, file.getPath(), suffix);
                } else {
                    FileEncryptor.encryptFileStrict(context, file.getPath(), null);
                }
            }
        }
    }
}
