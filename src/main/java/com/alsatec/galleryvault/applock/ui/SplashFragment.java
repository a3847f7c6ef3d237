/*
 * Shows the welcome screen of the lock flow. The start control writes first_run=false to the
 * "AppLockPrefs" preferences, opens the home screen and closes the host and all lock activities.
 * The underlined settings link opens NavSettingActivity with fragment_id 9. onResume queries the
 * unlock mode and drops the result.
 */
package com.alsatec.galleryvault.applock.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatec.galleryvault.applock.service.FingerprintUnlockManager;
import com.alsatec.galleryvault.home.HomeActivity;
import com.alsatec.galleryvault.setting.NavSettingActivity;
import com.alsatec.tools_privacyspacy.utils.LockActivityManager;
import com.fortrust.privatespace.R;

import common.util.log.Logger;

public class SplashFragment extends Fragment implements View.OnClickListener {
	private Context context;

	public static SplashFragment newInstance() {
		return new SplashFragment();
	}

	public void launchHomeActivity() {
		Logger.debug("launchHomeActivity: ");
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences sp = context.getSharedPreferences(
				"AppLockPrefs", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("first_run", false);
		// commit writes synchronously, so the flag is saved before the activity switch.
		editor.commit();

		Intent intent = new Intent(context, HomeActivity.class);
		startActivity(intent);
		((Activity)context).finish();
		LockActivityManager.finishLockActivities();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ls: // start
			launchHomeActivity();
			break;

		case R.id.js:
			Intent intent = new Intent();
			intent.setClass(getActivity(),NavSettingActivity.class);
			intent.putExtra("fragment_id",9);
			startActivity(intent);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.c4, container, false);
		context = getActivity();
		Logger.debug("onCreateView: ");
		View startText = result.findViewById(R.id.ls);
		startText.setBackgroundResource(R.drawable.bm);
		startText.setOnClickListener(this);

		TextView privateSetting = (TextView) result.findViewById(R.id.js);
		// Adds the underline flag to the existing paint flags rather than replacing them.
		privateSetting.setPaintFlags(privateSetting.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		privateSetting.setOnClickListener(this);
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		FingerprintUnlockManager.getInstance().getUnlockMode(context);
	}
}
