/*
 * Supplies getTotalBytes, which reports a volume's capacity from StatFs and returns 0 when the
 * path can't be measured; StorageVolumeLister treats that 0 as a reason to drop the volume.
 */
package com.alsatec.tools.storage;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.util.Map;

/**
 * Base class for storage volume detection.
 */
public abstract class StorageBase {
    private final static Map<String, String> vars = System.getenv();
    private final String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static Long getTotalBytes(String path) {
        try {
            StatFs stats = new StatFs(path);
            // The long getters exist only from API 18 (JELLY_BEAN_MR2); older releases fall back
            // to the int getters.
            boolean VALID_STATFS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
            long blockSize = VALID_STATFS ? stats.getBlockSizeLong()
                    : stats.getBlockSize();
            long blockCount = VALID_STATFS ? stats.getBlockCountLong()
                    : stats.getBlockCount();
            // Capacity is block size times block count, e.g. 4096 × 1,000,000 = 4,096,000,000
            // bytes; both operands are already long, so the product does not overflow an int.
            return blockSize * blockCount;
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }

    }
}
