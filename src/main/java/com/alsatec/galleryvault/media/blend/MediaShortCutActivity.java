/*
 * Takes one photo with the camera and hands it to FileProcesseService for encryption, closing
 * itself when done. onCreate calls takePhoto unless the activity is being recreated. takePhoto
 * checks the camera permission and launches the capture intent, keeping the output Uri in
 * photoUri. onActivityResult turns the returned Uri into a PrivacyMedia and starts the service.
 * Progress then arrives as ProgressEvent objects through EventBus and drives the ripple progress
 * dialog until a complete or error event, while photoUri survives recreation through the saved
 * state.
 */
package com.alsatec.galleryvault.media.blend;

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
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.alsatec.galleryvault.media.FileProcesseService;
import com.alsatec.galleryvault.media.Photo.utils.PhotoPathUtils;
import com.alsatec.galleryvault.media.blend.bean.PrivacyMedia;
import com.alsatec.galleryvault.media.utils.MediaUtils;
import com.alsatec.tools.storage.StoragePaths;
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

/**
 * 处理从桌面以及其它地方来的生成加密图片/视频请求的Activity
 **/

public class MediaShortCutActivity extends BaseActivity {

    private Uri photoUri;
    /**
     * Created lazily by showProgress on the first show_progress event and null until then.
     */
    private RippleProgressDialog progressDialog;

    /**
     * Registered in onCreate for both close-system-dialogs and screen-off broadcasts, and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only a close-system-dialogs broadcast whose reason extra is exactly "homekey"
            // finishes the activity; screen-off broadcasts, a null reason and any other reason do
            // nothing.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (reason.equals("homekey")) {
                        finish();
                    }
                }
            }
        }
    };

    /**
     * OK opens the settings screen under request code 103. onActivityResult proceeds only for code
     * 102, so coming back from settings finishes the activity rather than retrying the camera;
     * Cancel finishes at once.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(R.string.alert_camera_permission);
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivityForResult(PermissionHelper.getSettingsIntent(MediaShortCutActivity.this), 103);
            }
        });

        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.create().show();

    }

    /**
     * 调用相机
     */
    private void takePhoto() {
        try {
            boolean hasCameraPermission = PermissionHelper.hasCameraPermission(this);
            // Request code 3 is matched in onRequestPermissionsResult, which calls takePhoto again
            // once the permission is granted, so this return only ends the first attempt.
            if (!hasCameraPermission) {
                PermissionHelper.requestCameraPermission(this, 3);
                return;
            }
            LockStateHelper.startUnlockActivity(this);
            Date date = new Date(System.currentTimeMillis());
            // The name holds month, day and time to the second but no year, so two captures within
            // the same second produce the same file name.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM_dd_HHmmss", Locale.US);
            String fileName = "IMG_" + dateFormat.format(date) + ".jpg";
            String imagePath = MediaUtils.cameraDirPath + File.separator + fileName;
            File imageFile = new File(imagePath);
            // Kept in a field because many camera apps return no data Uri when EXTRA_OUTPUT is
            // set, so onActivityResult falls back to it. From API 24 a file:// Uri may not leave
            // the app, so the camera gets one from the app's FileProvider.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", imageFile);
            } else {
                photoUri = Uri.fromFile(imageFile);
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // When one particular camera package is installed the intent is pinned to it;
            // otherwise the system picks any app that handles image capture.
            if (MediaUtils.isPackageInstalled(this, "com.fineos.camera")) {
                intent.setPackage("com.fineos.camera");
            }
            startActivityForResult(intent, 102);
        } catch (Exception e) {
            // Any failure while building or launching the intent, such as no app able to handle
            // it, closes the activity instead of leaving it open and empty.
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void finish() {
        // Every exit path goes through here, so all of them close without a transition animation.
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * 加密成功之后带的消息框
     */
    public void showEncryptSuccess(String message) {
        // Unlike showEncryptError this does not call finish itself; it sets the dialog's
        // finish-on-complete flag before hideProgress starts the exit animation. The message
        // argument is not used, and the toast always shows the fixed success text.
        progressDialog.setFinishOnComplete(true);
        hideProgress();
        Toast.makeText(this, R.string.msg_encrypt_success, Toast.LENGTH_SHORT).show();
    }

    /**
     * 加密出错之后带的消息框
     */
    public void showEncryptError(String msg) {
        hideProgress();
        if (msg != null) {
            // Only an error whose message contains this exact text gets a toast; any other
            // message, or null, closes the activity silently.
            if (msg.contains("Error access SD card, permission denied")) {
                Toast.makeText(this, R.string.msg_sdcard_no_permission, Toast.LENGTH_LONG).show();
            }
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture, or a result under any other request code such as 103 from the
        // settings screen, takes the else branch and finishes.
        if (resultCode == RESULT_OK && requestCode == 102) {
            Uri uri = photoUri;
            // A data Uri from the camera app takes precedence; otherwise the Uri sent as
            // EXTRA_OUTPUT is used, which after recreation was restored from the saved state.
            if (data != null && data.getData() != null) {
                uri = data.getData();
            }
            // The service reads PrivacyMedia items for type 103.
            PrivacyMedia media = buildMedia(uri);
            if (media == null) {
                finish();
                return;
            }
            ArrayList<PrivacyMedia> dataList = new ArrayList<>();
            dataList.add(media);
            // The activity stays open after starting the service and waits for ProgressEvent
            // messages to show progress and then close.
            Intent service = new Intent(MediaShortCutActivity.this, FileProcesseService.class);
            service.putExtra("process_type", 103);
            service.putParcelableArrayListExtra("data_list", dataList);
            service.setAction("action_encrypt");
            startService(service);
        } else {
            finish();
        }
    }

    /**
     * The captured photo as a mixed-vault item: its file, and a new vault path in .media on the
     * same volume. Null when the Uri names no file.
     */
    private PrivacyMedia buildMedia(Uri uri) {
        // A Uri that PhotoPathUtils cannot turn into a path yields null, and onActivityResult then
        // finishes without starting the service.
        String path = PhotoPathUtils.getPathFromUri(this, uri);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        int storageType = StoragePaths.getStorageType(path);
        PrivacyMedia media = new PrivacyMedia();
        media.setSourcePath(path);
        media.setTitle(file.getName());
        media.setDisplayName(file.getName());
        // The MIME type comes only from the file extension, so a .jpg name gives image/jpeg and a
        // name with an unknown extension leaves it null.
        media.setMimeType(MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName())));
        // File.length gives 0 if nothing exists at the path.
        media.setSize(file.length());
        media.setStorageType(storageType);
        media.setPrivacyPath(StoragePaths.getFullPath(this, MediaUtils.buildLockPath(102), storageType));
        // Type 100 is the value that both grid adapters and MediaPagerAdapter treat as a photo.
        media.setMediaType(100);
        media.setDateAdded(String.valueOf(System.currentTimeMillis()));
        return media;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscription covers the whole time
        // the service may post progress for this capture.
        EventBus.getDefault().register(this);
        skipLockScreen = true;
        if (homeKeyReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(homeKeyReceiver, intentFilter);
        }
        // On recreation, for example after the process was killed while the camera was in front,
        // photoUri is restored and the camera is not launched a second time.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photo_uri");
        } else {
            takePhoto();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photo_uri", photoUri);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (homeKeyReceiver != null) {
            this.unregisterReceiver(homeKeyReceiver);
        }
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(ProgressEvent event) {
        // Any action other than these four is ignored.
        String eventType = event.action;
        if (TextUtils.equals(eventType, "show_progress")) {
            showProgress(event.total, event.message);
        } else if (TextUtils.equals(eventType, "hide_progress")) {
            hideProgress();
        } else if (TextUtils.equals(eventType, "show_complete")) {
            showEncryptSuccess(event.message);
        } else if (TextUtils.equals(eventType, "show_error")) {
            showEncryptError(event.message);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Below, only the first grant result is checked. An empty result array, which a cancelled
        // request gives, counts as a refusal and shows the settings dialog whatever the request
        // code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //grant success
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 3://camera
                    takePhoto();
                    break;
                default:
                    break;
            }
        } else {
            //show dialog
            showPermissionDialog();
        }
    }

    /**
     * 这里显示加密的进度，使用EventBus抛回来的消息
     */
    public void showProgress(int max, String message) {
        // The same instance is reused because it is created only once, with the first max.
        if (progressDialog == null) {
            progressDialog = new RippleProgressDialog(this, max);
        }
        if (progressDialog != null) {
            progressDialog.setProgress(max);
            progressDialog.setMessage(message);
            // The dialog is only shown when it is not already visible, so repeated show_progress
            // events just update the progress and message.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * 隐藏加密进度
     */
    public void hideProgress() {
        // Does nothing when no progress event ever created the dialog or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.startExitAnimation();
        }
    }
}
