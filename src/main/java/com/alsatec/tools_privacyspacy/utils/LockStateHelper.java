/*
 * Reads and writes lock settings as booleans in one private preferences file, and finds which app
 * package is in the foreground. Each getter opens that file and returns one key with its own
 * default, and each setter writes one key and commits it. isLockRequired picks the finger-lock
 * flag or the lock-UI flag according to a level. Foreground lookup uses recent usage events on
 * Lollipop and later and the running-task list below that; getForegroundPackageSafe also falls
 * back to the task list when no usage stats come back.
 */
package com.alsatec.tools_privacyspacy.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

import java.util.List;

public class LockStateHelper {

  private static final String START_TYPE_VIEW_LOCK_APP = "view_lock_app";
  private static final String PASS_LOCK_PREF_NAME = "GalleryLockPrefs";

  private static final String KEY_FINGERLOCK = "password_fingerlock";
  private static final String KEY_NEED_LOCK = "need_lock_ui";
  private static final String KEY_NEED_TIP_PASSWORD = "need_tip_password";


  private static final String KEY_HAS_APP_QUESTION = "has_app_question";

  private static final String ACTION_START_UNLOCK_ACTIVITY = "ACTION_START_UNLOCK_ACTIVITY";
  private static final String PACKAGE_START_GUIDE_ACTIVITY = "start_type";

  /**
   * Levels at or above 3 make isLockRequired read the finger-lock flag, and lower levels read the
   * lock-UI flag.
   */
  public static final int LEVEL_VIEW_LOCK_APP = 3;

  /**
   * Held only in memory, apart from the stored flag that isFingerLockEnabled reads.
   */
  public static boolean fingerprintEnabled = false;

  /** Set when Back on the lock overlay of another app sent the user home. */
  public static boolean reselctBackBtn = false;

  /** Set when the vault leaves for the camera, so that its return is not locked again. */
  public static boolean lockSkipped = false;

  /**
   * Marks that the activity is about to open the camera (or another app for a result): the next
   * return to the vault must not bring up the lock screen.
   */
  public static void skipNextLock(Activity activity) {
    lockSkipped = true;
  }

  public static boolean isFingerLockEnabled(Context context) {
    // Mode 0 is MODE_PRIVATE, the same file the setters write; false is returned until
    // setFingerLockEnabled stores a value.
    SharedPreferences preferences = context.getSharedPreferences(
        PASS_LOCK_PREF_NAME, 0);
    return preferences.getBoolean(KEY_FINGERLOCK, false);
  }

  public static String getTopPackageByTask(Context context) {
    ActivityManager activityManager = (ActivityManager) context
        .getSystemService(Context.ACTIVITY_SERVICE);
    // getRunningTasks(1) is called once; an empty list makes this return null.
    List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
    if (tasks != null && !tasks.isEmpty() && tasks.get(0)
        != null) {
      ComponentName cn = tasks.get(0).topActivity;
      if (cn != null) {
        return cn.getPackageName();
      }
    }
    return null;
  }

  /**
   * Unlike getForegroundPackageSafe, this does not check usage access first, so on Lollipop and
   * later it never uses the task list.
   */
  public static String getForegroundPackage(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      return getTopPackageByUsageStats(context);
    } else {
      return getTopPackageByTask(context);
    }
  }

  public static String getTopPackageByUsageStats(Context context) {
    long ts = System.currentTimeMillis();
    UsageStatsManager usageStatsManager = (UsageStatsManager) context
        .getSystemService(Context.USAGE_STATS_SERVICE);
    UsageEvents.Event event = new UsageEvents.Event();
    // Only the last 10 seconds (10000 ms) are read; if the foreground app came up earlier than
    // that, no event matches and null is returned.
    UsageEvents events = usageStatsManager.queryEvents(ts - 10000L, ts);
    String currentActivity = null;
    // Each MOVE_TO_FOREGROUND event overwrites the result, so the last one read wins; for example,
    // events for A and then B return B.
    while (events.hasNextEvent()) {
      events.getNextEvent(event);
      if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
        currentActivity = event.getPackageName();
      }
    }
    return currentActivity;
  }

  public static String getForegroundPackageSafe(Context context) {
    // When the usage stats query comes back empty, this uses getRunningTasks instead.
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && hasUsageStatsPermission(context)) {
      return LockStateHelper.getTopPackageByUsageStats(context);
    } else {
      return LockStateHelper.getTopPackageByTask(context);
    }
  }

  public static boolean isNeedLockUi(Context context) {
    SharedPreferences preferences = context.getSharedPreferences(
        PASS_LOCK_PREF_NAME, 0);
    return preferences.getBoolean(KEY_NEED_LOCK, false);
  }

  public static boolean hasAppQuestion(Context context) {
    SharedPreferences preferences = context.getSharedPreferences(
        PASS_LOCK_PREF_NAME, 0);
    return preferences.getBoolean(KEY_HAS_APP_QUESTION, false);
  }

  public static boolean hasUsageStatsPermission(Context context) {
    long ts = System.currentTimeMillis();
    UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context
        .USAGE_STATS_SERVICE);
    // Reads stats from time 0 up to now; any non-empty result counts as access granted, and an
    // empty one counts as no access, even when the device simply has no usage recorded.
    List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(
        UsageStatsManager.INTERVAL_BEST, 0, ts);
    return queryUsageStats != null && !queryUsageStats.isEmpty();
  }

  public static boolean isNeedTipPassword(Context context) {
    SharedPreferences preferences = context.getSharedPreferences(
        PASS_LOCK_PREF_NAME, 0);
    // Defaults to true, unlike the other flags, so this reports true until false is stored through
    // setNeedTipPassword.
    return preferences.getBoolean(KEY_NEED_TIP_PASSWORD, true);
  }

  /**
   * Sends a service intent limited to this app's own package, with action
   * ACTION_START_UNLOCK_ACTIVITY and extra start_type set to view_lock_app.
   */
  public static void startUnlockActivity(Context context) {
    Intent startGuideIntent = new Intent();
    startGuideIntent.setPackage(context.getPackageName());
    startGuideIntent.setAction(ACTION_START_UNLOCK_ACTIVITY);
    startGuideIntent.putExtra(PACKAGE_START_GUIDE_ACTIVITY, START_TYPE_VIEW_LOCK_APP);
    context.startService(startGuideIntent);
  }

  public static void setFingerLockEnabled(Context context, boolean enable) {
    Editor editor = context.getSharedPreferences(PASS_LOCK_PREF_NAME, Context.MODE_PRIVATE).edit();
    editor.putBoolean(KEY_FINGERLOCK, enable);
    // commit saves synchronously and blocks the calling thread until the file is written.
    editor.commit();
  }

  public static void setHasAppQuestion(Context context, boolean enable) {
    Editor editor = context.getSharedPreferences(PASS_LOCK_PREF_NAME, Context.MODE_PRIVATE).edit();
    editor.putBoolean(KEY_HAS_APP_QUESTION, enable);
    editor.commit();
  }

  public static void setNeedLockUi(Context context, boolean enable) {
    Editor editor = context.getSharedPreferences(PASS_LOCK_PREF_NAME, Context.MODE_PRIVATE).edit();
    editor.putBoolean(KEY_NEED_LOCK, enable);
    editor.commit();
  }

  public static boolean isLockRequired(Context context, int level) {
    // For example, level 3 returns the finger-lock flag and level 2 returns the need_lock_ui flag.
    if (level >= LEVEL_VIEW_LOCK_APP) {
      return isFingerLockEnabled(context);
    }
    return isNeedLockUi(context);
  }

  public static void setNeedTipPassword(Context context, boolean enable) {
    Editor editor = context.getSharedPreferences(PASS_LOCK_PREF_NAME, Context.MODE_PRIVATE).edit();
    editor.putBoolean(KEY_NEED_TIP_PASSWORD, enable);
    editor.commit();
  }
}
