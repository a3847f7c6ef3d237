/*
 * Holds the content URIs clients use for the provider's lockapp, lockshort, magic_app and
 * plugin_app tables; appending a numeric row id gives the row form the provider matches.
 */
package com.alsatec.galleryvault.applock.data;

import android.net.Uri;

public final class AppLockUris {

	public static final Uri lockAppUri = Uri.parse("content://com.alsatec.galleryvault.provider/"
			+ "lockapp");
	public static final Uri lockShortUri = Uri.parse("content://com.alsatec.galleryvault.provider/"
			+ "lockshort");

    public static final Uri magicAppUri;

    public static final Uri pluginAppUri;

	static {
		Uri.parse("content://com.alsatec.galleryvault.provider/"
				+ "fineosfp");
		magicAppUri = Uri.parse("content://com.alsatec.galleryvault.provider/"
				+ "magic_app");
		pluginAppUri = Uri.parse("content://com.alsatec.galleryvault.provider/"
				+ "plugin_app");
	}

}
