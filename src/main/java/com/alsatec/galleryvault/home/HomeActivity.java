/*
 * Hosts the main screen: a drawer with a navigation menu around a single home fragment, plus
 * camera capture whose results are handed to FileProcesseService for encryption. Photo capture
 * runs from onSelectionChanged and video capture from onSelectionCleared. Each checks camera
 * permission first, and a grant in onRequestPermissionsResult re-enters the same method. Capture
 * results return through onActivityResult under request codes 102 (photo) and 101 (video). The
 * photo target lives in photoUri, which is saved and restored across recreation because the camera
 * may return no data; drawer items launch other screens after a short delay on the shared handler,
 * and theme colors are rechecked on each resume.
 */
package com.alsatec.galleryvault.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.util.log.Logger;

import com.alsatec.galleryvault.FineApplication;
import com.alsatec.galleryvault.applock.service.FingerprintUnlockManager;
import com.alsatec.galleryvault.earnapp.AppInstallManager;
import com.alsatec.galleryvault.home.msg.HomeMsgManager;
import com.alsatec.galleryvault.home.msg.news.NewsUtils;
import com.alsatec.galleryvault.media.FileProcesseService;
import com.alsatec.galleryvault.media.callback.SelectionCallback;
import com.alsatec.galleryvault.media.utils.MediaUtils;
import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.galleryvault.setting.NavSettingActivity;
import com.alsatec.galleryvault.setting.chooser.AppChooserDialog;
import com.alsatec.galleryvault.setting.chooser.AppSelectListener;
import com.alsatec.galleryvault.setting.rateapp.RateAppHelper;
import com.alsatec.galleryvault.setting.setting.SettingPassWord;
import com.alsatec.galleryvault.theme.ThemeActivity;
import com.alsatec.galleryvault.theme.ThemeInfo;
import com.alsatec.galleryvault.theme.ThemeManager;
import com.alsatec.galleryvault.util.AppInitHelper;
import com.alsatec.galleryvault.util.PermissionHelper;
import com.alsatec.galleryvault.widget.GuideSetPasswordDialog;
import com.alsatec.tools.storage.StoragePaths;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.utils.SystemUtils;
import com.alsatec.tools_privacyspacy.utils.LockStateHelper;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;
import com.bumptech.glide.Glide;
import com.fortrust.privatespace.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Registers itself as the drawer's item listener and the app chooser's selection listener; the
 * SelectionCallback methods are the entry points for photo and video capture.
 */
public class HomeActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, SelectionCallback, AppSelectListener, View.OnClickListener {


    private ThemeInfo currentTheme;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private View statusBarView;
    private ViewGroup rootLayout;
    private HomeFragment homeFragment;
    private ProgressDialog progressDialog;
    /**
     * Id passed to onSelectionChanged, kept so a permission grant can retry the capture with it
     * and so the photo result reaches the service as from_view; -1 until the first call.
     */
    private int fromView = -1;
    /**
     * Created with the activity on the main thread; delayed drawer launches are posted here, and
     * all its pending callbacks are dropped in onDestroy.
     */
    private Handler handler = new  Handler();
    /**
     * Output location given to the camera for photos. It is read in onActivityResult when the
     * returned intent has no data, and saved in onSaveInstanceState so it survives the activity
     * being recreated while the camera is in front.
     */
    private Uri photoUri;

    static {
        // Runs once when the class loads, before any instance inflates views, so AppCompat can
        // load vector drawables from resources on older platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    /**
     * Disable Scroll Bar Of NavigationView
     */
    private void disableNavigationScrollBar(NavigationView navigationView) {
        if (navigationView != null) {
            // Child 0 of a NavigationView is its NavigationMenuView; the cast and the null check
            // both rely on that view layout.
            NavigationMenuView navigationMenuView = (NavigationMenuView) navigationView.getChildAt(0);
            if (navigationMenuView != null) {
                navigationMenuView.setVerticalScrollBarEnabled(false);
            }
        }
    }


    private void encryptPhotoFromIntent(Intent data) {
        // Falls back to photoUri because a capture started with EXTRA_OUTPUT writes to that URI
        // and may return a null intent or one without data.
        Uri uri = (data != null && data.getData() != null) ? data.getData() : photoUri;
        ArrayList list = new ArrayList();
        list.add(uri.toString());
        Intent serviceIntent = new Intent(this, FileProcesseService.class);
        // The photo path sends URI strings with process_type 100 plus the origin id, while the
        // video path sends built PrivacyVideo objects with 101, so the service can tell the two
        // apart by this extra.
        serviceIntent.putExtra("process_type", 100);
        serviceIntent.putExtra("from_view", fromView);
        serviceIntent.putParcelableArrayListExtra("data_list", list);
        serviceIntent.setAction("action_encrypt");
        startService(serviceIntent);
    }


    private void encryptVideoFromIntent(Intent data) {
        // Unlike the photo path there is no fallback: video capture is started without
        // EXTRA_OUTPUT, so only a URI in the returned data is encrypted, and an empty result does
        // nothing.
        if (data != null && data.getData() != null) {
            PrivacyVideo video = MediaUtils.buildVideoFromUri(this, data.getData());
            ArrayList<PrivacyVideo> list = new ArrayList<>();
            list.add(video);
            Intent serviceIntent = new Intent(this, FileProcesseService.class);
            serviceIntent.putExtra("process_type", 101);
            serviceIntent.putParcelableArrayListExtra("data_list", list);
            serviceIntent.setAction("action_encrypt");
            startService(serviceIntent);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.error("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
        // Only successful results are acted on. The codes match the startActivityForResult calls
        // for video (101) and photo (102); a result from the settings screen (103) falls through.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                    encryptVideoFromIntent(data);
                    break;
                case 102:
                    encryptPhotoFromIntent(data);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then may show the password guide, and only then falls
        // through to the default finish.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            Logger.debug("onBackPressed: needTipSetPassword=" + LockStateHelper.isNeedTipPassword(this));
            if (showGuideIfNeeded(this, getSupportFragmentManager())) {
                return;
            }

            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending photo URI first, so a photo result delivered to a recreated
        // activity still has its fallback target.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photo_uri");
        }

        StoragePaths.ensureDirs();
        // Runs before setContentView so whatever it sets on this activity is in effect when the
        // layout inflates.
        FineApplication.initTheme(this);
        setContentView(R.layout.a3);
        setupViews();
        setupHomeFragment();

        RateAppHelper.onAppLaunch(this);
        AppInstallManager.getInstance(this).init((Context) this);
        Logger.error("onCreate");

    }

    /**
     * Static so other screens can reuse it with their own fragment manager. The guide dialog
     * appears only when the tip flag is set, the current unlock mode needs no lock, and private
     * media exists. True tells the caller the back press has been consumed.
     */
    public static boolean showGuideIfNeeded(Context context, FragmentManager fragmentManager) {
        if (LockStateHelper.isNeedTipPassword(context) && !LockStateHelper.isLockRequired(context, FingerprintUnlockManager.getInstance().getUnlockMode(context))) {
            boolean hasEncryptFile = MediaUtils.hasPrivateMedia(context);
            Logger.debug("onBackPressed: hasEncryptFile=" + hasEncryptFile);
            if (hasEncryptFile) {
                final GuideSetPasswordDialog dialog = GuideSetPasswordDialog.newInstance();
                dialog.show(fragmentManager, "dialog");
                return true;
            }
        }

        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        SystemUtils.clearInputMethodLeak(this);
        // Drops any drawer launch still pending from startActivityDelayed, so it cannot start a
        // screen after this activity is gone.
        handler.removeCallbacksAndMessages(null);
        Glide.get((Context) this).clearMemory();
        MediaUtils.clearTempFiles(this);
        NewsUtils.clear();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photo_uri", photoUri);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here keeps the dialog's window from outliving the activity; nulling the field
        // makes this check false until a new dialog is assigned.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void setupHomeFragment() {
        homeFragment = HomeFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Uses replace rather than add, so a fragment the system restored into the container is
        // swapped out instead of stacked; the step is skipped when the layout lacks the container.
        if (findViewById(R.id.er) != null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.er,
                            homeFragment, "HomeFragment")
                    .commit();
        }
    }

    private void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.ml);
        setSupportActionBar(toolbar);

        rootLayout= (ViewGroup) findViewById(R.id.kj);
        initStatusBar();
        AppInitHelper.applyFitsSystemWindows(rootLayout);
        AppInitHelper.applyWindowPadding(rootLayout,false,false);
        setStatusBarColor(getResources().getColor(android.R.color.transparent));

        drawerLayout = (DrawerLayout) findViewById(R.id.dh);
        // Below Lollipop the drawer does not fit system windows; setupSystemWindows shows a
        // placeholder status bar view instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawerLayout.setFitsSystemWindows(false);
        }
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Recolors each TextView child of the toolbar, such as its title, with the fg color
        // resource.
        for(int i=0;i<toolbar.getChildCount();i++) {
            Logger.log("child i:" + toolbar.getChildAt(i));

            if(toolbar.getChildAt(i) instanceof TextView) {
                ((TextView) toolbar.getChildAt(i)).setTextColor(getResources().getColor(R.color.fg));
            }

            if(toolbar.getChildAt(i) instanceof ImageButton) {
            }
        }
        drawerLayout.addDrawerListener(drawerToggle);
        // Called after the listener is attached, syncState sets the toggle icon to match the
        // drawer's current open or closed state.
        drawerToggle.syncState();


        navigationView = (NavigationView) findViewById(R.id.i4);
        navigationView.setNavigationItemSelectedListener(this);
        disableNavigationScrollBar(navigationView);
        navigationView.inflateMenu(R.menu.a);


        // Must run after navigationView is assigned, because it sets that view's window fitting.
        setupSystemWindows();
    }

    private void setupSystemWindows() {
        // Before Lollipop, a placeholder view as tall as the status bar is shown in its place.
        // statusBarView stays null on newer versions, which applyTheme's null check relies on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            statusBarView = findViewById(R.id.m1);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight(this));
            statusBarView.setLayoutParams(lp);

            navigationView.setFitsSystemWindows(false);
        }else{
            navigationView.setFitsSystemWindows(true);
        }
    }

    /**
     * 是否选择照相
     *
     * @param id
     */
    @Override
    public void onSelectionChanged(int id) {
        Logger.log("capturePrivatePhoto,id : id :" + id);
        // Stored before the permission check, so the retry from onRequestPermissionsResult under
        // request code 100 reuses the same id.
        fromView = id;

        if (!PermissionHelper.hasCameraPermission(this)) {
            PermissionHelper.requestCameraPermission(this, 100);
            return;
        }

        Date curDate = new Date(System.currentTimeMillis());
        // The name is IMG_ plus month, day, and 24-hour time with seconds in the US locale, so a
        // capture at 14:05:09 ends in 140509.jpg; two captures in the same second get the same
        // name.
        String file_name = "IMG_" + new SimpleDateFormat("MM_dd_HHmmss", Locale.US).format(curDate) + ".jpg";
        String dir = MediaUtils.cameraDirPath + File.separator + file_name;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(HomeActivity.this, getPackageName() + ".fileProvider", new File(dir));
        } else {
            photoUri = Uri.fromFile(new File(dir));
        }

        Logger.debug("launchCamera photoUri:" + photoUri);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Grants the camera app read and write access to the content URI so it can store the image
        // there.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // Called before startActivityForResult, so it is in effect by the time the camera takes
        // over the screen.
        LockStateHelper.skipNextLock(this);

        // Any failure, such as no app handling the capture action, is only printed; photoUri stays
        // set.
        try {
            startActivityForResult(intent, 102);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否选择录视频
     */
    @Override
    public void onSelectionCleared() {
        // A permission grant for request code 101 calls this method again.
        if (!PermissionHelper.hasCameraPermission(this)) {
           PermissionHelper.requestCameraPermission(this, 101);
            return;
        }

        LockStateHelper.skipNextLock(this);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        try {
            // The result comes back as request code 101 and goes to encryptVideoFromIntent.
            startActivityForResult(intent, 101);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onClick(View v) {

    }

    public void showSetPasswordGuide() {
        // The dialog is not cancelable, so the only way out is the button, which clears the tip
        // flag and finishes the activity.
        new AlertDialog.Builder(this)
                .setMessage(R.string.guide_set_password_hint)
                .setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.debug("doCancel setTipSetPassword false");
                        LockStateHelper.setNeedTipPassword(HomeActivity.this, false);
                        finish();
                    }
                })
                .setCancelable(false)
                .create().show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array counts as a denial. Code 2 is forwarded to the home
        // fragment, while 100 and 101 retry photo and video capture.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 2) {
                homeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            } else if (requestCode == 100) {
                onSelectionChanged(fromView);
            } else if (requestCode == 101) {
                onSelectionCleared();
            }
        } else {
           // Any denial, whatever the request code, leads to the dialog offering the app's
           // settings screen.
           showCameraPermissionDialog();
        }
    }

    private void showCameraPermissionDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(HomeActivity.this);
        builder.setMessage(R.string.alert_camera_permission);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Request code 103 is not handled in onActivityResult, so returning from settings
                // does not retry capture; the next capture attempt checks permission again.
                startActivityForResult(PermissionHelper.getSettingsIntent(HomeActivity.this), 103);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        HomeMsgManager.scheduleScan(getApplicationContext());

        try {
            // Failures while applying are printed and ignored, so applyTheme still runs.
            ThemeManager.apply(this, 8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        applyTheme();
    }

    private void applyTheme() {
        ThemeInfo themeInfo = ThemeManager.getSavedTheme(this);
        // This is a reference comparison. If getSavedTheme hands back the same instance as on the
        // last resume, nothing is redone; any other instance, even one with equal colors, is
        // reapplied.
        if (currentTheme == themeInfo) return;
        currentTheme = themeInfo;

        int themeColorPrimary = themeInfo.getPrimaryColor();

        // Update Toolbar
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setBackgroundDrawable(new ColorDrawable(themeColorPrimary));
            actionbar.setElevation(0f);
        }

        // StatusBar
        if (statusBarView != null && statusBarView.getVisibility() == View.VISIBLE) {
            statusBarView.setBackgroundColor(themeColorPrimary);
        }

        Logger.debug("applyTheme: " + themeInfo.getBackgroundColor());
        // Update DrawerLayout
        drawerLayout.setBackgroundColor(themeInfo.getBackgroundColor());
        drawerLayout.setStatusBarBackgroundColor(themeColorPrimary);
        ((CoordinatorLayout) findViewById(R.id.f4)).setStatusBarBackgroundColor(themeColorPrimary);

        // Update NavigationView
        ColorStateList csl = ColorStateList.valueOf(themeInfo.getMenuColor());
        navigationView.setItemTextColor(csl);
        navigationView.setItemIconTintList(csl);
        navigationView.setBackgroundColor(themeInfo.getWindowColor());

    }

    //start  NavigationView.OnNavigationItemSelectedListener
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent intent = new Intent();
        int id = item.getItemId();

        if (id == R.id.i3) {
            showShareDialog();
            // Returning false leaves the item unselected in the drawer. The share and store
            // branches return early, without the delayed launch.
            return false;
        } else if (id == R.id.i0) {
            try {
                // Targets the Play Store app directly. If its launch intent is null or starting it
                // fails, the catch opens the store's web page instead.
                Intent i = getPackageManager().getLaunchIntentForPackage("com.android.vending");
                i.setComponent(new ComponentName("com.android.vending",
                        "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(i);
            } catch (Exception e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en")));
            }
            closeDrawer();
            return false;
        } else if (id == R.id.i1) {
            intent.setClass(HomeActivity.this, NavSettingActivity.class);
            intent.putExtra("fragment_id", 1);
        } else if (id == R.id.i2) {
            intent.setClass(HomeActivity.this, SettingPassWord.class);
        } else if (id == R.id.nav_theme) {
            intent.setClass(HomeActivity.this, ThemeActivity.class);
        } else if (id == R.id.nav_help) {
            intent.setClass(HomeActivity.this, NavSettingActivity.class);
            intent.putExtra("fragment_id", 8);
        }
        // The launch is posted 250 ms after the drawer starts closing, on the handler that
        // onDestroy clears.
        if (drawerLayout != null) {
            closeDrawer();
            startActivityDelayed(intent);
        }
        return false;
    }
    //end NavigationView.OnNavigationItemSelectedListener

    private void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    private void startActivityDelayed(final Intent intent) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
            }
        }, 250);
    }

    private Intent createShareIntent() {
        String shareContent = getString(R.string.share_app_content);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // The text is the localized share message followed by an invite link ending in this
        // package name.
        intent.putExtra(Intent.EXTRA_TEXT, shareContent + " https://invite.example/GL/App/MenuInvite" + getPackageName());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.setType("text/plain");
        return intent;
    }


    private void showShareDialog() {
        Intent shareIntent = createShareIntent();
        // The chooser lists apps for this intent and calls onAppSelected with the pick.
        AppChooserDialog dialog = new AppChooserDialog(this, shareIntent, this);
        dialog.show();
    }

    @Override
    public void onAppSelected(ResolveInfo resolveInfo) {
        // A fresh intent is built for the chosen app rather than reusing the one given to the
        // chooser.
        startShareComponent(createShareIntent(), this, resolveInfo);
    }

    public static void startShareComponent(Intent shareIntent, Activity activity, ResolveInfo resolveInfo) {
        try {
            // Makes the intent explicit for the chosen activity; failures, such as that activity
            // no longer existing, are only printed.
            shareIntent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
            activity.startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
