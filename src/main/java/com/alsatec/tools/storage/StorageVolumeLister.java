/*
 * Lists mounted volume paths by calling StorageManager's getVolumePaths through reflection,
 * keeping only readable directories whose capacity from getTotalBytes is above zero.
 */
package com.alsatec.tools.storage;

import android.content.Context;
import android.os.storage.StorageManager;

import java.io.File;
import java.util.ArrayList;

public class StorageVolumeLister extends StorageBase {

    public ArrayList<String> getStoragePaths(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        ArrayList<String> storageVolumePaths = new ArrayList<>();

        try {
            // getVolumePaths is not public API, so it is called via reflection
            Class<?> storageClazz = storageManager.getClass();
            String[] paths = (String[]) storageClazz.getMethod("getVolumePaths").invoke(storageManager);
            for (String path : paths) {
                File file = new File(path);
                // Unreadable or non-directory entries are skipped before StatFs is tried, and the
                // zero-capacity check also drops paths where StatFs failed.
                if (!file.isDirectory() || !file.canRead())
                    continue;
                Long totalBytes = getTotalBytes(path);
                if (totalBytes > 0) {
                    storageVolumePaths.add(path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return storageVolumePaths;
    }
}
