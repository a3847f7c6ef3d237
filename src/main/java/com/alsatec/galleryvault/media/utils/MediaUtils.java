/*
 * Media helpers that build PrivacyPhoto and PrivacyVideo records from a picked Uri, generate
 * relative lock paths, format playback durations and make thumbnails. They also check packages and
 * stored media, clear temp files and manage a one-shot tip flag. The two builders resolve the Uri
 * to a file path and look that path up in MediaStore, falling back to the file itself when no row
 * matches. They then derive the private destination by passing buildLockPath and the source's
 * storage type to StoragePaths.getFullPath. The share-tip flag lives in the same "media_prefs"
 * preferences that CoverStore uses.
 */
package com.alsatec.galleryvault.media.utils;

import common.util.log.Logger;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;
import com.alsatec.galleryvault.media.Photo.d.ImageDatabaseHelper;
import com.alsatec.galleryvault.media.Photo.utils.PhotoPathUtils;
import com.alsatec.galleryvault.media.Photo.utils.PhotoUtils;
import com.alsatec.galleryvault.media.blend.bean.PrivacyMedia;
import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.galleryvault.media.video.database.VideoDbHelper;
import com.alsatec.galleryvault.util.PermissionHelper;
import com.alsatec.tools.storage.StoragePaths;
import com.alsatec.tools_privacyspacy.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class MediaUtils {
    /**
     * Read once, when the class loads.
     */
    public static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String cameraDirPath = externalStoragePath + "/DCIM/Camera";

    /**
     * Returns an empty PrivacyPhoto when the MediaStore query returns null. If any step throws,
     * the exception is caught and the photo is returned only partly filled. The cursor is closed
     * in finally on every path.
     */
    public static PrivacyPhoto buildPhotoFromUri(Context context, Uri uri) {
        PrivacyPhoto photo = new PrivacyPhoto();

        Cursor photoCursor = null;
        try {
            Uri allImagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Images.Media.TITLE, MediaStore.Images.Media.MIME_TYPE};
            String imagePath = PhotoPathUtils.getPathFromUri(context, uri);
            String selection = MediaStore.Images.Media.DATA + "=?";
            String[] selectionArgs = new String[]{imagePath};
            photoCursor = context.getContentResolver().query(allImagesUri, projection, selection, selectionArgs, null);

            if (photoCursor != null) {
                String title = "";
                String mime_type = "";
                // When no MediaStore row matches the path, the file name and an extension-based
                // MIME type are used for the title and type.
                if (photoCursor.moveToFirst()) {
                    int titleIndex = photoCursor.getColumnIndex(MediaStore.Images.Media.TITLE);
                    title = photoCursor.getString(titleIndex);

                    int mimeTypeIndex = photoCursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
                    mime_type = photoCursor.getString(mimeTypeIndex);
                } else {
                    File photoFile = new File(imagePath);

                    title = photoFile.getName();
                    mime_type = getMimeType(photoFile);
                }
                int storageId = getStorageId(context, imagePath);

                photo.setOriginalPath(imagePath);
                // buildLockPath(100) gives ".GalleryLock/.photo/" followed by 16 random
                // characters, which StoragePaths.getFullPath resolves with the source's storage
                // id.
                photo.setPrivacyPath(StoragePaths.getFullPath(context, MediaUtils.buildLockPath(100), storageId));
                photo.setTitle(title);
                photo.setMimeType(mime_type);

                photo.setAddedTime(String.valueOf(System.currentTimeMillis()));
                // Read from the original path, so the source file must still be there when this
                // runs.
                byte[] thumbnailData = PhotoUtils.getThumbnailBytes(imagePath);
                photo.setThumbnail(thumbnailData);
                photo.setStorageId(getStorageId(context, imagePath));


                Logger.debug("buildPhotoFromUri: " + imagePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return photo;
        } finally {
            if (photoCursor != null) {
                photoCursor.close();
            }
        }


        return photo;
    }

    /**
     * Unlike buildPhotoFromUri, this method catches only the IOException from MediaPlayer; any
     * other exception reaches the caller. A null cursor returns an empty PrivacyVideo.
     */
    public static PrivacyVideo buildVideoFromUri(Context context, Uri uri) {
        PrivacyVideo video = new PrivacyVideo();

        Uri allImagesUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION
        };
        String imagePath = PhotoPathUtils.getPathFromUri(context, uri);
        String selection = MediaStore.Video.Media.DATA + "=?";
        String[] selectionArgs = new String[]{imagePath};
        Cursor videoCursor = context.getContentResolver().query(allImagesUri, projection, selection, selectionArgs, null);

        if (videoCursor == null) {
            return video;
        }
        String title = "";
        String displayName = "";
        String mime_type = "";
        long duration = 0;


        File videoFile = new File(imagePath);
        if (videoCursor.moveToFirst()) {
            int titleIndex = videoCursor.getColumnIndex(MediaStore.Video.Media.TITLE);
            title = videoCursor.getString(titleIndex);

            int displayNameIndex = videoCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
            displayName = videoCursor.getString(displayNameIndex);

            int mimeTypeIndex = videoCursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
            mime_type = videoCursor.getString(mimeTypeIndex);

            int durationIndex = videoCursor.getColumnIndex(MediaStore.Video.Media.DURATION);
            duration = videoCursor.getLong(durationIndex);
        } else {
            title = videoFile.getName();
            displayName = videoFile.getName();
            mime_type = getMimeType(videoFile);

            // Without a MediaStore row, the duration is probed by preparing a MediaPlayer on the
            // file. If that throws IOException, the duration stays 0.
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(imagePath);
                player.prepare();
                player.stop();
                duration = player.getDuration();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // File.length() is 0 when the file does not exist.
        long size = videoFile.length();

        int storageId = getStorageId(context, imagePath);
        video.setDurations(duration);
        video.setSourcePath(imagePath);
        video.setPrivacyPath(StoragePaths.getFullPath(context, MediaUtils.buildLockPath(101), storageId));
        video.setTitle(title);
        video.setSize(size);
        video.setDisplayName(displayName);
        video.setMimeType(mime_type);

        video.setDateAdded(String.valueOf(System.currentTimeMillis()));
        video.setStorageType(storageId);

        videoCursor.close();
        return video;
    }

    public static int getStorageId(Context context, String imagePath) {
        return StoragePaths.getStorageType(imagePath);
    }

    /**
     * Maps the text after the last dot to a MIME type, so "clip.mp4" looks up "mp4". A name with
     * no dot, or one ending in a dot, gives "". An extension MimeTypeMap does not know gives null.
     */
    private static String getMimeType(File file) {
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        String fileName = file.getName();

        if (fileName.contains(".") && fileName.charAt(fileName.length() - 1) != '.') {
            int pos = fileName.lastIndexOf(".");
            String extension = fileName.substring(pos + 1, fileName.length());
            String mimeType = myMime.getMimeTypeFromExtension(extension);
            return mimeType;
        }
        return "";
    }


    /**
     * Builds a path relative to a storage root. 100 adds ".photo", 101 adds ".video", 102 adds
     * ".media", and any other value adds no subfolder. For example, 101 gives
     * ".GalleryLock/.video/" followed by FileUtils.randomString(16).
     */
    public static String buildLockPath(int mediaType) {
        String path = ".GalleryLock";
        switch (mediaType) {
            case 100:
                path += File.separator + ".photo";
                break;
            case 101:
                path += File.separator + ".video";
                break;
            case 102:
                path += File.separator + ".media";
                break;

            default:
                break;
        }
        path += File.separator + FileUtils.randomString(16);
        return path;

    }

    /**
     * Both branches produce the same shape: "mm:ss", or "h:mm:ss" when there are hours. For
     * example, 3,725,000 ms gives "1:02:05" and 65,000 ms gives "01:05".
     */
    public static String formatDuration(long duration) {
        if (isSupportedLocale()) {
            return formatDurationManual(duration);
        }
        return formatDurationLocalized(duration);
    }

    /**
     * Locale.equals compares language, country and variant exactly. So "de_DE" matches GERMANY but
     * "de_AT" does not, and ENGLISH matches only a bare "en".
     */
    private static boolean isSupportedLocale() {
        Locale current = Locale.getDefault();

        return current.equals(Locale.ENGLISH)
                || current.equals(Locale.CHINA)
                || current.equals(Locale.TAIWAN)
                || current.equals(Locale.UK)
                || current.equals(Locale.US)
                || current.equals(Locale.FRANCE)
                || current.equals(Locale.GERMANY)
                || current.equals(Locale.ITALY);
    }

    public static String formatDurationManual(long duration) {
        // The cast applies to duration before the division, so values above Integer.MAX_VALUE
        // milliseconds (about 24.8 days) wrap around. Hours are not capped at 24.
        int totalSeconds = (int) duration / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        StringBuilder sb = new StringBuilder(10);
        if (hours > 0) {
            sb.append(hours);
            sb.append(":");
        }
        if (minutes < 10) {
            sb.append("0");
        }

        sb.append(minutes);
        sb.append(":");
        if (seconds < 10) {
            sb.append("0");
        }
        sb.append(seconds);

        return sb.toString();
    }

    /**
     * Uses Locale.ENGLISH so the digits stay ASCII whatever the device locale.
     */
    public static String formatDurationLocalized(long durationValue) {
        int duration = (int) durationValue;
        int sec = duration / 1000 % 60;
        int min = duration / 1000 / 60 % 60;
        int hr = duration / 1000 / 60 / 60;

        if (hr > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hr, min, sec);
        } else {
            return String.format(Locale.ENGLISH, "%02d:%02d", min, sec);
        }
    }

    /**
     * Sends the system media scanner a broadcast to rescan the path; a null or empty path is
     * ignored.
     */
    public static void scanMediaFile(Context context, String mediaPath) {
        if (TextUtils.isEmpty(mediaPath)) {
            return;
        }
        File photoFile = new File(mediaPath);
        Uri fileUri = Uri.fromFile(photoFile);
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
        context.sendBroadcast(scanIntent);
    }

    /**
     * getPackageInfo throws when the package is absent; that exception is swallowed and false is
     * returned.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Reports false without the permission PermissionHelper checks. Otherwise it counts the rows
     * in the "images" and "videos" tables with blocking queries on the calling thread, and returns
     * true when either count is above zero.
     */
    public static boolean hasPrivateMedia(Context context) {
        if (!PermissionHelper.hasPermission(context)) {
            return false;
        }
        int imagesCount = com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite.builder().sqliteOpenHelper(ImageDatabaseHelper.getInstance(context)).build().get().numberOfResults().withQuery(com.pushtorefresh.storio.sqlite.queries.Query.builder().table("images").build()).prepare().executeAsBlocking();
        int videosCount = com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite.builder().sqliteOpenHelper(VideoDbHelper.getInstance(context)).build().get().numberOfResults().withQuery(com.pushtorefresh.storio.sqlite.queries.Query.builder().table("videos").build()).prepare().executeAsBlocking();
        return imagesCount > 0 || videosCount > 0;
    }

    /**
     * Deletes only the direct children of the temp folder; a non-empty subfolder stays, because
     * File.delete fails on it. The scanner is then told to rescan the folder path. Any exception
     * is swallowed.
     */
    public static void clearTempFiles(Context context) {
        try {
            String tempFolderPath = StoragePaths.getTempDir();
            File tempFolder = new File(tempFolderPath);
            if (!tempFolder.exists()) {
                return;
            }
            final File[] files = tempFolder.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (file.exists()) {
                    file.delete();
                }
            }
            scanMediaFile(context, StoragePaths.getTempDir());
        } catch (Exception e) {

        }
    }

    /**
     * Returns an empty array, not null, when no frame can be taken from the video's source path.
     */
    public static byte[] getVideoThumbnailBytes(Context context, PrivacyVideo video) {

        Bitmap bitmap = createVideoThumbnail(video.getSourcePath());
        if (bitmap == null) {
            return new byte[]{};
        }

        byte[] thumbnailData = PhotoUtils.bitmapToBytes(bitmap);
        return thumbnailData;
    }


    public static Bitmap createVideoThumbnail(String path) {
        // ThumbnailUtils returns null when it cannot decode a frame.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        return bitmap;
    }

    /**
     * Returns true only while "show_share_tip" is unset or true, and clears it in passing, so the
     * first call returns true and later calls return false. apply() writes the change
     * asynchronously.
     */
    public static boolean consumeShareTip(Context context) {
        SharedPreferences globalPrefs = context.getSharedPreferences("media_prefs", Context.MODE_PRIVATE);
        boolean showShareTip = globalPrefs.getBoolean("show_share_tip", true);
        if (showShareTip) {
            globalPrefs.edit().putBoolean("show_share_tip", false).apply();
        }
        return showShareTip;
    }

    /**
     * Type 100 reads an image thumbnail from the source path and 101 grabs a video frame. Any
     * other type gives an empty array.
     */
    public static byte[] getMediaThumbnailBytes(Context context, PrivacyMedia media) {
        if (media.getMediaType() == 100) {
            return PhotoUtils.getThumbnailBytes(media.getSourcePath());
        } else if (media.getMediaType() == 101) {
            Bitmap bitmap = createVideoThumbnail(media.getSourcePath());
            if (bitmap == null) {
                return new byte[]{};
            }

            byte[] thumbnailData = PhotoUtils.bitmapToBytes(bitmap);
            return thumbnailData;
        }

        return new byte[]{};
    }

    /**
     * Takes the dominant swatch of a palette of up to 8 colours, falling back to the vibrant
     * colour and then to Color.BLUE. A null bitmap returns blue at once.
     */
    public static int getDominantColor(Bitmap bitmap) {
        if (bitmap == null) {
            return Color.BLUE;
        }
        android.support.v7.graphics.Palette.Builder builder = android.support.v7.graphics.Palette.from(bitmap);
        builder.maximumColorCount(8);

        android.support.v7.graphics.Palette palette = builder.generate();
        return palette.getDominantColor(palette.getVibrantColor(Color.BLUE));
    }
}
