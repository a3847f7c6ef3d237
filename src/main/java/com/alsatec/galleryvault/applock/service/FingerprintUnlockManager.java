/*
 * Chooses and runs the fingerprint unlock path for the lock screen and reports outcomes to one
 * UnlockResultListener. The mode number is held in a process-wide singleton and saved as
 * "unlock_mode" in the "AppLockPrefs" preferences; getUnlockMode takes it from memory, then from
 * preferences, then from device detection. startUnlockService stores the listener, checks that a
 * credential exists, and then starts platform fingerprint authentication (mode 6) or a broadcast
 * exchange (mode 4). stopUnlockService undoes the same mode's work and drops the listener, and
 * outcomes reach the listener as 0 for an error, 1 for a failed match and 2 for success.
 */
package com.alsatec.galleryvault.applock.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.Toast;

import com.fortrust.privatespace.R;

import common.util.log.Logger;

public class FingerprintUnlockManager {
	private static FingerprintUnlockManager instance;

	/**
	 * 0 means the mode is not known yet, and getUnlockMode replaces it before it is used.
	 */
	private int unlockMode = 0;
	private boolean samsungVerifySession = false;
	private CancellationSignal cancelSignal;
	private FprintMatchReceiver receiver;
	private UnlockResultListener callback;

	private FingerprintUnlockManager() {
	}

	public static FingerprintUnlockManager getInstance() {
		if (instance == null) {
			instance = new FingerprintUnlockManager();
		}
		return instance;
	}

	/**
	 * A platform sensor detected on API 23 or later gives 6, the vendor check gives 7 below API
	 * 23, and anything else gives 1; the result is then saved.
	 */
	private void initUnlockMode(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			FingerprintManager fpm = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
			if (fpm != null && fpm.isHardwareDetected()) {
				Logger.log("initFpState sdk >=23 && isHardwareDetected");
				unlockMode = 6;
			}
		} else if (isSamsungSensorSupported(context)) {
			Logger.log("initFpState sdk < 23 && isSamsungSensorSupport");
			unlockMode = 7;
		}
		if (unlockMode == 0) {
			unlockMode = 1;
			Logger.log("initFpState currUnlockMode = " + unlockMode);
		}

		SharedPreferences settings = context.getApplicationContext().getSharedPreferences("AppLockPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("unlock_mode", unlockMode);
		editor.commit();
	}

	/**
	 * Always returns false, so detection never selects 7.
	 */
	private boolean isSamsungSensorSupported(Context context) {
		boolean rtn = false;
		Logger.log("[isSupport][isSamsungSensorSupport]" + rtn);
		return rtn;
	}


	/**
	 * In mode 4 the receiver is unregistered from the given context, so pass the context that was
	 * used to start.
	 */
	public void stopUnlockService(Context context) {
		switch (getUnlockMode(context)) {
			case 3:
				break;
			case 4:
				if (receiver != null) {
					context.unregisterReceiver(receiver);
				}
				break;
			case 5:
				break;
			case 6:
				if (cancelSignal != null) {
					// Cancelling the signal ends the pending authenticate call, and setting it to
					// null marks it as stopped.
					cancelSignal.cancel();
					cancelSignal = null;
				}
				break;
			case 7:
				Logger.log("stopUnLockService: mSamsungVerifySession enter" + samsungVerifySession);
				break;
			default:
				break;
		}

		if (callback != null) {
			callback = null;
		}
	}

	/**
	 * The preference is written before the field is set, and later getUnlockMode calls in this
	 * process use the field without reading preferences again.
	 */
	public void setUnlockMode(Context context, int mode) {
		SharedPreferences settings = context.getApplicationContext().getSharedPreferences("AppLockPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("unlock_mode", mode);
		editor.commit();
		unlockMode = mode;
	}

	public int getUnlockMode(Context context) {
		if (unlockMode == 0) {
			SharedPreferences settings = context.getApplicationContext().getSharedPreferences("AppLockPrefs", Context.MODE_PRIVATE);
			unlockMode = settings.getInt("unlock_mode", 0);
		}
		if (unlockMode == 0) {
			initUnlockMode(context);
		}
		Logger.log("getUnLockMode currUnlockMode:" + unlockMode);
		return unlockMode;
	}

	/**
	 * Reads only the cached field, so it returns false until getUnlockMode has loaded a mode, even
	 * when a sensor mode is stored.
	 */
	public boolean isSensorMode() {
		if ((unlockMode == 3) || (unlockMode == 4) || (unlockMode == 5) || (unlockMode == 6) || (unlockMode == 7)) {
			return true;
		}
		return false;
	}


	/**
	 * Modes 1 to 5 and 7 always pass, while unknown values fail; mode 6 passes only with enrolled
	 * fingerprints and shows a toast when there are none.
	 */
	public boolean checkHasCipher(Context context) {
		int mode = getUnlockMode(context);
		Logger.log("checkHasCipher: mode = " + mode);
		boolean hasCipher = false;
		switch (mode) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 7:
				hasCipher = true;
				break;
			case 6:
				FingerprintManager fManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
				if (fManager.hasEnrolledFingerprints()) {
					hasCipher = true;
					Logger.log("checkHasCipher: hasCipher = " + hasCipher);
				} else {
					Toast.makeText(context.getApplicationContext(), context.getString(R.string.applock_not_fp), android.widget.Toast.LENGTH_SHORT).show();
					hasCipher = false;
				}
				break;
		}
		return hasCipher;
	}

	public void startUnlockService(Context context, UnlockResultListener callback) {
		// The listener is stored before the credential check, so it stays set even when the method
		// returns early.
		this.callback = callback;
		int mode = getUnlockMode(context);
		if (!checkHasCipher(context)) {
			return;
		}
		Logger.log("startUnLockService: mode:" + mode);

		switch (mode) {
			case 3:
				break;
			case 4:
				receiver = new FprintMatchReceiver();
				// The receiver is registered before the lock request is sent, so it is already
				// listening when the unlock reply is broadcast.
				IntentFilter mFilter = new IntentFilter();
				mFilter.addAction("ma.fprint.match.APP_UNLOCK");
				context.registerReceiver(receiver, mFilter);
				Intent mIntent = new Intent();
				mIntent.setAction("ma.fprint.match.APP_LOCK");
				context.sendBroadcast(mIntent);
				break;
			case 5:
				break;
			case 6:
				cancelSignal = new CancellationSignal();
				FingerprintManager fManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
				// No crypto object, no flags and no handler are passed, and outcomes arrive
				// through FingerprintAuthCallback.
				fManager.authenticate(null, cancelSignal, 0, new FingerprintAuthCallback(), null);
				break;
			default:
				if (mode == 7) {
					isSamsungSensorSupported(context);
					Logger.log("startUnLockService: mSamsungVerifySession enter");
				}
				break;
		}
	}

	class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {
		FingerprintAuthCallback() {
		}

		/**
		 * Error codes are not passed on; every error is reported as 0.
		 */
		public void onAuthenticationError(int errMsgId, CharSequence errString) {
			if (callback != null) {
				callback.onUnlockResult(0);
			}
		}

		/**
		 * A finger that does not match is reported as 1, and authentication keeps running after
		 * it.
		 */
		public void onAuthenticationFailed() {
			if (callback != null) {
				callback.onUnlockResult(1);
			}
		}

		public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {

			if (callback != null) {
				callback.onUnlockResult(2);
			}
		}
	}

	public interface UnlockResultListener {
		public void onUnlockResult(int result);
	}

	class FprintMatchReceiver extends BroadcastReceiver {
		FprintMatchReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.log("MAFPReceiver onReceive action:" + action);
			// Only the unlock action is acted on, and it always reports success as 2.
			if (action.equals("ma.fprint.match.APP_UNLOCK")) {
				if (callback != null) {
					callback.onUnlockResult(2);
				}
			}
		}
	}

}
