package com.alsatec.galleryvault.media.video.repository;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import b.c.a.b.e.a.f;
import b.c.a.e.c_2;
import b.c.a.e.e.b.e;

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

/**
 * Video data access: the vault database through dataStore and the system media store through
 * mediaStore.
 */
public class VideoRepository implements com.alsatec.galleryvault.media.mvp.VideoRepository {


    private static VideoRepository instance;
    private c_2 dataStore;
    private b.c.a.b.c_2 mediaStore;
    private Context context;


    public VideoRepository(Context context) {
        this.context = context;
        initStores(context);
    }

    /**
     * Holds the application context so the singleton does not keep an activity alive.
     */
    public static synchronized VideoRepository getInstance(Context context) {
        if (instance == null) {
            instance = new VideoRepository(context.getApplicationContext());
            return instance;
        }
        return instance;
    }

    private void deleteLocalFile(PrivacyVideo video) {
        String privacyPath = video.getPrivacyPath();
        String sourcePath = video.getSourcePath();
        // Throws when the source path has no dot; the extension keeps its leading dot, for example
        // ".mp4".
        String extension = sourcePath.substring(sourcePath.lastIndexOf("."));
        File dbFile = new File(privacyPath);
        // The hidden file may also exist as a decrypted copy named privacy path plus extension;
        // only one of the two is deleted.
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
    public d.c_2<List<PrivacyVideo>> loadHiddenVideos() {
        e.a_2 vault = dataStore.b().a(PrivacyVideo.class);
        b.c.a.e.f.c_2.c_3 video = b.c.a.e.f.c_2.j().a("videos");

        // Hidden videos are the rows with no bucket name.
        video.b("bucket_name IS NULL ");

        video.a("_id DESC");
        b.c.a.e.f.c_2 hiddenVideosQuery = video.a();

        return vault.a(hiddenVideosQuery).a().b();
    }

    public void moveToVault(PrivacyVideo video) {
        video.setThumbnailData(MediaUtils.getMediaThumbnailBytes(context, video));
        FileEncryptor.encryptFileStrict(context, video.getSourcePath(), video.getPrivacyPath());
    }

    public void initStores(Context context) {
        // Without the permission both stores stay null and every query or write method throws
        // NullPointerException.
        if (PermissionHelper.hasPermission(this.context)) {
            VideoDbHelper videoDbHelper = VideoDbHelper.getInstance(context);
            b.c.a.e.d.b_2.b_3 dbStoreBuilder = b.c.a.e.d.b_2.f().a(videoDbHelper);

            b.c.a.e.b_2 dbParser = b.c.a.e.b_2.d()
                    .a(new VideoContentMapper(this.context))
                    .a(new VideoCursorMapper(this.context))
                    .a(new VideoDeleteQuery(this.context)).a();

            dbStoreBuilder.a(PrivacyVideo.class, dbParser);
            dataStore = dbStoreBuilder.a();

            mediaStore = b.c.a.b.d.a_2.d().a(context.getContentResolver()).a();
        }
    }

    @Override
    public d.c_2<List<PrivacyVideo>> loadAllVideos() {
        b.c.a.b.e.b.d_2.a_2 dataSource = mediaStore.b().a(PrivacyVideo.class);

        b.c.a.b.f.b_2.c_2 videoBuilder = b.c.a.b.f.b_2.f().a(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        videoBuilder.a("_id",
                "_display_name",
                "duration",
                "_data",
                "_size",
                "mime_type"
        );

        // Leaves out files already under .GalleryLock and tiny files of 128 bytes or less.
        videoBuilder.b("_data NOT LIKE '%.GalleryLock%' AND _size >128 ");
        videoBuilder.a("_id DESC");
        b.c.a.b.f.b_2 query = videoBuilder.a();

        b.c.a.b.e.b.d_2.b_2 videoBuildQuery = dataSource.a(query);
        videoBuildQuery.a(new b.c.a.b.e.b.a_2<PrivacyVideo>() {
            @Override
            public PrivacyVideo a(Cursor cursor) {
                PrivacyVideo privacyVideo = new PrivacyVideo();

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
                // Every listed video gets a new lock path built from code 101 on its own storage.
                privacyVideo.setPrivacyPath(StoragePaths.getFullPath(context, MediaUtils.buildLockPath(101), storageType));
                privacyVideo.setStorageType(storageType);
                return privacyVideo;
            }
        });

        return videoBuildQuery.a().b().a(1);
    }

    public void insertVideos(List<PrivacyVideo> videos) {
        dataStore.d().a(videos).a().a();
    }


    public int restoreVideo(PrivacyVideo video) {
        int resultStatus;

        String pPath = video.getPrivacyPath();
        String sPath = video.getSourcePath();

        // Throws when the source path has no dot.
        String suffix = sPath.substring(sPath.lastIndexOf("."));
        File file = new File(pPath);
        if (!file.exists()) {
            File file1 = new File(pPath + suffix);
            if (file1.exists()) {
                pPath = file1.getPath();
            }
        }
        // Hidden-only videos, with no bucket name, are restored into GalleryLock/Videos on the
        // same storage instead of their original path.
        if (TextUtils.isEmpty(video.getBucketName())) {
            int storageType = StoragePaths.getStorageType(pPath);
            File file1 = new File(sPath);
            String mediaScanPath = StoragePaths.getStoragePathByType(context, storageType);

            sPath = new StringBuffer().append(mediaScanPath).append(File.separator).append("GalleryLock/Videos").append(File.separator)
                    .append(file1.getName()).toString();
        }
        // Returns whatever status encryptFile gives; getVideoPath treats 0 as success.
        resultStatus = FileEncryptor.encryptFile(context, pPath, sPath);

        return resultStatus;
    }

    @Override
    public d.c_2<List<PrivacyVideo>> queryAlbum(String album) {
        b.c.a.b.e.b.d_2.a_2 dataSource = mediaStore.b().a(PrivacyVideo.class);

        b.c.a.b.f.b_2.c_2 videoBuilder = b.c.a.b.f.b_2.f().a(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        videoBuilder.a("_id",
                "_display_name",
                "duration",
                "_data",
                "_size",
                "mime_type"
        );

        // Quotes in the album are doubled so it cannot end the SQL string; % and _ in it still act
        // as LIKE wildcards.
        String conditionSql = "_data NOT LIKE '%.GalleryLock%' AND _size >128  AND _data LIKE '%" + escapeQuotes(album) + "%'";

        videoBuilder.b(conditionSql);
        videoBuilder.a("_id DESC");
        b.c.a.b.f.b_2 query = videoBuilder.a();
        b.c.a.b.e.b.d_2.b_2 videoBuildQuery = dataSource.a(query);
        videoBuildQuery.a(new b.c.a.b.e.b.a_2<PrivacyVideo>() {
            @Override
            public PrivacyVideo a(Cursor cursor) {
                PrivacyVideo privacyVideo = new PrivacyVideo();

                String dataPath = cursor.getString(cursor.getColumnIndex("_data"));
                int storageType = StoragePaths.getStorageType(dataPath);

                // Unlike loadAllVideos, no offset is added, so these ids can clash with vault row
                // ids.
                privacyVideo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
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

        return videoBuildQuery.a().b().a(1);
    }


    public void deleteVideoPath(String path) {
        // A null target is passed; what that does is decided inside FileEncryptor.
        FileEncryptor.encryptFileStrict(context, path, null);
    }


    /**
     * 清除单个视频的本地文件
     */
    public PrivacyVideo clearLocalFile(PrivacyVideo video) {
        deleteLocalFile(video);
        return video;
    }

    public void updateVideos(List<PrivacyVideo> videos) {
        dataStore.a().a(videos).a().a();
    }

    @Override
    public d.c_2<List<PrivacyVideo>> queryAlbumSorted(String album, String albumName) {
        String sqlCondition;
        if (TextUtils.isEmpty(albumName)) {
            // Empty album name selects hidden-only videos; "album_all" selects every video that
            // has an album.
            sqlCondition = "bucket_name IS NULL ";  //限制条件
        } else {
            if (TextUtils.equals(albumName, "album_all")) {
                sqlCondition = "bucket_name IS NOT NULL ";  //限制条件
            } else {
                sqlCondition = "bucket_name = '" + escapeQuotes(albumName) + "'";
                if (!TextUtils.isEmpty(album)) {
                    // The album filter applies only with a named album.
                    sqlCondition += " AND source_path LIKE '%" + escapeQuotes(album) + "%'";  //限制条件
                }
            }
        }

        e.a_2 vault = dataStore.b().a(PrivacyVideo.class);
        b.c.a.e.f.c_2.c_3 sort = b.c.a.e.f.c_2.j().a("videos");
        sort.b(sqlCondition);  //限制条件
        sort.a("_id DESC");
        b.c.a.e.f.c_2 topVideosQuery = sort.a();
        return vault.a(topVideosQuery).a().b();
    }

    @Override
    public String getVideoPath(PrivacyVideo video) {

        String pPath = video.getPrivacyPath();
        String sPath = video.getSourcePath();
        // The decrypted copy sits next to the hidden file, named with the source extension; an
        // existing copy is reused.
        String suffix = sPath.substring(sPath.lastIndexOf("."));
        File file = new File(pPath + suffix);
        if (file.exists()) {
            return file.getPath();
        }
        try {
            // Result 0 counts as success; any other result or an exception returns null.
            int result = FileEncryptor.encryptFile(context, pPath, pPath + suffix);
            if (result == 0) {
                return pPath + suffix;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public void deleteVideos(List<PrivacyVideo> videos) {
        f.a_2 deleteBuilder = mediaStore.a().a(videos);
        deleteBuilder.a(new b.c.a.b.e.a.a_2<PrivacyVideo>() {
            @Override
            protected b.c.a.b.f.a_2 a(PrivacyVideo video) {
                b.c.a.b.f.a_2.c_2 deleter = b.c.a.b.f.a_2.d().a(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

                // Media store rows are matched by full file path, not by id.
                deleter.a("_data =?");
                deleter.a(new Object[]{video.getSourcePath()});

                return deleter.a();
            }
        });
        deleteBuilder.a().b().b();
    }

    @Override
    public void loadAll() {
        String videoDir = StoragePaths.getVideoDir();
        File dir = new File(videoDir);
        if (dir.exists()) {
            // listFiles returns null when the path is not a readable folder, and the loop then
            // throws.
            File[] files = dir.listFiles();
            for (File file : files) {
                String name = file.getName();
                String path = file.getPath();
                // Skips database files and .nomedia, which live in this folder too.
                if (file.getName().contains(".db") || TextUtils.equals(file.getName(), ".nomedia")) {
                    continue;
                }
                if (FileUtils.fileExists(file.getAbsolutePath())) {
                    continue;
                }
                if (name.contains(".")) {
                    // Strips the last extension to get the target path, for example "abc.mp4"
                    // gives "abc".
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
        // Doubling single quotes is the SQL string escape; null passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

}
