/*
 * Treats the lock as active only when FingerprintUnlockManager reports an unlock mode from 3 to 7;
 * every other mode gives false.
 */
package com.alsatec.galleryvault.util;

import android.content.Context;

import com.alsatec.galleryvault.applock.service.FingerprintUnlockManager;

public class LockStateHelper {
    public static boolean isLockActive(Context context) {
        int mode = FingerprintUnlockManager.getInstance().getUnlockMode(context);
        // The switch always replaces this initial value.
        boolean lockActive = true;
        switch (mode) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                lockActive = true;
                break;
            default:
                lockActive = false;
        }
        return lockActive;
    }
}
