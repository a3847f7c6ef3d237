/*
 * Provides two static helpers: a digest of a pattern string used for password comparison, and a
 * delayed soft-keyboard request for a view.
 */
package com.alsatec.galleryvault.applock.pattern;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PatternUtils {

    public static String md5Hash(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
				hexString.append(messageDigest[i]);
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// This point is reached only if MD5 is unavailable, and the input is then returned
		// unchanged.
		return s;
	}

	public static void showKeyboard(Activity activity, final View view, int delay) {
		final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focus is taken at once, while the keyboard request waits delay milliseconds in the
		// view's message queue.
		view.requestFocus();
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				imm.showSoftInput(view, 0);
			}
		}, delay);
	}
}
