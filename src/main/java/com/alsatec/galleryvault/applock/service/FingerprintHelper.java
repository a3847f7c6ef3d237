/*
 * Reports whether fingerprint unlock can be offered on this device.
 */
package com.alsatec.galleryvault.applock.service;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

public class FingerprintHelper {

	/**
	 * Returns whether fingerprint hardware is present with enrolled fingerprints;
	 * always true below API 23.
	 */
	public static boolean isFingerprintAvailable(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			FingerprintManager fpm = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
			// A missing service and an absent sensor both count as unavailable.
			if (fpm == null || !fpm.isHardwareDetected()) {
				return false;
			}
			if (!fpm.hasEnrolledFingerprints()) {
				return false;
			}
			return true;
		}
		return true;
	}

}
