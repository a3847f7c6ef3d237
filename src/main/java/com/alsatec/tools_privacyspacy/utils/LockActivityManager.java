/*
 * Keeps a static list of open lock-screen activities so that they can be closed together.
 * addActivity records an activity only when its runtime class name equals one of two fixed lock
 * activity names, and removeActivity drops it again. finishLockActivities calls finish on each
 * matching entry but does not take it out of the list.
 */
package com.alsatec.tools_privacyspacy.utils;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import common.util.log.Logger;

public class LockActivityManager {

	/**
	 * Shared by every caller; it holds only activities that passed the name test in addActivity.
	 */
	public static List<AppCompatActivity> activities = new ArrayList<AppCompatActivity>();

	public static void addActivity(AppCompatActivity compatActivity) {
		Logger.debug("addActivity: compatActivity=" + compatActivity.getClass().getName());
		String lockActivityName = "com.alsatec.galleryvault.applock.ui.UnlockActivity";
		
		String lockActivityName2 = "com.alsatec.galleryvault.theme.LockThemeActivity";
		
		String activityName = compatActivity.getClass().getName();
		// Matching is by exact class name, so a subclass of either lock activity is not recorded.
		if(lockActivityName.equals(activityName) || lockActivityName2.equals(activityName)){
			activities.add(compatActivity);
		}
	}

	public static void removeActivity(AppCompatActivity compatActivity) {
		Logger.debug("removeActivity: compatActivity=" + compatActivity.getClass().getName());
		if (activities.contains(compatActivity)) {
			activities.remove(compatActivity);
		}
	}

	public static void finishLockActivities() {
		try {
			for (Activity activity : activities) {
				Logger.debug("removeSpecificActivity: compatActivity=" + activity.getClass().getName());
				String lockActivityName = "com.alsatec.galleryvault.applock.ui.UnlockActivity";
				
				String lockActivityName2 = "com.alsatec.galleryvault.theme.LockThemeActivity";
				
				String activityName = activity.getClass().getName();
				// Repeats the name test from addActivity; any exception thrown while finishing is
				// caught and printed, and the rest of the list is then skipped.
				if(lockActivityName.equals(activityName) || lockActivityName2.equals(activityName)){
					activity.finish();
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
