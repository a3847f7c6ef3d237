/*
 * Service that can only be bound: each bind returns a LocalBinder whose getService gives
 * in-process clients the running service instance.
 */
package com.alsatec.galleryvault.applock.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import common.util.log.Logger;

public class AppLockAccessibilityService extends Service {
	public class LocalBinder extends Binder {
		public AppLockAccessibilityService getService() {
			return AppLockAccessibilityService.this;
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		Logger.log("AppLockAccessibilityService: onBind()");
		// Each bind gets a new binder, but every binder refers to the same service.
		return new LocalBinder();
	}

	@Override
	public void onDestroy() {
		Logger.log("AppLockAccessibilityService: onDestroy()");
		super.onDestroy();
	}
}
