/*
 * Takes one photo with a camera app, hands its URI to FileProcesseService for encryption, and then
 * closes. onCreate registers for EventBus ProgressEvents and for system broadcasts, and on a fresh
 * start calls launchCamera. launchCamera makes sure camera permission is granted (request code 3,
 * with a settings dialog on refusal) and starts the capture with request code 102.
 * onActivityResult sends the captured URI to the service and keeps the activity open.
 * ProgressEvents then drive the progress dialog and close the activity on completion or error. The
 * capture target URI survives recreation through the saved instance state.
 */
package com.alsatec.galleryvault.media.Photo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.alsatec.galleryvault.media.FileProcesseService;
import com.alsatec.galleryvault.media.utils.MediaUtils;
import com.alsatec.galleryvault.util.PermissionHelper;
import com.alsatec.galleryvault.util.ProgressEvent;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.utils.LockStateHelper;
import com.alsatec.tools_privacyspacy.widget.RippleProgressDialog;
import com.fortrust.privatespace.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PhotoShortCutActivity extends BaseActivity {

    /**
     * Target the camera is told to write to. It is restored from "photo_uri" after recreation, so
     * onActivityResult still has it when the camera returns no URI.
     */
    private Uri photoUri;

    /**
     * Created on the first show_progress event and reused after that; it stays null if no progress
     * was ever shown.
     */
    private RippleProgressDialog progressDialog;


    /**
     * Closes the activity when ACTION_CLOSE_SYSTEM_DIALOGS arrives with reason "homekey".
     * ACTION_SCREEN_OFF is also registered, but it matches no branch here, so it changes nothing.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String myAction = intent.getAction();
            if (myAction.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null && reason.equals("homekey")) {
                    finish();
                }
            }
        }
    };

    /**
     * Shown when camera permission is refused. OK opens the settings screen with request code 103;
     * onActivityResult always finishes the activity on return from there. Cancel closes the
     * activity directly.
     */
    private void showCameraPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.alert_camera_permission);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = PermissionHelper.getSettingsIntent(PhotoShortCutActivity.this);
                PhotoShortCutActivity.this.startActivityForResult(intent, 103);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PhotoShortCutActivity.this.finish();
            }
        });
        builder.create().show();
    }

    /**
     * Without permission it only sends the request and returns; onRequestPermissionsResult calls
     * back in here once code 3 is granted. Any exception while building or starting the capture
     * prints the trace and closes the activity.
     */
    private void launchCamera() {
        try {

            if (!PermissionHelper.hasCameraPermission(this)) {
                PermissionHelper.requestCameraPermission(this, 3);
                return;
            }


            // Leaving for the camera must not bring up the app lock on return.
            LockStateHelper.skipNextLock(this);
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM_dd_HHmmss", Locale.US);
            // The pattern holds month, day, hour, minute and second, with no year.
            String fileName = "IMG_" + dateFormat.format(date) + ".jpg";
            String filePath = MediaUtils.cameraDirPath + File.separator + fileName;
            // Kept in a field because many camera apps return no data Intent, and onActivityResult
            // then falls back to this URI. From API 24 a file:// Uri may not leave the app, so the
            // camera gets one from the app's FileProvider.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", new File(filePath));
            } else {
                photoUri = Uri.fromFile(new File(filePath));
            }
            Intent pickIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            pickIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // These grants let the receiving camera app read and write the URI passed in
            // EXTRA_OUTPUT.
            pickIntent.addFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // When this package is installed the capture goes only to it; otherwise any app that
            // handles ACTION_IMAGE_CAPTURE may answer.
            if (MediaUtils.isPackageInstalled(this, "com.fineos.camera")) {
                pickIntent.setPackage("com.fineos.camera");
            }
            startActivityForResult(pickIntent, 102);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }

    /**
     * Handles a show_complete event; msg is not used. With no dialog there is no exit animation to
     * wait for, so the activity finishes at once.
     */
    public void onEncryptSuccess(String msg) {
        // Set before hiding so dismissing the dialog also closes the activity.
        if (progressDialog == null) {
            hideProgress();
            finish();
        } else {
            progressDialog.setFinishOnComplete(true);
            hideProgress();
        }
        Toast.makeText(this, R.string.msg_encrypt_success, Toast.LENGTH_SHORT).show();
    }


    /**
     * Handles a show_error event. Only a message containing the SD card permission text gets its
     * own toast; every failure closes the activity.
     */
    public void onEncryptFailed(String message) {
        hideProgress();
        if (message != null && message.contains("Error access SD card, permission denied")) {
            Toast.makeText(this, R.string.msg_sdcard_no_permission, Toast.LENGTH_LONG).show();
        }
        finish();
    }


    /**
     * Drops the closing transition, and every exit path here runs through this method.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Only a successful capture under code 102 keeps the activity open. A cancelled capture, any
     * other code and the return from settings (103) all finish it.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 102) {
                // Uses the URI the camera returns when there is one; otherwise it falls back to
                // the photoUri set in launchCamera.
                Uri capturedImage = photoUri;
                if (data != null && data.getData() != null) {
                    capturedImage = data.getData();
                }
                // raw list so the string URIs can be passed through the parcelable list extra
                ArrayList stringUris = new ArrayList<String>();
                stringUris.add(capturedImage.toString());
                if (stringUris.size() <= 0) {
                    return;
                }
                Intent intent = new Intent(this, FileProcesseService.class);
                // The activity stays open after starting the service and waits for
                // ProgressEvent to decide when to finish.
                intent.putExtra("process_type", 100);
                intent.putParcelableArrayListExtra("data_list", stringUris);
                intent.setAction("action_encrypt");
                startService(intent);
                return;
            }

        }
        finish();
    }

    /**
     * The home-key receiver and the EventBus subscription are registered here and released in
     * onDestroy. A non-null savedInstanceState means the activity was recreated, so the camera is
     * not started a second time and only photoUri is restored.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Field inherited from BaseActivity, set before any screen is shown.
        skipLockScreen = true;
        if (this.homeKeyReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(this.homeKeyReceiver, intentFilter);
        }
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photo_uri");
        } else {
            launchCamera();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photo_uri", photoUri);
    }

    /**
     * Undoes the two registrations made in onCreate, so neither outlives the activity.
     */
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (this.homeKeyReceiver != null) {
            unregisterReceiver(this.homeKeyReceiver);
        }
        super.onDestroy();
    }

    /**
     * Dispatches on event.action; any action other than these four strings is ignored.
     */
    @Subscribe
    public void onEventMainThread(ProgressEvent event) {
        String type = event.action;
        if (TextUtils.equals(type, "show_progress")) {
            showProgress(event.total, event.message);
        } else if (TextUtils.equals(type, "hide_progress")) {
            hideProgress();
        } else if (TextUtils.equals(type, "show_complete")) {
            onEncryptSuccess(event.message);
        } else if (TextUtils.equals(type, "show_error")) {
            onEncryptFailed(event.message);
        }
    }


    /**
     * A grant for code 3 launches the camera, and a grant for any other code does nothing. A
     * refusal or an empty result shows the settings dialog, whatever the code.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 3:
                    launchCamera();
                    return;
                default:
                    return;
            }
        }
        showCameraPermissionDialog();
    }

    /**
     * max is used both as the dialog's size at creation and as its progress on every call, so each
     * show_progress event sets the bar to its maximum.
     */
    public void showProgress(int max, String message) {
        if (progressDialog == null) {
            progressDialog = new RippleProgressDialog(this, max);
        }
        if (progressDialog != null) {
            progressDialog.setProgress(max);
            progressDialog.setMessage(message);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * Does nothing when no dialog exists or it is not showing; otherwise it only starts the
     * dialog's exit animation.
     */
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.startExitAnimation();
        }
    }


}
