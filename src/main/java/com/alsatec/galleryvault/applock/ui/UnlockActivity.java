/*
 * Runs the unlock screen. onCreate reads enter_mode and retrieve_password from the launching
 * intent and may leave at once through needJumpToHome; otherwise it sets a full-screen layout,
 * registers a receiver and places one fragment into container R.id.nj. Fragments are tried in a
 * fixed order: the splash while the first_run preference is true, then SecurityFragment for enter
 * modes 9 and 10, then an unlock fragment that startFragment picks from FingerprintUnlockManager's
 * unlock mode. After the security or unlock fragment is placed, ThemeManager redraws the root
 * background from the icon chosen by resolveAppIconAndLabel. Back presses depend on enterMode and
 * on a handler a fragment registers through setBackPressHandler.
 */
package com.alsatec.galleryvault.applock.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alsatec.galleryvault.applock.pattern.PasswordInfoStore;
import com.alsatec.galleryvault.applock.pattern.PatternFragment;
import com.alsatec.galleryvault.applock.service.FingerprintUnlockManager;
import com.alsatec.galleryvault.home.HomeActivity;
import com.alsatec.galleryvault.theme.ThemeManager;
import com.alsatec.galleryvault.util.AppIconHelper;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.utils.LockActivityManager;
import com.alsatec.tools_privacyspacy.utils.LockStateHelper;
import com.fortrust.privatespace.R;
import common.util.log.Logger;

public class UnlockActivity extends BaseActivity {

	private boolean needPermissionForHome; // whether need permission for home
	private boolean retrievePassword;
	/**
	 * Set by startFragment: 1 shows PatternFragment, 2 shows DigitalFragment, 3 to 7 show
	 * FingerFragment, and any other value leaves the screen unchanged.
	 */
	private int unlockMode = 0;
	/**
	 * Read from the enter_mode extra, default 0. Modes 6 and 7 skip needJumpToHome, 9 and 10 open
	 * SecurityFragment, and 3, 4 and 5 change what back does.
	 */
	private int enterMode = 0;
	/**
	 * Written only by needJumpToHome, so it stays false for modes 6 and 7. Outside that method it
	 * is only logged.
	 */
	private boolean hasPassword;
	/**
	 * Filled by resolveAppIconAndLabel and null until setBackgroundForContentView first runs. If
	 * the package lookup fails, both keep their earlier values.
	 */
	private Drawable appIcon;
	private String appLabel;

	static {
		// allow vector drawables to be loaded from resources
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public String getAppLabel() {
		return appLabel;
	}

	/**
	 * Finishing here removes the unlock screen, so back from the home screen does not return to
	 * it.
	 */
	public void startHomeActivity() {
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Set by fragments through setBackPressHandler. onBackPressed hands the press over only when
	 * the handler is a SecurityFragment.
	 */
	private BackPressHandler backPressHandler;

	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			int what = msg.what;

			switch (what) {

			}
		}

	};

	/**
	 * For mode 9 or 10, SecurityFragment gets both security_state and enter_mode equal to
	 * enterMode; for example, mode 10 gives 10 and 10. Returning true makes onCreate skip
	 * startFragment.
	 */
	private boolean checkNeedStartSecurityFragmet() {
		boolean result = false;
		Logger.i("checkStartSecurityFragmet: mEnterMode=" + enterMode);
		if (enterMode == 9
				|| enterMode == 10) {
			Fragment fragment = SecurityFragment.newInstance();
			Bundle args = new Bundle();
			int securityState = enterMode;
			args.putInt("security_state", securityState);
			args.putInt("enter_mode", enterMode);
			fragment.setArguments(args);
			result = true;

			// replaceFragment adds this transaction to the back stack, unlike the splash and
			// unlock fragments.
			replaceFragment(fragment, "SecurityFragment");
			setBackgroundForContentView();
		}
		return result;
	}

	/**
	 * A loadMagicId result of 1 to 5 picks one bundled drawable and label string. Any other value
	 * falls back to this app's own icon and label from PackageManager.
	 */
	private void resolveAppIconAndLabel() {
		int iconType = AppIconHelper.loadMagicId(this);
		switch (iconType) {
			case 1:
				// The two-argument getDrawable overload, which takes a theme, exists only from API
				// 21. Older releases use the one-argument form.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					appIcon = getResources().getDrawable(
							R.drawable.g1, null);
				} else {
					appIcon = getResources().getDrawable(
							R.drawable.g1);
				}
				appLabel = getResources().getString(
						R.string.setting_magic_app_name1);
				break;
			case 2:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					appIcon = getResources().getDrawable(
							R.drawable.gu, null);
				} else {
					appIcon = getResources().getDrawable(
							R.drawable.gu);
				}
				appLabel = getResources().getString(
						R.string.setting_magic_app_name2);
				break;
			case 3:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					appIcon = getResources().getDrawable(
							R.drawable.gt, null);
				} else {
					appIcon = getResources().getDrawable(
							R.drawable.gt);
				}
				appLabel = getResources().getString(
						R.string.setting_magic_app_name3);
				break;
			case 4:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					appIcon = getResources().getDrawable(
							R.drawable.gm,
							null);
				} else {
					appIcon = getResources().getDrawable(
							R.drawable.gm);
				}
				appLabel = getResources().getString(
						R.string.setting_magic_app_name4);
				break;
			case 5:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					appIcon = getResources().getDrawable(
							R.drawable.g5, null);
				} else {
					appIcon = getResources().getDrawable(
							R.drawable.g5);
				}
				appLabel = getResources().getString(
						R.string.setting_magic_app_name5);
				break;
			default:
				// Looks up this app's own package. On NameNotFoundException the error is only
				// logged, so appIcon and appLabel may still be null.
				PackageManager packageManager = this.getPackageManager();
				try {
					ApplicationInfo applicationInfo = packageManager
							.getApplicationInfo(getPackageName(), 0);
					appIcon = applicationInfo
							.loadIcon(packageManager);
					appLabel = (String) applicationInfo
							.loadLabel(packageManager);
				} catch (PackageManager.NameNotFoundException e) {
					Logger.e("initUI Exception:" + e.toString());
					e.printStackTrace();
				}
				break;
		}

	}

	/**
	 * first_run defaults to true, so a fresh install shows the splash. It replaces the container
	 * without a back stack entry and does not set the themed background.
	 */
	private boolean checkNeedStartSplash() {
		boolean needSplash = false;

		SharedPreferences preferences = getSharedPreferences(
				"AppLockPrefs", Context.MODE_PRIVATE);
		needSplash = preferences.getBoolean("first_run", true);

		Logger.i("checkNeedStartSplash: " + needSplash);

		if (needSplash) {
			SplashFragment spf = SplashFragment.newInstance();
			FragmentManager fm = getSupportFragmentManager();
			fm.beginTransaction().replace(R.id.nj, spf, "SplashFrag")
					.commit();
		}

		return needSplash;
	}

	/**
	 * Returns false whenever a lock is required, so onCreate goes on to build the UI. Example: no
	 * lock, first_run false and mode 0 opens the home screen and returns true.
	 */
	private boolean needJumpToHome() {
		boolean needBack = false;

		SharedPreferences preferences = getSharedPreferences(
				"AppLockPrefs", Context.MODE_PRIVATE);
		boolean needSplash = preferences.getBoolean("first_run", true);

        // Asks LockStateHelper with the unlock mode currently configured, the same value that
        // startFragment reads later.
        hasPassword = LockStateHelper.isLockRequired(UnlockActivity.this, FingerprintUnlockManager.getInstance().getUnlockMode(UnlockActivity.this));
		Logger.i("needJumpToHome hasPassword: " + hasPassword + ",needSplash:" + needSplash + ",mEnterMode:" + enterMode);

		// With no lock set, modes 4, 5 and 11 return to the caller with unlock_result 0; every
		// other mode opens the home screen instead, except a launch (mode 0) before the first-run
		// splash was accepted, which goes on to show the splash. In both branches the activity
		// finishes and onCreate returns before any layout is set.
		if (!hasPassword && !(needSplash && enterMode == 0) && enterMode != 5 && enterMode != 4
                && enterMode != 11) {
			startHomeActivity();
			needBack = true;
        } else if (!hasPassword && (enterMode == 5 || enterMode == 4 || enterMode == 11)) {

			Intent intent = new Intent();
			intent.putExtra("unlock_result",0);
			setResult(RESULT_OK, intent);
			finish();

			needBack = true;

        }

        return needBack;
	}


	/**
	 * Runs on every onResume. It clears the shared static flag that onBackPressed sets to true for
	 * modes 3 and 4 before it shows the launcher.
	 */
	private void resetLockSelfState() {
		Logger.i("resetLockSelfState: needLockSelf to false ");
		LockStateHelper.fingerprintEnabled = false;
	}

	/**
	 * Rereads the unlock mode on each call, including from onNewIntent, so a changed mode is used.
	 * Pattern and digital fragments also receive retrieve_password; the fingerprint fragment gets
	 * only enter_mode.
	 */
	public void startFragment() {
		Bundle args = new Bundle();
		Fragment body = null;

		unlockMode = FingerprintUnlockManager.getInstance().getUnlockMode(this);
		Logger.i("startFragment mUnlockMode:" + unlockMode);

		switch (unlockMode) {
			case 1:

				body = PatternFragment.newInstance();

				args.putInt("enter_mode", enterMode);
				args.putBoolean("retrieve_password", retrievePassword);
				body.setArguments(args);

				break;
			case 2:

				body = DigitalFragment.newInstance();
				args.putInt("enter_mode", enterMode);
				args.putBoolean("retrieve_password", retrievePassword);
				body.setArguments(args);

				break;
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:

				body = FingerFragment.newInstance();
				args.putInt("enter_mode", enterMode);
				body.setArguments(args);

				break;
			default:
				// An unknown mode returns before any transaction, leaving the container and
				// background as they were.
				return;
		}

		// The digital fragment is shown without the R.id.nh child of the root view. Once removed,
		// it stays gone for the life of this layout.
		if (body instanceof DigitalFragment) {
			ViewGroup rootView = (ViewGroup) findViewById(R.id.nl);
			rootView.removeView(findViewById(R.id.nh));
		}

		// Not added to the back stack, so back goes through onBackPressed rather than to an
		// earlier fragment.
		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction().replace(R.id.nj, body, "UnlockFrag")
				.commit();

		setBackgroundForContentView();
	}

	/**
	 * Must run after setContentView because it looks up R.id.nl. It resolves the icon again on
	 * each call, so a theme broadcast picks up the current choice.
	 */
	private void setBackgroundForContentView() {
		View contentView = this.findViewById(R.id.nl);
		resolveAppIconAndLabel();
		Logger.i("initUI ==>setBackgroundForContentView mAppIcon:" + appIcon
				+ " label:" + appLabel);
		ThemeManager.setContentBackground(this, contentView, appIcon);
	}

	public UnlockActivity() {
		super();
	}

	/**
	 * setIntent is not called and the fields are not reread. The fragment is rebuilt with the
	 * enterMode and retrievePassword from the first intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Logger.i("onNewIntent: mUnlockMode:" + unlockMode + " mEnterMode:" + enterMode);
				startFragment();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			enterMode = intent.getIntExtra("enter_mode", 0);
			retrievePassword = intent.getBooleanExtra("retrieve_password",
					false);

		}

        // first_run stays set until the splash's start button clears it (SplashFragment).

		Logger.i("onCreate: mEnterMode=" + enterMode);
		// Modes 6 and 7 reach the unlock UI even when no lock is required.
		if (enterMode != 6  && enterMode != 7) {
			boolean needBack = needJumpToHome();
			if (needBack) {
				return;
			}
		}

		// requestFeature must come before setContentView, or Android throws an
		// AndroidRuntimeException.
		Window window = getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		// On API 21 and later the layout is drawn under transparent status and navigation bars. On
		// KitKat only the status bar becomes translucent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
			window.setNavigationBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.ah);
		isAppInForeground = true;

		// Registered only after the early exits. onDestroy checks intentFilter for null to tell
		// whether this happened, because unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.LOCK_THEME_CHANGED");
		intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(lockReceiver, intentFilter);

		// Each check returns early once it has placed a fragment, so exactly one of splash,
		// security or unlock fragment fills the container.
		boolean fromSplash = checkNeedStartSplash();
		if (fromSplash) {
			return;
		}

		boolean fromSecurity = checkNeedStartSecurityFragmet();
		if (fromSecurity) {
			return;
		}


		startFragment();
		messageHandler.sendEmptyMessage(2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}



	/**
	 * The storage check runs on each resume, so the dialog comes back every time the screen
	 * returns while storage is shared.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		Logger.i("onResume needPermissionForHome:" + needPermissionForHome);

		resetLockSelfState();

		checkStorageValid();
	}

	/**
	 * False only for MEDIA_SHARED, when storage is exported over USB mass storage. Every other
	 * state, including removed or unmounted, counts as valid here.
	 */
	private boolean isStorageValid() {

		String storageState = Environment.getExternalStorageState();
		Logger.i("checkStorageValid storageState: " + storageState);

		return !storageState
				.equals(Environment.MEDIA_SHARED);

	}

	public void checkStorageValid() {

		if (!isStorageValid()) {

			// The dialog cannot be cancelled, so OK is its only way out. OK ends the whole
			// process, not just this activity.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setMessage(R.string.alert_storage_invalid);
			alertDialog.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {

							android.os.Process.killProcess(android.os.Process
									.myPid());
							UnlockActivity.this.finish();
						}
					});
			alertDialog.setCancelable(false);
			alertDialog.create().show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Clears the root background so the view no longer holds the icon-based drawable, then closes
	 * the PasswordInfoStore instance.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		Logger.i("onDestroy==== hasPassword:" + hasPassword);
        View contentView = findViewById(R.id.nl);
        if (contentView != null) {
            contentView.setBackgroundDrawable(null);
        }

        if (PasswordInfoStore.getInstance(this) != null) {
            PasswordInfoStore.getInstance(this).close();
        }

        if (intentFilter != null && lockReceiver != null) {
            unregisterReceiver(lockReceiver);
        }
	}

	/**
	 * super.onBackPressed is never called, so the fragment back stack is not popped automatically;
	 * a registered SecurityFragment does that through handleBackPress.
	 */
	@Override
	public void onBackPressed() {

		 Logger.i("onBackPressed: mEnterMode:" + enterMode);
		if (backPressHandler != null && backPressHandler instanceof SecurityFragment) {
			FragmentManager fm = getSupportFragmentManager();
			Logger.i("onBackPressed: fm=" + fm);
			// finish does not return early, so the handler below still runs for modes 9 and 10.
			if (enterMode == 9 || enterMode == 10) {
				finish();
			}
			if (fm != null) {
				backPressHandler.handleBackPress(fm);
			} else {
				finish();
			}
		} else {
			// Modes 3 and 4 send the user to the launcher and leave this activity in place. The
			// flag set here is cleared again by resetLockSelfState on the next resume.
			if (enterMode == 3 || enterMode == 4) {
				LockStateHelper.fingerprintEnabled = true;
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				home.addCategory(Intent.CATEGORY_HOME);
				startActivity(home);
			} else if (enterMode == 5) {
				finish();
			} else {
				// Any mode other than 3, 4 or 5 closes every activity that LockActivityManager
				// tracks, not only this one.
				LockActivityManager.finishLockActivities();
			}
		}

	}

	/**
	 * Only the three actions added in onCreate reach this receiver, so getAction is never null
	 * here.
	 */
	private BroadcastReceiver lockReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("android.intent.action.LOCK_THEME_CHANGED")) {
				setBackgroundForContentView();
			} else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				// Only the homekey and recentapps reasons finish the screen; other close-dialog
				// broadcasts are ignored.
				String reason = intent.getStringExtra("reason");
				if (reason != null && reason.equals("homekey")
						|| reason != null && reason.equals("recentapps")) {

					finish();
				}
			}else if(action.equals(Intent.ACTION_SCREEN_OFF)){
                UnlockActivity.this.finish();
            }

		}
	};
	private IntentFilter intentFilter;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2: {
				Logger.i("onRequestPermissionsResult: grantResults.length=" + grantResults.length);
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				} else {

				}
			}
			break;
			case 3:{
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				} else {

				}
			}
			break;
		}
	}

	/**
	 * addToBackStack lets the fragment being replaced return when the stack is popped, as
	 * SecurityFragment's back handling needs.
	 */
	public void replaceFragment(Fragment fragment, String tag) {

		FragmentManager fm = UnlockActivity.this.getSupportFragmentManager();

		fm.beginTransaction().replace(R.id.nj, fragment, tag).addToBackStack(null).commit();
	}

	/**
	 * Replaces any earlier handler. onBackPressed uses it only when it is a SecurityFragment.
	 */
	public void setBackPressHandler(BackPressHandler handler) {
		backPressHandler = handler;
	}


	/**
	 * Lets a fragment take over back presses, given the activity's FragmentManager.
	 */
	public interface BackPressHandler {

		public void handleBackPress(FragmentManager fm);
	}

}
