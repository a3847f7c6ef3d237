/*
 * Shows a full-screen lock screen for the package named by the "packagename" intent extra. It
 * loads that package's icon and label for the themed background and for the fragment header, then
 * picks an unlock fragment from FingerprintUnlockManager's unlock mode. Every fragment receives
 * enter_mode 2, which FingerFragment treats as hide-app mode. A receiver registered in onCreate
 * and unregistered in onDestroy finishes the activity on an exit broadcast or a home-key press.
 * Back press reports feedback 99 to AppLockBootService and opens the home screen.
 */
package com.alsatec.galleryvault.applock.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alsatec.galleryvault.applock.pattern.PatternFragment;
import com.alsatec.galleryvault.applock.service.AppLockBootService;
import com.alsatec.galleryvault.applock.service.FingerprintUnlockManager;
import com.alsatec.galleryvault.theme.ThemeManager;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.utils.LockStateHelper;
import com.fortrust.privatespace.R;
import common.util.log.Logger;

public class FingerHideActivity extends BaseActivity {
    private int mode;
    private Context hostActivity;
    private Drawable appIcon;
    private String appLabel;
    private String packageName;
    private LockReceiver receiver;

    /**
     * Mode 1 gives the pattern fragment, 2 the digital one and 3 to 7 the fingerprint one; any
     * other value returns with no fragment, leaving the container empty.
     */
    private void showUnlockFragment(int mode) {
        Bundle b = new Bundle();
        Fragment fragment = null;
        switch (mode) {
            case 1:
                fragment = PatternFragment.newInstance();
                b.putInt("enter_mode", 2);
                b.putString("packagename", packageName);
                fragment.setArguments(b);
                break;
            case 2:
                fragment = com.alsatec.galleryvault.applock.ui.DigitalFragment.newInstance();
                b.putInt("enter_mode", 2);
                b.putString("packagename", packageName);
                fragment.setArguments(b);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                fragment = FingerFragment.newInstance();
                b.putString("packagename", packageName);
                b.putInt("enter_mode", 2);
                fragment.setArguments(b);
                break;
            default:
                return;
        }


        FragmentManager Fm = getSupportFragmentManager();
        // replace without a back stack entry, so back press reaches the activity and not a
        // fragment pop.
        Fm.beginTransaction().replace(R.id.nj, fragment, "UnlockFrag").commit();
    }

    /**
     * On NameNotFoundException it returns before setting the background, leaving icon and label
     * null for FingerFragment's header.
     */
    private void initUI() {
        View root = findViewById(R.id.nl);

        PackageManager pm = getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            appIcon = info.loadIcon(pm);
            appLabel = info.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("initUI Exception:" + e.toString());
            return;
        }

        Logger.info("initUI ==>setBackgroundForContentView mAppIcon:" + appIcon + " label:" + appLabel);
        ThemeManager.setContentBackground(this, root, appIcon);
    }


    /////////////// Getter /////////////////////
    public Drawable getAppIcon() {
        return appIcon;
    }

    public String getAppLabel() {
        return appLabel;
    }


    @Override
    public void onBackPressed() {
        // super runs first and finishes the activity; the service update and home launch follow.
        super.onBackPressed();

        Intent intent = new Intent(hostActivity, AppLockBootService.class);
        intent.setAction("ACTION_UNLOCK_VERIFY_UPDATE");
        // Feedback 99 sets a back press apart from the 98 FingerFragment sends on resume.
        intent.putExtra("unlock_feedback", 99);
        hostActivity.startService(intent);

        LockStateHelper.fingerprintEnabled = true;

        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        hostActivity.startActivity(home);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Window window = getWindow();
        // requestFeature must be called before setContentView below, or the platform throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // From Lollipop on, the layout extends behind a transparent status bar and the navigation
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }


        setContentView(R.layout.a1);
        hostActivity = this;

        if (getIntent() != null) {
            packageName = getIntent().getStringExtra("packagename");
        }
        Logger.info("onCreate: mAppPkg:" + packageName);
        // Runs before the fragment is created, so the header getters already hold the icon and
        // label, or null.
        initUI();

        isLockActivity = true;

        mode = FingerprintUnlockManager.getInstance().getUnlockMode(this);
        showUnlockFragment(mode);

        //for exit
        receiver = new LockReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_EXIT_APP_UNLOCK");
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction("password_incorrect");
        registerReceiver(receiver, intentFilter);

    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        View root = findViewById(R.id.nl);
        // Clears the background so the window no longer holds the themed drawable.
        root.setBackgroundDrawable(null);
        super.onDestroy();
    }

    /**
     * Finishes on the exit action, and on ACTION_CLOSE_SYSTEM_DIALOGS only when the reason is
     * "homekey"; other reasons and "password_incorrect" are ignored.
     */
    class LockReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.info("LockReceiver onReceive action:" + action);
            if (action.equals("ACTION_EXIT_APP_UNLOCK")) {
                FingerHideActivity.this.finish();
            } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null && reason.equals("homekey")) {
                    FingerHideActivity.this.finish();
                }

            } else if (action.equals("password_incorrect")) {
                // a wrong password needs no action here
            }

        }
    }
}
