/*
 * Passes a file from a source path to a destination path through FileUtils after checking both
 * ends. encryptFile returns -1 when the source is missing or the destination folder cannot be
 * created. Otherwise it renames the destination so an existing file is not overwritten, calls
 * FileUtils.moveFile, and asks the media scanner to index the final path. encryptFileStrict skips
 * the renaming and the scan, throws when the folder cannot be made, and calls
 * FileUtils.moveFileIfNonEmpty.
 */
package com.alsatec.galleryvault.media.utils;

import common.util.log.Logger;

import android.content.Context;
import android.text.TextUtils;

import com.alsatec.tools.storage.StoragePaths;
import com.alsatec.tools_privacyspacy.utils.FileUtils;

import java.io.File;

public class FileEncryptor {

    /**
     * An empty source path skips the existence check and is passed to FileUtils unchanged.
     */
    public static int encryptFile(Context context, String sourcePath, String destPath) {
        if (!TextUtils.isEmpty(sourcePath) && !new File(sourcePath).exists()) {
            Logger.error("encryptFile: source file does not exist.");
            return -1;
        }

        if (!TextUtils.isEmpty(destPath)) {
            File destFile = new File(destPath);
            if (!destFile.getParentFile().exists() && !destFile.getParentFile().mkdirs()) {
                Logger.error("encryptFile: dest dir make failed.");
                return -1;
            }

            if (destFile.exists()) {
                // Example: if "/a/img.jpg" exists, "/a/img1.jpg", "/a/img2.jpg" and so on are
                // tried until one is free. In "/a/b.d/file" the last dot comes before the last
                // separator, so the result is "/a/b.d/file1". A name such as "/a/.nomedia" becomes
                // "/a/1.nomedia".
                int idx = 1;
                // A destination without a dot in its file name gets the number appended at the end.
                int ext_pos = destPath.lastIndexOf(".");
                if (ext_pos <= destPath.lastIndexOf(File.separator)) {
                    ext_pos = destPath.length();
                }
                String ext = destPath.substring(ext_pos);
                String newDestPath = destPath.substring(0, ext_pos);
                while (new File(newDestPath + idx + ext).exists()) {
                    idx++;
                }
                destPath = newDestPath + idx + ext;
            }

        }

        int result = FileUtils.moveFile(sourcePath, destPath);

        // The scan is requested with the possibly renamed path, whatever moveFile returned.
        MediaUtils.scanMediaFile(context, destPath);

        return result;
    }


    public static int encryptFileStrict(Context context, String sourcePath, String destPath) {
        if (!TextUtils.isEmpty(sourcePath) && !new File(sourcePath).exists()) {
            Logger.error("encryptFile: source file does not exist.");
            return -1;
        }

        if (!TextUtils.isEmpty(destPath)) {
            File destFile = new File(destPath);
            File destDirFile = destFile.getParentFile();
            // A folder that cannot be made only aborts the call when the source's storage type is
            // not 10; for type 10 the move is still attempted.
            if (!destDirFile.exists() && !destDirFile.mkdirs()
                    && StoragePaths.getStorageType(sourcePath) != 10) {
                Logger.error("encryptFile: dest dir make failed.");

                    throw new RuntimeException("Error access SD card, permission denied");
            }
        }

        return FileUtils.moveFileIfNonEmpty(sourcePath, destPath);
    }
}
