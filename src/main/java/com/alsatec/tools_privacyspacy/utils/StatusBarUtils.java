/*
 * Colours an activity's status bar. On Lollipop and later it sets the window's status bar colour.
 * On KitKat it makes the status bar translucent and adds a coloured view, as tall as the status
 * bar, to the decor view. A colour of -1 means none was given: Lollipop then leaves the bar
 * unchanged, and KitKat uses a faint translucent black.
 */
package com.alsatec.tools_privacyspacy.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class StatusBarUtils {
  /**
   * Black at alpha 0x20, used on KitKat when no colour is passed.
   */
  private static final int translucentColor = Color.parseColor("#20000000");

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public static void setStatusBarColor2(Activity activity, int statusColor) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// >=android 5.0
      if (statusColor != -1) {
        activity.getWindow().setStatusBarColor(statusColor);
      }
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {// >=android 4.4
      activity.getWindow().addFlags(
          WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      int statusBarHeight = getStatusBarHeight(activity);
      int color = translucentColor;
      ViewGroup decorViewGroup = (ViewGroup) activity.getWindow()
          .getDecorView();
      if (statusColor != -1) {
        color = statusColor;
      }
      // Each call adds a new tagged view; none is found again or replaced here, so repeated calls
      // add more views.
      View statusBarView = new View(activity);
      statusBarView.setTag("StatusBarView");
      ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
      statusBarView.setBackgroundColor(color);
      decorViewGroup.addView(statusBarView, layoutParams);

    }

  }

  public static int getStatusBarHeight(Context context) {
    int result = 0;
    // Looks up the platform dimension by name at runtime; 0 is returned if no such resource
    // exists.
    int resourceId = context.getResources().getIdentifier("status_bar_height",
        "dimen", "android");
    if (resourceId > 0) {
      result = context.getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }

}
