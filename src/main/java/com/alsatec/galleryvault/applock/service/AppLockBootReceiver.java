/*
 * Starts the app-lock boot service in response to system broadcasts. After boot it always starts
 * the service with packagename "applock" and isfromboot true, and after a package install it
 * passes the installed package name. Screen unlock, connectivity changes and Wi-Fi changes start
 * the service only when it is not already running. Each start intent is addressed by action and
 * limited to this app's package.
 */
package com.alsatec.galleryvault.applock.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import common.util.log.Logger;

import java.util.List;

public class AppLockBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			Intent intent1 = new Intent();
			intent1.setAction("com.alsatec.galleryvault.APP_LOCK_BOOT_SERVICE");
			intent1.setPackage(context.getPackageName());
			intent1.putExtra("packagename", "applock");
			intent1.putExtra("isfromboot", true);
			context.startService(intent1);
		} else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
			// The data string has the form "package:<name>", and dropping its first 8 characters
			// (the length of "package:") turns "package:com.example.app" into "com.example.app".
			String packageName = intent.getDataString().trim().substring(8);
			Intent intent1 = new Intent();
			intent1.setAction("com.alsatec.galleryvault.APP_LOCK_BOOT_SERVICE");
			intent1.setPackage(context.getPackageName());
			intent1.putExtra("packagename", packageName);
			context.startService(intent1);
		} else if (action.equals("android.intent.action.USER_PRESENT")) {
			startBootServiceIfNotRunning(context);
		} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			startBootServiceIfNotRunning(context);
		} else if ((action.equals(WifiManager.RSSI_CHANGED_ACTION)) || (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) || (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION))) {
			startBootServiceIfNotRunning(context);
		}
	}

	private void startBootServiceIfNotRunning(Context context) {
		if (!isServiceRunning(context, "com.alsatec.galleryvault.applock.service.AppLockBootService")) {
			Intent intent = new Intent();
			intent.setAction("com.alsatec.galleryvault.APP_LOCK_BOOT_SERVICE");
			intent.setPackage(context.getPackageName());
			intent.putExtra("packagename", "applock");
			intent.putExtra("isfromboot", true);
			context.startService(intent);
		}
	}

	private boolean isServiceRunning(Context context, String className) {
		boolean isWork = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans at most 150 running services and matches them by class name; on newer platform
		// versions this call reports only the caller's own services.
		List<ActivityManager.RunningServiceInfo> infos = am.getRunningServices(150);
		if (infos.size() <= 0) {
			return false;
		}
		for (int i = 0; i < infos.size(); i++) {
			if (infos.get(i).service.getClassName().toString().equals(className)) {
				isWork = true;
				break;
			}
		}

		Logger.log("isServiceWork=" + isWork);
		return isWork;
	}
}
