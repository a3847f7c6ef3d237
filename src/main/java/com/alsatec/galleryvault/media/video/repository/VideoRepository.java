/*
 * Loads videos from two stores and moves files between plain and vault locations. The vault SQLite
 * table is reached through StorIO with the three custom resolvers. The system media store is
 * reached through a content resolver and mapped inline. initStores fills both stores only when
 * PermissionHelper grants access; every query or write here needs them. Vault files are located
 * from privacyPath, which may exist as is or with the source's extension appended. File movement
 * goes through FileEncryptor, and an empty bucket name marks a video that restores into the app's
 * own GalleryLock folder.
 */
package com.alsatec.galleryvault.media.video.repository;

import android.content.Context;
import android.database.Cursor;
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

import com.alsatec.galleryvault.media.utils.FileEncryptor;
import com.alsatec.galleryvault.media.utils.MediaUtils;
import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.galleryvault.media.video.database.VideoContentMapper;
import com.alsatec.galleryvault.media.video.database.VideoCursorMapper;
import com.alsatec.galleryvault.media.video.database.VideoDbHelper;
import com.alsatec.galleryvault.media.video.database.VideoDeleteQuery;
import com.alsatec.galleryvault.util.PermissionHelper;
import com.alsatec.tools.storage.StoragePaths;
import com.alsatec.tools_privacyspacy.utils.FileUtils;

import java.io.File;
import java.util.List;

import rx.Observable;

public class VideoRepository implements com.alsatec.galleryvault.media.mvp.VideoRepository {


    /**
     * Lazily built by getInstance; the public constructor can still create separate instances.
     */
    private static VideoRepository instance;
    /**
     * The vault table, with PrivacyVideo mapped through VideoContentMapper, VideoCursorMapper and
     * VideoDeleteQuery.
     */
    private StorIOSQLite dataStore;
    /**
     * The system content resolver, used for MediaStore video queries and deletions.
     */
    private StorIOContentResolver mediaStore;
    private Context context;


    public VideoRepository(Context context) {
        this.context = context;
        initStores(context);
    }

    public static synchronized VideoRepository getInstance(Context context) {
        if (instance == null) {
            instance = new VideoRepository(context.getApplicationContext());
            return instance;
        }
        return instance;
    }

    /**
     * The vault file may exist as privacyPath or as privacyPath plus the source's extension. Only
     * one is removed: the bare path if it exists, otherwise the suffixed one. The sourcePath must
     * contain a dot, or substring receives -1 and throws.
     */
    private void deleteLocalFile(PrivacyVideo video) {
        String privacyPath = video.getPrivacyPath();
        String sourcePath = video.getSourcePath();
        String extension = sourcePath.substring(sourcePath.lastIndexOf("."));
        File dbFile = new File(privacyPath);
        if (!dbFile.exists()) {
            File file = new File(privacyPath + extension);
            if (file.exists()) {
                file.delete();
            }
        } else {
            dbFile.delete();
        }

    }

    @Override
    public Observable<List<PrivacyVideo>> loadHiddenVideos() {
        // Rows without a bucket name, newest first. Unlike the media store loads, no take(1) is
        // applied to this observable.
        PreparedGetListOfObjects.Builder vault = dataStore.get().listOfObjects(PrivacyVideo.class);
        com.pushtorefresh.storio.sqlite.queries.Query.CompleteBuilder video = com.pushtorefresh.storio.sqlite.queries.Query.builder().table("videos");

        video.where("bucket_name IS NULL ");

        video.orderBy("_id DESC");
        com.pushtorefresh.storio.sqlite.queries.Query hiddenVideosQuery = video.build();

        return vault.withQuery(hiddenVideosQuery).prepare().asRxObservable();
    }

    /**
     * The thumbnail is taken first, while the source is still at its original path. Nothing is
     * written to the database here; insertVideos does that.
     */
    public void moveToVault(PrivacyVideo video) {
        video.setThumbnailData(MediaUtils.getVideoThumbnailBytes(context, video));
        FileEncryptor.encryptFileStrict(context, video.getSourcePath(), video.getPrivacyPath());
    }

    public void initStores(Context context) {
        // Without permission both stores stay null, and every method that uses dataStore or
        // mediaStore then throws NullPointerException.
        if (PermissionHelper.hasPermission(this.context)) {
            VideoDbHelper videoDbHelper = VideoDbHelper.getInstance(context);
            DefaultStorIOSQLite.CompleteBuilder dbStoreBuilder = DefaultStorIOSQLite.builder().sqliteOpenHelper(videoDbHelper);

            SQLiteTypeMapping<PrivacyVideo> dbParser = SQLiteTypeMapping.<PrivacyVideo>builder()
                    .putResolver(new VideoContentMapper(this.context))
                    .getResolver(new VideoCursorMapper(this.context))
                    .deleteResolver(new VideoDeleteQuery(this.context)).build();

            dbStoreBuilder.addTypeMapping(PrivacyVideo.class, dbParser);
            dataStore = dbStoreBuilder.build();

            mediaStore = DefaultStorIOContentResolver.builder().contentResolver(context.getContentResolver()).build();
        }
    }

    @Override
    public Observable<List<PrivacyVideo>> loadAllVideos() {
        com.pushtorefresh.storio.contentresolver.operations.get.PreparedGetListOfObjects.Builder dataSource = mediaStore.get().listOfObjects(PrivacyVideo.class);

        com.pushtorefresh.storio.contentresolver.queries.Query.CompleteBuilder videoBuilder = com.pushtorefresh.storio.contentresolver.queries.Query.builder().uri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        videoBuilder.columns("_id",
                "_display_name",
                "duration",
                "_data",
                "_size",
                "mime_type"
        );

        // Excludes files whose path contains ".GalleryLock" and files of 128 bytes or less.
        videoBuilder.where("_data NOT LIKE '%.GalleryLock%' AND _size >128 ");
        videoBuilder.sortOrder("_id DESC");
        com.pushtorefresh.storio.contentresolver.queries.Query query = videoBuilder.build();

        com.pushtorefresh.storio.contentresolver.operations.get.PreparedGetListOfObjects.CompleteBuilder videoBuildQuery = dataSource.withQuery(query);
        videoBuildQuery.withGetResolver(new DefaultGetResolver<PrivacyVideo>() {
            @Override
            public PrivacyVideo mapFromCursor(Cursor cursor) {
                PrivacyVideo privacyVideo = new PrivacyVideo();

                // Storage type comes from the file path and decides where privacyPath is rooted. A
                // media _id of 57 becomes id 2000000057.
                String dataPath = cursor.getString(cursor.getColumnIndex("_data"));
                int storageType = StoragePaths.getStorageType(dataPath);

                //媒体库中的id加上偏移量
                privacyVideo.setId(cursor.getInt(cursor.getColumnIndex("_id")) + 2000000000);
                privacyVideo.setDisplayName(cursor.getString(cursor.getColumnIndex("_display_name")));
                privacyVideo.setTitle(privacyVideo.getDisplayName());
                privacyVideo.setSize(cursor.getLong(cursor.getColumnIndex("_size")));
                privacyVideo.setDurations(cursor.getLong(cursor.getColumnIndex("duration")));
                privacyVideo.setMimeType(cursor.getString(cursor.getColumnIndex("mime_type")));
                privacyVideo.setSourcePath(dataPath);
                // Sets a new lock path inside the same storage as the source file.
                privacyVideo.setPrivacyPath(StoragePaths.getFullPath(context, MediaUtils.buildLockPath(101), storageType));
                privacyVideo.setStorageType(storageType);
                return privacyVideo;
            }
        });

        // take(1) ends the stream after the first list, so the media store query is not re-run on
        // later changes.
        return videoBuildQuery.prepare().asRxObservable().take(1);
    }

    public void insertVideos(List<PrivacyVideo> videos) {
        // Runs synchronously on the calling thread. Each video is updated if its id matches a row,
        // otherwise inserted with a new autoincrement id.
        dataStore.put().objects(videos).prepare().executeAsBlocking();
    }


    /**
     * Returns FileEncryptor's status; getVideoPath treats 0 as success. The vault file is looked
     * up the same way as in deleteLocalFile.
     */
    public int decryptVideo(PrivacyVideo video) {
        int resultStatus;

        String pPath = video.getPrivacyPath();
        String sPath = video.getSourcePath();

        String suffix = sPath.substring(sPath.lastIndexOf("."));
        File file = new File(pPath);
        if (!file.exists()) {
            File file1 = new File(pPath + suffix);
            if (file1.exists()) {
                pPath = file1.getPath();
            }
        }
        // With no bucket name the target is not the original path. Source "/a/DCIM/clip.mp4" on
        // storage "/storage/emulated/0" becomes "/storage/emulated/0/GalleryLock/Videos/clip.mp4".
        if (TextUtils.isEmpty(video.getBucketName())) {
            int storageType = StoragePaths.getStorageType(pPath);
            File file1 = new File(sPath);
            String mediaScanPath = StoragePaths.getStoragePathByType(context, storageType);

            sPath = new StringBuffer().append(mediaScanPath).append(File.separator).append("GalleryLock/Videos").append(File.separator)
                    .append(file1.getName()).toString();
        }
        resultStatus = FileEncryptor.encryptFile(context, pPath, sPath);

        return resultStatus;
    }

    @Override
    public Observable<List<PrivacyVideo>> queryAlbum(String album) {
        com.pushtorefresh.storio.contentresolver.operations.get.PreparedGetListOfObjects.Builder dataSource = mediaStore.get().listOfObjects(PrivacyVideo.class);

        com.pushtorefresh.storio.contentresolver.queries.Query.CompleteBuilder videoBuilder = com.pushtorefresh.storio.contentresolver.queries.Query.builder().uri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        videoBuilder.columns("_id",
                "_display_name",
                "duration",
                "_data",
                "_size",
                "mime_type"
        );

        // Quotes in album are doubled, but % and _ in it still act as LIKE wildcards.
        String conditionSql = "_data NOT LIKE '%.GalleryLock%' AND _size >128  AND _data LIKE '%" + escapeQuotes(album) + "%'";

        videoBuilder.where(conditionSql);
        videoBuilder.sortOrder("_id DESC");
        com.pushtorefresh.storio.contentresolver.queries.Query query = videoBuilder.build();
        com.pushtorefresh.storio.contentresolver.operations.get.PreparedGetListOfObjects.CompleteBuilder videoBuildQuery = dataSource.withQuery(query);
        videoBuildQuery.withGetResolver(new DefaultGetResolver<PrivacyVideo>() {
            @Override
            public PrivacyVideo mapFromCursor(Cursor cursor) {
                PrivacyVideo privacyVideo = new PrivacyVideo();

                String dataPath = cursor.getString(cursor.getColumnIndex("_data"));
                int storageType = StoragePaths.getStorageType(dataPath);

                // The same offset as loadAllVideos, so that the put of a hidden video never
                // matches (and overwrites) a vault row with the same _id.
                privacyVideo.setId(cursor.getInt(cursor.getColumnIndex("_id")) + 2000000000);
                privacyVideo.setDisplayName(cursor.getString(cursor.getColumnIndex("_display_name")));
                privacyVideo.setTitle(privacyVideo.getDisplayName());
                privacyVideo.setSize(cursor.getLong(cursor.getColumnIndex("_size")));
                privacyVideo.setDurations(cursor.getLong(cursor.getColumnIndex("duration")));
                privacyVideo.setMimeType(cursor.getString(cursor.getColumnIndex("mime_type")));
                privacyVideo.setSourcePath(dataPath);
                privacyVideo.setPrivacyPath(StoragePaths.getFullPath(context, MediaUtils.buildLockPath(101), storageType));
                privacyVideo.setStorageType(storageType);
                return privacyVideo;
            }
        });

        return videoBuildQuery.prepare().asRxObservable().take(1);
    }


    public void deleteVideoPath(String path) {
        // Passes a null destination to FileEncryptor.
        FileEncryptor.encryptFileStrict(context, path, null);
    }


    /**
     * 清除单个视频的本地文件
     */
    public PrivacyVideo clearLocalFile(PrivacyVideo video) {
        // Deletes the files only and returns the same instance; the vault row stays until
        // deleteVideos.
        deleteLocalFile(video);
        return video;
    }

    public void deleteVideos(List<PrivacyVideo> videos) {
        // Blocking delete by _id through VideoDeleteQuery.
        dataStore.delete().objects(videos).prepare().executeAsBlocking();
    }

    @Override
    public Observable<List<PrivacyVideo>> queryAlbumSorted(String album, String albumName) {
        String sqlCondition;
        // Three cases. An empty albumName gives unbucketed rows, as in loadHiddenVideos.
        // "album_all" gives every bucketed row. Any other name matches that bucket exactly. For
        // example, ("DCIM", "Camera") gives "bucket_name = 'Camera' AND source_path LIKE
        // '%DCIM%'".
        if (TextUtils.isEmpty(albumName)) {
            sqlCondition = "bucket_name IS NULL ";  //限制条件
        } else {
            if (TextUtils.equals(albumName, "album_all")) {
                sqlCondition = "bucket_name IS NOT NULL ";  //限制条件
            } else {
                sqlCondition = "bucket_name = '" + escapeQuotes(albumName) + "'";
                if (!TextUtils.isEmpty(album)) {
                    // source_path holds relative paths in this table, so album must match part of
                    // the relative form.
                    sqlCondition += " AND source_path LIKE '%" + escapeQuotes(album) + "%'";  //限制条件
                }
            }
        }

        PreparedGetListOfObjects.Builder vault = dataStore.get().listOfObjects(PrivacyVideo.class);
        com.pushtorefresh.storio.sqlite.queries.Query.CompleteBuilder sort = com.pushtorefresh.storio.sqlite.queries.Query.builder().table("videos");
        sort.where(sqlCondition);  //限制条件
        sort.orderBy("_id DESC");
        com.pushtorefresh.storio.sqlite.queries.Query topVideosQuery = sort.build();
        return vault.withQuery(topVideosQuery).prepare().asRxObservable();
    }

    @Override
    public String getVideoPath(PrivacyVideo video) {

        // Reuses an existing privacyPath-plus-extension file; "/v/abc" with source "x.mp4" checks
        // "/v/abc.mp4". Otherwise FileEncryptor writes that file, and it is returned only on
        // status 0; any other result or exception returns null.
        String pPath = video.getPrivacyPath();
        String sPath = video.getSourcePath();
        String suffix = sPath.substring(sPath.lastIndexOf("."));
        File file = new File(pPath + suffix);
        if (file.exists()) {
            return file.getPath();
        }
        try {
            int result = FileEncryptor.encryptFile(context, pPath, pPath + suffix);
            if (result == 0) {
                return pPath + suffix;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public void deleteFromMediaStore(List<PrivacyVideo> videos) {
        // Media store rows are matched by _data equal to the video's source path, not by id, since
        // the ids here carry the offset.
        PreparedDeleteCollectionOfObjects.Builder deleteBuilder = mediaStore.delete().objects(videos);
        deleteBuilder.withDeleteResolver(new DefaultDeleteResolver<PrivacyVideo>() {
            @Override
            protected DeleteQuery mapToDeleteQuery(PrivacyVideo video) {
                DeleteQuery.CompleteBuilder deleter = DeleteQuery.builder().uri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

                deleter.where("_data =?");
                deleter.whereArgs(new Object[]{video.getSourcePath()});

                return deleter.build();
            }
        });
        // The delete starts on subscribe, and its result and errors are not observed.
        deleteBuilder.prepare().asRxObservable().subscribe();
    }

    @Override
    public void reload() {
        // Walks the video directory and passes each file through FileEncryptor, skipping database
        // files (which includes "video.db-journal"), ".nomedia", and any file whose extensionless
        // path already exists. "abc.mp4" with no "abc" beside it goes to ".../abc"; a file without
        // a dot gets a null destination. A missing directory is created instead.
        String videoDir = StoragePaths.getVideoDir();
        File dir = new File(videoDir);
        if (dir.exists()) {
            // listFiles returns null when the path is not a readable folder; there is then
            // nothing to process.
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                String name = file.getName();
                String path = file.getPath();
                if (file.getName().contains(".db") || TextUtils.equals(file.getName(), ".nomedia")) {
                    continue;
                }
                if (FileUtils.fileExists(name.contains(".") ? path.substring(0, path.lastIndexOf(".")) : path)) {
                    continue;
                }
                if (name.contains(".")) {
                    path = path.substring(0, path.lastIndexOf("."));
                    FileEncryptor.encryptFileStrict(context, file.getPath(), path);
                } else {
                    FileEncryptor.encryptFileStrict(context, file.getPath(), null);
                }
            }
        } else {
            dir.mkdirs();
        }
    }

    // 转义SQL字符串中的单引号
    private static String escapeQuotes(String value) {
        // "Bob's" becomes "Bob''s"; null is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

}
