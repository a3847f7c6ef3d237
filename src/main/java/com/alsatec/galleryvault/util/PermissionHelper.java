/*
 * Wraps the support-library permission calls for WRITE_EXTERNAL_STORAGE and CAMERA and builds the
 * intent for the app's system details page. The checks return true only for PERMISSION_GRANTED.
 * Requests are asynchronous, and their results come back through the caller's
 * onRequestPermissionsResult with the given request code.
 */
package com.alsatec.galleryvault.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Storage and camera permission checks and requests, and the app's settings page.
 */
public class PermissionHelper {
    /**
     * The storage check and both storage requests all use this one permission.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** True when the app may write external storage, where the vault lives. */
    public static boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, STORAGE[0]) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for storage; the answer goes to the activity's onRequestPermissionsResult. */
    public static void requestPermission(Context context, int requestCode) {
        // With a non-activity context, such as the application context, no request is made and
        // nothing is reported.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, STORAGE, requestCode);
        }
    }

    /** Asks for storage; the answer goes to the fragment's onRequestPermissionsResult. */
    public static void requestPermission(Fragment fragment, int requestCode) {
        // The fragment must be attached to its host; the support library throws otherwise.
        fragment.requestPermissions(STORAGE, requestCode);
    }

    public static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCameraPermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
    }

    /** The system page of this app's details, where the user can grant what was refused. */
    public static Intent getSettingsIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme with this app's package name points the settings screen at this
        // app.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }
}
