/*
 * Short-lived screen that records a video with the system camera app and hands the result to
 * FileProcesseService for encryption. onCreate registers for EventBus progress events and a
 * broadcast receiver, then startCapture either requests camera permission under code 3 or launches
 * ACTION_VIDEO_CAPTURE under code 101. A successful capture result is wrapped as a PrivacyVideo
 * and sent to the service; any other result closes the screen. Progress, completion and error
 * events then drive a RippleProgressDialog and toasts, and an error event always finishes the
 * activity.
 */
package com.alsatec.galleryvault.media.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.alsatec.galleryvault.media.FileProcesseService;
import com.alsatec.galleryvault.media.utils.MediaUtils;
import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.galleryvault.util.PermissionHelper;
import com.alsatec.galleryvault.util.ProgressEvent;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.utils.LockStateHelper;
import com.alsatec.tools_privacyspacy.widget.RippleProgressDialog;
import com.fortrust.privatespace.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VideoShortCutActivity extends BaseActivity {

    private RippleProgressDialog progressDialog;
    /**
     * Registered for both close-system-dialogs and screen-off broadcasts. Only a
     * close-system-dialogs broadcast whose reason extra is homekey finishes the screen; screen-off
     * broadcasts fall through with no action.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null && reason.equals("homekey")) {
                    finish();
                }
            }
        }
    };

    /**
     * Shown after a camera permission refusal. OK opens the settings screen under request code
     * 103; when it returns, onActivityResult sees a code other than 101 and finishes, so capture
     * is not retried. Cancel finishes at once.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.alert_camera_permission);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivityForResult(PermissionHelper.getSettingsIntent(VideoShortCutActivity.this), 103);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create().show();
    }

    private void startCapture() {
        try {
            // Without permission, the request goes out under code 3, and
            // onRequestPermissionsResult calls back here when it is granted.
            if (!PermissionHelper.hasCameraPermission(this)) {
                PermissionHelper.requestCameraPermission(this, 3);
                return;
            }

            LockStateHelper.startUnlockActivity(this);
            // The result arrives in onActivityResult under code 101. If no app handles the capture
            // intent, startActivityForResult throws and the catch below finishes the screen.
            startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), 101);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    public void showEncryptSuccess(String message) {
        // The flag is set on the dialog before hideProgress starts its exit animation.
        progressDialog.setFinishOnComplete(true);
        hideProgress();
        Toast.makeText(this, R.string.msg_encrypt_success, Toast.LENGTH_SHORT).show();
    }

    public void showError(String msg) {
        hideProgress();
        // Only a message containing this exact text gets the SD card toast. Every error, including
        // one with a null message, finishes the screen.
        if (msg != null && msg.contains("Error access SD card, permission denied")) {
            Toast.makeText(this, R.string.msg_sdcard_no_permission, Toast.LENGTH_LONG).show();
        }
        finish();
    }

    @Override
    public void finish() {
        // overridePendingTransition(0, 0) right after finish closes the screen with no exit
        // animation.
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the result code and the request code must match. A cancelled capture, or the return
        // from settings under code 103, lands in the else branch and closes the screen.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            if (data != null && data.getData() != null) {
                // The content URI becomes a one-element list, passed to the service as data_list
                // with process_type 101 and action action_encrypt. The screen stays open to
                // receive the progress events.
                final Uri videoUri = data.getData();
                PrivacyVideo video = MediaUtils.buildVideoFromUri(this, videoUri);
                ArrayList<PrivacyVideo> list = new ArrayList<>();
                list.add(video);
                Intent i = new Intent(this, FileProcesseService.class);
                i.putExtra("process_type", 101);
                i.putParcelableArrayListExtra("data_list", list);
                i.setAction("action_encrypt");
                startService(i);
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
        skipLockScreen = true;

        if (homeKeyReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(homeKeyReceiver, intentFilter);
        }

        startCapture();
    }

    @Override
    protected void onDestroy() {
        // Unregistered here because registration happened in onCreate on this activity; the
        // receiver is unregistered next for the same reason.
        EventBus.getDefault().unregister(this);
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(ProgressEvent event) {
        // show_complete goes to showEncryptSuccess and show_error goes to showError. Any other
        // action, such as update_progress, is ignored here.
        if (TextUtils.equals(event.action, "show_progress")) {
            showProgress(event.total, event.message);
        } else if (TextUtils.equals(event.action, "hide_progress")) {
            hideProgress();
        } else if (TextUtils.equals(event.action, "show_complete")) {
            showEncryptSuccess(event.message);
        } else if (TextUtils.equals(event.action, "show_error")) {
            showError(event.message);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reads only the first grant result; an empty array, as when the request is interrupted,
        // counts as refused.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                // Only request code 3 restarts capture; a grant for any other code is ignored.
                case 3:
                    startCapture();
                    break;
            }
        } else {
            showPermissionDialog();
        }
    }

    public void showProgress(int operation, String message) {
        // One dialog is reused across events. It is created on the first show_progress with that
        // operation, then updated with each new progress value and message, and shown only if it
        // is not already showing.
        if (progressDialog == null) {
            progressDialog = new RippleProgressDialog(this, operation);
        }

        if (progressDialog != null) {
            progressDialog.setProgress(operation);
            progressDialog.setMessage(message);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.startExitAnimation();
        }
    }
}
