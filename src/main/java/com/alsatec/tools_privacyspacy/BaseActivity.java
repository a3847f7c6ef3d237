/*
 * Registers every subclass instance with LockActivityManager from onCreate to onDestroy and offers
 * status-bar helpers. The four protected flags are only declared here, and subclasses set and read
 * them. initStatusBar builds on initWindow, and setStatusBarColor hands the colour to
 * StatusBarUtils.
 */
package com.alsatec.tools_privacyspacy;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alsatec.tools_privacyspacy.utils.LockActivityManager;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;

/**
 * Base of the app's activities. Each one registers with LockActivityManager while it lives, so
 * finishLockActivities() can close the lock screens; the manager keeps only those.
 */
public class BaseActivity extends AppCompatActivity {

    /** Set by the unlock screen once its content is shown. */
    protected boolean isAppInForeground;
    /** Set by the screens that are themselves a lock screen. */
    protected boolean isLockActivity;
    /** Set by the lock-wallpaper screens. */
    protected boolean themePage;
    /** Set before the camera is opened, so its return does not bring up the lock screen. */
    protected boolean skipLockScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and removed before super.onDestroy, so the manager only
        // holds activities between those two points.
        LockActivityManager.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        LockActivityManager.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Lets the window paint the status bar itself, so setStatusBarColor takes effect (API 21+).
     */
    protected void initWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // While the translucent flag is set, the window ignores a status-bar colour, so it is
            // cleared before the bar is drawn by the window.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * As initWindow, and lays the content out under the status bar (translucent status on API
     * 19-20).
     */
    protected void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            initWindow();
            // Content extends under the status bar, and the insets stay stable when system bars
            // are shown or hidden.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // API 19-20 has no status-bar colour call, so a translucent bar is used; below API 19
            // nothing changes.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    protected void setStatusBarColor(int color) {
        // All handling of API levels is left to StatusBarUtils.setStatusBarColor2.
        StatusBarUtils.setStatusBarColor2(this, color);
    }
}
