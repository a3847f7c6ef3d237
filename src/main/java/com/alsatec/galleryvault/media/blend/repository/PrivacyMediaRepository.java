/*
 * Single store for vault items and gallery lookups. The vault index lives in the image_video table
 * of a local SQLite database read through StorIO, and device photos and videos are read from the
 * system media store; both return Observables of PrivacyMedia lists. Beside the queries, it moves
 * file contents between source paths and vault paths through FileEncryptor. Every vault file has
 * two possible names: the privacy path itself, and the privacy path plus the source extension,
 * made for sharing. The constructor is private, so instances come only from getInstance.
 */
package com.alsatec.galleryvault.media.blend.repository;

import common.util.log.Logger;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.pushtorefresh.storio.contentresolver.StorIOContentResolver;
import com.pushtorefresh.storio.contentresolver.impl.DefaultStorIOContentResolver;
import com.pushtorefresh.storio.contentresolver.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.contentresolver.operations.delete.PreparedDeleteCollectionOfObjects;
import com.pushtorefresh.storio.contentresolver.operations.get.DefaultGetResolver;
import com.pushtorefresh.storio.contentresolver.queries.DeleteQuery;
import com.pushtorefresh.storio.sqlite.SQLiteTypeMapping;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite;
import com.pushtorefresh.storio.sqlite.operations.get.PreparedGetListOfObjects;
import com.pushtorefresh.storio.sqlite.queries.Query;

import com.alsatec.galleryvault.media.blend.bean.PrivacyMedia;
import com.alsatec.galleryvault.media.blend.db.MediaDatabaseHelper;
import com.alsatec.galleryvault.media.blend.db.PrivacyMediaCursorMapper;
import com.alsatec.galleryvault.media.blend.db.PrivacyMediaQuery;
import com.alsatec.galleryvault.media.blend.db.PrivacyMediaValuesMapper;
import com.alsatec.galleryvault.media.utils.FileEncryptor;
import com.alsatec.galleryvault.media.utils.MediaUtils;
import com.alsatec.tools.storage.StoragePaths;
import com.alsatec.tools_privacyspacy.utils.FileUtils;

import rx.Observable;
import rx.functions.Func2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrivacyMediaRepository implements com.alsatec.galleryvault.media.mvp.PrivacyMediaRepository {

    /**
     * Process-wide instance, created lazily under the lock of getInstance.
     */
    private static PrivacyMediaRepository instance;
    /**
     * Application context passed in by getInstance, so the singleton never holds on to an
     * Activity.
     */
    private Context context;
    /**
     * StorIO wrapper over the vault database, carrying the PrivacyMedia mapping from
     * initDatabases.
     */
    private StorIOSQLite database;
    /**
     * StorIO wrapper over the system content resolver. It has no type mapping, so each media store
     * query and delete here supplies its own resolver.
     */
    private StorIOContentResolver mediaStore;

    private PrivacyMediaRepository(Context context) {
        this.context = context;
        initDatabases();
    }

    /**
     * Builds both StorIO instances; the constructor calls it, so it runs before any query.
     * PrivacyMedia is mapped once, so every put, get and delete on the database goes through the
     * db mapper classes.
     */
    private void initDatabases() {

        MediaDatabaseHelper helper = MediaDatabaseHelper.getInstance(context);
        DefaultStorIOSQLite.CompleteBuilder builder = DefaultStorIOSQLite.builder().
                sqliteOpenHelper(helper);

        builder.addTypeMapping(PrivacyMedia.class, SQLiteTypeMapping.<PrivacyMedia>builder().
                putResolver(new PrivacyMediaValuesMapper(context)).
                getResolver(new PrivacyMediaCursorMapper(context)).
                deleteResolver(new PrivacyMediaQuery(context)).build());

        database = builder.build();

        mediaStore = DefaultStorIOContentResolver.builder().contentResolver(context.getContentResolver()).build();

    }

    /**
     * All vault rows, newest id first. StorIO's asRxObservable emits the current rows and emits
     * again whenever the table changes, so a subscriber can receive several lists.
     */
    @Override
    public Observable<List<PrivacyMedia>> loadPrivacyMedia() {
        Logger.info("loadPrivacyMediaObervable");
        PreparedGetListOfObjects.Builder query = database
                .get()
                .listOfObjects(PrivacyMedia.class);
        Query search;
        Query.CompleteBuilder queryBuilder;
        queryBuilder = Query.builder()
                .table("image_video");
        queryBuilder.orderBy("_id DESC");

        search = queryBuilder.build();
        return query.withQuery(search).prepare().asRxObservable();

    }

    /**
     * Reads device images and videos that are over 128 bytes and not under a .GalleryLock path.
     * Each row becomes a PrivacyMedia with a newly built vault path, and the two lists are zipped
     * into one.
     */
    @Override
    public Observable<List<PrivacyMedia>> loadGalleryMedia() {
        Logger.info("loadMediaObservable");

        com.pushtorefresh.storio.contentresolver.operations.get.PreparedGetListOfObjects.Builder imageQuery = mediaStore.get().listOfObjects(PrivacyMedia.class);
        com.pushtorefresh.storio.contentresolver.operations.get.PreparedGetListOfObjects.CompleteBuilder imageResult;
        com.pushtorefresh.storio.contentresolver.queries.Query imageSearch;
        com.pushtorefresh.storio.contentresolver.queries.Query.CompleteBuilder imageBuilder;
        imageBuilder = com.pushtorefresh.storio.contentresolver.queries.Query.builder().uri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        imageBuilder.columns(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Files.FileColumns.MIME_TYPE);

        // The LIKE test keeps files already inside the vault folder out of the gallery, and the
        // size test drops entries of 128 bytes or less. Both parts are fixed strings with no
        // caller input.
        imageBuilder.where(MediaStore.Images.Media.DATA + " NOT LIKE '%.GalleryLock%'" +
                " AND " + MediaStore.Images.Media.SIZE + " >128 ");
        imageBuilder.sortOrder(MediaStore.Images.ImageColumns._ID + " DESC");
        imageSearch = imageBuilder.build();

        imageResult = imageQuery.withQuery(imageSearch);
        imageResult.withGetResolver(new DefaultGetResolver<PrivacyMedia>() {
            @Override
            public PrivacyMedia mapFromCursor(Cursor cursor) {

                PrivacyMedia photo = new PrivacyMedia();
                String sourcePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                // The source's storage type is passed to getFullPath for the vault path and is
                // also stored on the item.
                int locationType = StoragePaths.getStorageType(sourcePath);
                photo.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
                photo.setTitle(photo.getDisplayName());
                photo.setDisplayName(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
                photo.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)));
                photo.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)));
                photo.setSourcePath(sourcePath);
                // Each image row gets a new path from buildLockPath(102), and videos use 101. Only
                // videos call setMediaType(101), which deleteFromMediaStore checks to choose the
                // video table.
                photo.setPrivacyPath(StoragePaths.getFullPath(context, MediaUtils.buildLockPath(102), locationType));
                photo.setStorageType(locationType);
                photo.setUpdateTime(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)));

                return photo;
            }
        });

        // take(1) takes only the first emitted list, so the merge in zip below sees exactly one
        // snapshot per source.
        Observable obIm = imageResult.prepare().asRxObservable().take(1);

        // Videos from the system media store
        com.pushtorefresh.storio.contentresolver.operations.get.PreparedGetListOfObjects.Builder videoQuery = mediaStore.get().listOfObjects(PrivacyMedia.class);
        com.pushtorefresh.storio.contentresolver.operations.get.PreparedGetListOfObjects.CompleteBuilder videoResult;
        com.pushtorefresh.storio.contentresolver.queries.Query videoSearch;
        com.pushtorefresh.storio.contentresolver.queries.Query.CompleteBuilder videoBuilder;
        videoBuilder = com.pushtorefresh.storio.contentresolver.queries.Query.builder().uri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        videoBuilder.columns(MediaStore.Video.Media._ID,
                MediaStore.Video.VideoColumns.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION, MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Files.FileColumns.MIME_TYPE);

        String notHiddenMediaFilter = MediaStore.Video.Media.DATA + " NOT LIKE '%.GalleryLock%'" +
                " AND " + MediaStore.Video.Media.SIZE + " >128 ";
        videoBuilder.where(notHiddenMediaFilter);
        videoBuilder.sortOrder(MediaStore.Video.Media._ID + " DESC");
        videoSearch = videoBuilder.build();

        videoResult = videoQuery.withQuery(videoSearch);
        videoResult.withGetResolver(new DefaultGetResolver<PrivacyMedia>() {
            @Override
            public PrivacyMedia mapFromCursor(Cursor cursor) {
                PrivacyMedia video = new PrivacyMedia();
                String sourcePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                int locationType = StoragePaths.getStorageType(sourcePath);
                // offset keeps video ids apart from image ids
                video.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID)) + 2000000000);
                video.setTitle(video.getDisplayName());
                video.setDisplayName(cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME)));
                video.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE)));
                video.setDurations(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                video.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)));
                video.setSourcePath(sourcePath);
                video.setPrivacyPath(StoragePaths.getFullPath(context, MediaUtils.buildLockPath(101), locationType));
                video.setStorageType(locationType);
                video.setMediaType(101);
                video.setUpdateTime(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)));

                return video;
            }
        });

        Observable obVid = videoResult.prepare().asRxObservable().take(1);

        // zip pairs the single image list with the single video list and emits once. Example:
        // images with ids 7 and 3 and a video with id 2000000009 are joined into one list.
        // Collections.sort then orders them by PrivacyMedia's compareTo, so the _ID DESC order of
        // the queries does not decide the final order.
        return Observable.zip(obIm, obVid, new Func2<List<PrivacyMedia>, List<PrivacyMedia>, List<PrivacyMedia>>() {
            @Override
            public List<PrivacyMedia> call(List<PrivacyMedia> photos, List<PrivacyMedia> videos) {
                List<PrivacyMedia> media = new ArrayList<>();
                for (PrivacyMedia p : photos) {
                    media.add(p);
                }
                for (PrivacyMedia m : videos) {
                    media.add(m);
                }
                Collections.sort(media);
                Logger.info("mapFromCursor, 2222: "
                        + media);
                return media;
            }
        });
    }

    /**
     * Synchronized so that two first calls cannot build two instances. The context of any later
     * call is ignored.
     */
    public static synchronized PrivacyMediaRepository getInstance(Context context) {
        if (instance == null) {
            instance = new PrivacyMediaRepository(context.getApplicationContext());

        }
        return instance;
    }


    /**
     * Vault rows of one album that have no bucket name, newest first. albumId is an int, so
     * joining it into the SQL string cannot alter the clause.
     */
    @Override
    public Observable<List<PrivacyMedia>> loadMediaByAlbumId(int albumId) {

        Logger.info("loadPrivacyMediaObervableById, id:" + albumId);
        PreparedGetListOfObjects.Builder query = database
                .get()
                .listOfObjects(PrivacyMedia.class);
        Query search;
        Query.CompleteBuilder queryBuilder;
        queryBuilder = Query.builder()
                .table("image_video");
        queryBuilder.where("bucket_name IS NULL "
                + " AND " + "album_id = " + albumId);
        queryBuilder.orderBy("_id DESC");

        search = queryBuilder.build();
        return query.withQuery(search).prepare().asRxObservable();

    }

    /**
     * For each media item, builds a media store operation that matches rows whose DATA equals the
     * item's source path, in the video table for videos (101) and the image table otherwise. The
     * path is bound as an argument rather than concatenated.
     */
    public void deleteFromMediaStore(List<PrivacyMedia> medias) {
        PreparedDeleteCollectionOfObjects.Builder builder =
                mediaStore.delete().objects(medias);
        builder.withDeleteResolver(new DefaultDeleteResolver<PrivacyMedia>() {
            @Override
            protected DeleteQuery mapToDeleteQuery(PrivacyMedia media) {
                DeleteQuery.CompleteBuilder queryBuilder = DeleteQuery.builder()
                        .uri(media.getMediaType() == 101 ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                // Images and video use the same DATA column name, so the image constant works for
                // both tables. The path is matched exactly, not with LIKE.
                queryBuilder.where(MediaStore.Images.Media.DATA + " =?");
                queryBuilder.whereArgs(new Object[]{media.getSourcePath()});
                return queryBuilder.build();
            }
        });

        // subscribe starts the delete and ignores what it emits, so callers learn nothing about
        // how many rows matched.
        builder.prepare().asRxObservable().subscribe();
    }

    /**
     * Selects rows by bucket name. An empty name gives rows with no bucket, album_all gives every
     * row that has a bucket, and any other name gives that bucket's rows, optionally narrowed by
     * userSearch. Example: name Camera with userSearch DCIM gives bucket_name = 'Camera' AND
     * source_path LIKE '%DCIM%'. sqlEscapeString quotes each value and doubles any single quote in
     * it; % and _ in userSearch still act as LIKE wildcards.
     */
    @Override
    public Observable<List<PrivacyMedia>> loadMediaByAlbum(String userSearch, String name) {

        String where;
        if (TextUtils.isEmpty(name)) {
            where = "bucket_name IS NULL ";
        } else if (TextUtils.equals(name, "album_all")) {
            where = "bucket_name IS NOT NULL ";
        } else {
            where = "bucket_name = " + DatabaseUtils.sqlEscapeString(name);
            // userSearch applies only to a named bucket; the empty-name and album_all cases ignore
            // it.
            if (!TextUtils.isEmpty(userSearch)) {
                where += " AND " + "source_path LIKE " + DatabaseUtils.sqlEscapeString("%" + userSearch + "%");
            }
        }

        Logger.debug("loadPrivacyAlbumPhotoObervable: where= " + where);
        PreparedGetListOfObjects.Builder query = database
                .get()
                .listOfObjects(PrivacyMedia.class);
        Query search;
        Query.CompleteBuilder queryBuilder = Query.builder()
                .table("image_video");

        queryBuilder.where(where);
        queryBuilder.orderBy("_id DESC");

        search = queryBuilder.build();
        return query.withQuery(search).prepare().asRxObservable();
    }

    /**
     * Writes the vault contents to a readable location by passing the vault path and the target
     * path to FileEncryptor.encryptFile. The source path must contain a dot: otherwise lastIndexOf
     * returns -1 and substring throws.
     */
    public void decryptMedia(PrivacyMedia media) {
        String pPath = media.getPrivacyPath();
        String sPath = media.getSourcePath();
        String mimeType = sPath.substring(sPath.lastIndexOf("."));
        File pF = new File(pPath);
        // Falls back to the copy with the extension appended, which getSharePath may have created
        // for sharing.
        if (!pF.exists()) {
            File f = new File(pPath + mimeType);
            if (f.exists()) {
                pPath = f.getPath();
            }
        }

        // Items with a bucket name go back to their original source path, and items without one go
        // to GalleryLock/Media on the vault file's storage. Example: source /sdcard/DCIM/a.jpg
        // with no bucket and a storage root of /storage/emulated/0 gives
        // /storage/emulated/0/GalleryLock/Media/a.jpg.
        String rPath = sPath;
        if (TextUtils.isEmpty(media.getBucketName())) {
            File titleFile = new File(sPath);
            String parentFolder = StoragePaths.getStoragePathByType(context, StoragePaths.getStorageType(pPath))
                    + File.separator + "GalleryLock/Media";
            rPath = parentFolder + File.separator + titleFile.getName();
        }
        FileEncryptor.encryptFile(context, pPath, rPath);
    }

    /**
     * Stores thumbnail bytes on the item before its source is encrypted into the privacy path. The
     * result is only logged, so callers get no failure signal.
     */
    public void encryptMedia(PrivacyMedia mediaRes) {
        mediaRes.setThumbnailData(MediaUtils.getMediaThumbnailBytes(context, mediaRes));
        boolean result = FileEncryptor.encryptFileStrict(context, mediaRes.getSourcePath(),
                mediaRes.getPrivacyPath()) == 0;
        Logger.error("encrypt media result" + result);
    }

    /**
     * Returns a readable copy named privacy path plus source extension; it is created from the
     * vault file on first use and reused afterwards. Example: vault /v/k with source x.mp4 gives
     * /v/k.mp4. Returns null when FileEncryptor returns nonzero or throws. Like decryptMedia, it
     * needs a dot in the source path.
     */
    @Override
    public String getSharePath(PrivacyMedia t) {

        String sPath = t.getSourcePath();
        String mimeType = sPath.substring(sPath.lastIndexOf("."));
        String privacyFile = t.getPrivacyPath();
        File f = new File(privacyFile + mimeType);
        if (f.exists()) {
            return f.getPath();
        }

        try {
            boolean result = FileEncryptor.encryptFile(context, privacyFile
                    , privacyFile + mimeType) == 0;
            if (result) {
                return privacyFile + mimeType;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Removes the vault file of one item: the extensionless vault copy, or the copy with the
     * extension that getSharePath leaves for sharing and playing.
     */
    public void clearLocalFile(PrivacyMedia media) {
        File file = new File(media.getPrivacyPath());
        if (!file.exists()) {
            String sPath = media.getSourcePath();
            int dot = sPath.lastIndexOf(".");
            // Without a dot there is no extension copy to look for, so the extensionless file
            // stays the only candidate.
            if (dot >= 0) {
                file = new File(media.getPrivacyPath() + sPath.substring(dot));
            }
        }
        // At most one file is removed, because the extension copy is tried only when the
        // extensionless file is missing. A failed delete is logged, not thrown.
        if (file.exists() && !file.delete()) {
            Logger.error("clearLocalFile failed: " + file);
        }
    }

    /**
     * Blocks the calling thread until every row is written through the put resolver set in
     * initDatabases.
     */
    public void saveMedia(List<PrivacyMedia> datas) {
        database.put().objects(datas).prepare().executeAsBlocking();
    }

    /**
     * Blocking delete through the delete resolver set in initDatabases. Files on disk are not
     * touched here; clearLocalFile handles those.
     */
    public void deleteMedia(List<PrivacyMedia> list) {
        database.delete().objects(list).prepare().executeAsBlocking();
    }

    /**
     * Scans the media directory and encrypts each plain file that has no extensionless counterpart
     * yet. It runs synchronously on the caller's thread; both presenter reload paths call it on
     * Schedulers.io().
     */
    @Override
    public void reload() {
        // re-encrypt plain files left in the media directory
        String appDir = StoragePaths.getMediaDir();
        File mediaDir = new File(appDir);
        if (!mediaDir.exists()) {
            mediaDir.mkdirs();
        }
        // listFiles returns null if the path is not a readable directory; there is then nothing
        // to process.
        File[] files = mediaDir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String fname = f.getName();
            String fPath = f.getPath();
            // Any name containing .db, and the .nomedia marker, is skipped, so neither is ever
            // encrypted.
            if (f.getName().contains(".db")
                    || TextUtils.equals(f.getName(), ".nomedia")) {
                continue;
            }

            // A file whose name without its extension already exists counts as done and is
            // skipped. Example: with /m/k and /m/k.jpg both present, /m/k.jpg is left alone; with
            // only /m/k.jpg present, it is encrypted into /m/k.
            if (FileUtils.fileExists(fname.contains(".") ? fPath.substring(0, fPath.lastIndexOf(".")) : fPath)) {
                continue;
            }
            if (fname.contains(".")) {
                String desName = fPath.substring(0, fPath.lastIndexOf("."));
                FileEncryptor.encryptFileStrict(context, f.getPath(), desName);
            } else {
                FileEncryptor.encryptFileStrict(context, f.getPath(), null);
            }
        }

    }

}
