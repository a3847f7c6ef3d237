/*
 * Builds the fixed private-folder layout under .GalleryLock on primary external storage, creates
 * those folders with .nomedia markers, and classifies volume paths as storage type 10, 11 or 12.
 * getRelativePath and getFullPath convert between absolute paths and paths relative to a volume;
 * both go through getStoragePathByType, which loads the volume list from StorageVolumeLister once
 * and keeps it in volumePaths for the rest of the process.
 */
package com.alsatec.tools.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import common.util.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class StoragePaths {

    /**
     * Read once when the class loads, so every directory below stays fixed for the process even if
     * storage changes later.
     */
    public final static String externalPath = Environment.getExternalStorageDirectory().getPath();
    /**
     * Environment snapshot taken at class load; isSecondary and isUsb search it.
     */
    private static Map<String, String> envVars = System.getenv();
    /**
     * E.g. with primary storage at /storage/emulated/0 this is /storage/emulated/0/.GalleryLock,
     * and photoDir is /storage/emulated/0/.GalleryLock/.photo.
     */
    private final static String galleryLockDir = externalPath + File.separator + ".GalleryLock";
    private final static String appDir = galleryLockDir + "/.app";
    private final static String photoDir = galleryLockDir + "/.photo";
    private final static String videoDir = galleryLockDir + "/.video";
    private final static String mediaDir = galleryLockDir + "/.media";
    private final static String fileDir = galleryLockDir + "/.file";
    private final static String notesDir = galleryLockDir + "/.notes";
    private final static String recorderDir = galleryLockDir + "/.recorder";
    private final static String themeDir = galleryLockDir + "/.theme";
    private final static String tempDir = galleryLockDir + "/.temp";
    /**
     * The share folders nest one level deeper, e.g. docDir ends in .GalleryLock/.share/.doc.
     */
    private final static String shareDir = galleryLockDir + File.separator + ".share";
    private final static String docDir = shareDir + File.separator + ".doc";
    private final static String sharePhotoDir = shareDir + File.separator + ".photo";
    private final static String shareVideoDir = shareDir + File.separator + ".video";

    /**
     * Null until the first getStoragePathByType call fills it; after that, volumes mounted or
     * removed later are not seen.
     */
    private static ArrayList<String> volumePaths;

    public static String getAppDir() {
        return appDir;
    }

    public static String getGalleryLockDir() {
        return galleryLockDir;
    }

    public static String getDocDir() {
        return docDir;
    }

    public static String getFileDir() {
        return fileDir;
    }

    public static String getMediaDir() {
        return mediaDir;
    }

    public static String getNotesDir() {
        return notesDir;
    }

    public static String getPhotoDir() {
        return photoDir;
    }

    public static String getSharePhotoDir() {
        return sharePhotoDir;
    }

    public static String getRecorderDir() {
        return recorderDir;
    }

    public static String getTempDir() {
        return tempDir;
    }

    public static String getThemeDir() {
        return themeDir;
    }

    public static String getVideoDir() {
        return videoDir;
    }

    public static String getShareVideoDir() {
        return shareVideoDir;
    }

    /**
     * Each call creates a folder with mkdirs and puts a .nomedia file in it so the Android media
     * scanner skips its contents; return values are ignored, so a failure here is silent. shareDir
     * has no call of its own and is created as the parent of docDir.
     */
    public static void ensureDirs() {
        createNoMediaFile(getGalleryLockDir());
        createNoMediaFile(getAppDir());
        createNoMediaFile(getPhotoDir());
        createNoMediaFile(getVideoDir());
        createNoMediaFile(getMediaDir());
        createNoMediaFile(getFileDir());
        createNoMediaFile(getNotesDir());
        createNoMediaFile(getRecorderDir());
        createNoMediaFile(getThemeDir());
        createNoMediaFile(getTempDir());
        createNoMediaFile(getDocDir());
        createNoMediaFile(getSharePhotoDir());
        createNoMediaFile(getShareVideoDir());
    }

    /**
     * Queries the volumes afresh on every call; only getStoragePathByType caches the result.
     */
    public static ArrayList<String> getStoragePaths(Context context) {
        StorageVolumeLister lister = new StorageVolumeLister();
        ArrayList<String> storagePaths = lister.getStoragePaths(context);
        return storagePaths;
    }


    /**
     * True when exactly one of two facts holds: the path contains the primary storage path, or
     * primary storage is removable. E.g. /storage/emulated/0/DCIM on non-removable primary storage
     * gives true; on removable primary storage the same path gives false, and paths elsewhere give
     * true.
     */
    public static boolean isExternal(String path) {
        String EX_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (path.contains(EX_PATH) && Environment.isExternalStorageRemovable())
            return false;
        return path.contains(EX_PATH) || Environment.isExternalStorageRemovable();
    }

    public static boolean isSecondary(String path) {
        // Checks both a fresh getenv lookup and the class-load snapshot, so either value appearing
        // as a substring of the path counts.
        String env = System.getenv("SECONDARY_STORAGE");
        String envVar = envVars.get("SECONDARY_STORAGE");
        if (env != null && path.contains(env)) return true;
        return envVar != null && path.contains(envVar);
    }

    /**
     * True if the path contains "usb" in any case, or if some environment variable whose name
     * contains "usb" has a value containing the whole path.
     */
    public static boolean isUsb(String path) {
        // Locale.ENGLISH keeps lower-casing stable regardless of the device locale.
        String lower = path.toLowerCase(Locale.ENGLISH);
        if (lower.contains("usb")) return true;
        for (String key : envVars.keySet()) {
            if (envVars.get(key).contains(path)) {
                lower = key.toLowerCase(Locale.ENGLISH);
                if (lower.contains("usb")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true if .nomedia already exists or was just created, and false when createNewFile
     * returns false or throws. The folder chain is made first because createNewFile needs an
     * existing parent.
     */
    public static boolean createNoMediaFile(String dir) {
        File directory = new File(dir);
        File noMediaFile = new File(directory, ".nomedia");
        if (noMediaFile.exists()){
            return true;
        }else {
            directory.mkdirs();
        }
        Logger.debug(".nomedia file is " + noMediaFile.getPath());
        try {
            return noMediaFile.createNewFile();
        } catch (IOException e) {
            Logger.debug("create .nomedia fail " + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * The tests run in order, so a path that passes isExternal is 10 even if it would also match
     * the secondary or USB checks.
     */
    public static int getStorageType(String path) {
        //ExternalStorage,SecondaryStorage,UsbExternalStorage
        if (isExternal(path)) {
            return 10;
        } else if (isSecondary(path)) {
            return 11;
        } else if (isUsb(path)) {
            return 12;
        } else {//无法分析出存储类型的，按照SecondaryStorage处理
            return 11;
        }
    }

    /**
     * Paths inside .GalleryLock are cut from that folder onward, e.g.
     * /storage/emulated/0/.GalleryLock/.photo/a.jpg becomes .GalleryLock/.photo/a.jpg. Otherwise
     * the volume path for storageType is stripped along with one separator, e.g. volume
     * /storage/ABCD-1234 (18 chars) and /storage/ABCD-1234/DCIM/x.jpg give DCIM/x.jpg. Only
     * lengths are compared, so fullPath is assumed to begin with that volume path; empty input
     * returns an empty string.
     */
    public static String getRelativePath(Context context, String fullPath, int storageType) {
        if (TextUtils.isEmpty(fullPath)) {
            return "";
        }
        if (fullPath.contains(".GalleryLock")) {
            // indexOf takes the first occurrence of the folder name.
            return fullPath.substring(fullPath.indexOf(".GalleryLock"));
        }
        String storagePath = getStoragePathByType(context, storageType);
        if (TextUtils.isEmpty(storagePath)) {
            return fullPath; //无法获取到对应存储类型的storagePath
        }
        // A full path no longer than the volume path, such as the volume root itself, has no
        // relative part.
        if (storagePath.length() >= fullPath.length())
            return "";
        else
            return fullPath.substring(storagePath.length() + 1, fullPath.length());
    }

    /**
     * Joins the volume path for storageType with relativePath; if no volume of that type is found,
     * the type-10 volume is used instead, e.g. type 12 with no USB volume falls back to external
     * storage.
     */
    public static String getFullPath(Context context, String relativePath, int storageType) {
        String storagePath = getStoragePathByType(context, storageType);
        if (TextUtils.isEmpty(storagePath)) {
            storagePath = getStoragePathByType(context, 10);
        }
        return (storagePath + File.separator + relativePath);
    }


    /**
     * Returns the first cached volume whose getStorageType equals storageType, or null if none
     * does, including when the volume list is empty.
     */
    public static String getStoragePathByType(Context context, int storageType) {
        String storagePath = null;
        if (volumePaths == null) {
            volumePaths = getStoragePaths(context);
        }
        for (String temp : volumePaths) {
            if (getStorageType(temp) == storageType) {
                storagePath = temp;
                break;
            }
        }
        return storagePath;
    }
}
