/*
 * Shows a fingerprint unlock screen inside a host activity and turns fingerprint results into
 * prompt text, animations and finishing the host. onResume refreshes the prompt, notifies
 * AppLockBootService in hide-app mode, starts the fingerprint service and starts the ripple;
 * onPause undoes the service and animation work. Results arrive in onUnlockResult, which in some
 * entry modes finishes the host at once on a pass and otherwise forwards match codes to the
 * Handler. There the firstAttempt flag makes the first match result of a fragment instance go
 * through a second message delayed by retryDelay. The "enter_mode" argument decides where the
 * header comes from, whether the theme button shows and where success leads.
 */
package com.alsatec.galleryvault.applock.ui;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.galleryvault.applock.service.AppLockBootService;
import com.alsatec.galleryvault.applock.service.FingerprintHelper;
import com.alsatec.galleryvault.applock.service.FingerprintUnlockManager;
import com.alsatec.galleryvault.home.HomeActivity;
import com.alsatec.galleryvault.theme.LockThemeActivity;
import com.alsatec.galleryvault.widget.RippleLayout;
import com.alsatec.tools_privacyspacy.utils.LockActivityManager;
import com.alsatec.tools_privacyspacy.utils.LockStateHelper;
import com.fortrust.privatespace.R;
import common.util.log.Logger;

import java.util.ArrayList;

public class FingerFragment extends Fragment implements View.OnClickListener, FingerprintUnlockManager.UnlockResultListener {

    private static final int MSG_START_SCAN_FAIL_ANIM = 1001;
    private static final int MSG_START_VERIFY_FP = 1000;
    /**
     * Result codes received by onUnlockResult; codes 0 to 2 are also reused as Handler message
     * codes, so they must not clash with 1000, 1001 or the negative codes used for delayed
     * follow-ups.
     */
    private static final int IDENTIFY_ERR_MATCH = 0;
    private static final int IDENTIFY_ERR_NOT_MATCH = 1;
    private static final int IDENTIFY_OK_PASS = 2;
    /**
     * Handled directly in onUnlockResult and never posted to the Handler.
     */
    private static final int ACTION_TIMEOUT = 10;
    private static final int ACTION_DENIED = 11;
    private static final int REPORT_SCAN_FAIL = 1;
    private static final int REPORT_CHECK_FAIL = 2;
    private static final int FEEDBACK_DEFAULT = 98;
    /**
     * Entry modes read from the "enter_mode" argument; FingerHideActivity always passes
     * MODE_HIDE_APP.
     */
    private static final int MODE_SYS = 0;
    private static final int MODE_HIDE_APP = 2;
    private static final int MODE_SETTING_DELETE_APP = 3;
    private static final int MODE_NEW_APP_READ_AND_CONFIRM = 4;
    private static final int MODE_MEDIA_APP_ACTIVITY_UNLOCK = 5;
    /**
     * Unlock mode value for which start and stop use the local identify path instead of
     * FingerprintUnlockManager's unlock service.
     */
    private static final int UNLOCK_MODE_SAMSUNG = 7;
    private static final int UNLOCK_VIBRATE_INTERVAL = 300;

    boolean hasFailed;
    private PowerManager powerManager;

    private int currentMode;
    /**
     * Cleared by the first match result the Handler sees and never set back, so only that first
     * result per fragment instance is deferred.
     */
    private boolean firstAttempt = true;
    private TextView appLabel;
    private ImageView appIcon;
    private TextView messageView;
    private TextView setFingerLink;
    private RippleLayout rippleLayout;
    private ImageView scanImage;
    private ImageView scanImageAlt;
    private Vibrator vibrator;
    private ImageView lockThemeButton;
    /**
     * Milliseconds before the deferred -10003/-10002 follow-up; onCreate sets it to 0 in hide-app
     * mode, so there the follow-up is queued with no delay.
     */
    private int retryDelay = 500;
    /**
     * Guards startIdentify against a second request while one is marked active; cancelIdentify and
     * resetIdentifyState clear it.
     */
    private boolean identifying = false;
    private ArrayList<Integer> fingerIds = null;
    /**
     * Last action passed through onUnlockResult, read when the delayed scan-fail message fires.
     */
    private int lastAction;
    /**
     * Set in onCreate and cast to Activity, FingerHideActivity or UnlockActivity depending on the
     * mode, so the host must match the mode.
     */
    private Context hostActivity;

    /**
     * No-argument Handler bound to the looper of the thread that creates the fragment; all result
     * handling that touches views runs through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.info("handleMessage msg.what:" + msg.what);
            switch (msg.what) {
                case IDENTIFY_ERR_MATCH:
                    Logger.info("IDENTIFY_ERR_MATCH:" + firstAttempt);
                    showMessage(true, R.string.applock_finger_error);
                    break;

                // The first not-match only consumes firstAttempt, then shows the failure after
                // retryDelay through -10003; later not-matches show text and fail animation at
                // once.
                case IDENTIFY_ERR_NOT_MATCH:
                    if (firstAttempt) {
                        reportUnlock(REPORT_SCAN_FAIL);
                        firstAttempt = false;
                        handler.sendEmptyMessageDelayed(-10003, retryDelay);
                    } else {
                        showMessage(true, R.string.applock_finger_fail);
                        reportUnlock(REPORT_CHECK_FAIL);
                    }
                    break;

                // A pass reports success only while the screen is on, so a pass with the screen
                // off leaves the host open; the first pass is deferred through -10002.
                case IDENTIFY_OK_PASS:
                    hasFailed = true;
                    if (firstAttempt) {
                        reportUnlock(REPORT_SCAN_FAIL);
                        firstAttempt = false;
                        handler.sendEmptyMessageDelayed(-10002, retryDelay);
                    } else if (powerManager.isScreenOn()) {
                        reportUnlockSuccess();
                    }
                    break;

                case MSG_START_VERIFY_FP:
                    Logger.warn("Handler Message startIdentify");
                    startIdentify();
                    break;

                // Fires 1000 ms after showFailAnim to restore the default prompt and restart the
                // ripple.
                case MSG_START_SCAN_FAIL_ANIM:
                    showMessage(true, R.string.applock_fp_report_default);
                    showScanAnim();

                    if (lastAction == IDENTIFY_ERR_NOT_MATCH) {
                        showMessage(true, R.string.applock_fp_report_default);
                    }
                    break;

                case -10003:
                    showMessage(true, R.string.applock_finger_fail);
                    reportUnlock(REPORT_CHECK_FAIL);
                    break;

                case -10002:
                    if (powerManager.isScreenOn()) {
                        reportUnlockSuccess();
                    }
                    break;

                case -10001://NO_FINGER
                    showMessage(true, R.string.applock_no_enable_fp);
                    ((Activity) hostActivity).finish();
                    break;

                // Any other code only consumes the first-attempt flag.
                default:
                    if (firstAttempt) {
                        reportUnlock(REPORT_SCAN_FAIL);
                        firstAttempt = false;
                    }
                    break;

            }
        }
    };

    /**
     * Clears any leftover fail shake; images are swapped and the ripple started only when it is
     * not running, so repeated calls from onResume and the 1001 message do not restart it.
     */
    private void showScanAnim() {
        Logger.debug("showFingerPrintScanAnim");
        scanImage.clearAnimation();
        if (!rippleLayout.isRunning()) {
            scanImage.setImageResource(R.drawable.g_);
            scanImageAlt.setImageResource(R.drawable.ga);
            rippleLayout.startRipple();
        }
    }

    /**
     * Only marks a request active and logs; while one is active, further calls just log. On
     * IllegalStateException the flag and finger ids are reset so a later call can try again.
     */
    private void startIdentify() {
        if (!identifying) {
            try {
                identifying = true;
                if (fingerIds != null) {
                    Logger.info("Please identify finger to verify you with " + fingerIds.toString() + " finger");
                } else {
                    Logger.info("Please identify finger to verify you");
                }
            } catch (IllegalStateException e) {
                identifying = false;
                clearFingerIds();
                Logger.info("Exception: " + e);
            }
        } else {
            Logger.info("The previous request is remained. Please finished or cancel first");

        }
    }

    /**
     * Removing the pending 1001 message stops a queued fail-anim step from restarting the ripple
     * after cancelling.
     */
    private void cancelScanAnim() {
        handler.removeMessages(MSG_START_SCAN_FAIL_ANIM);
        rippleLayout.stopRipple();
        scanImage.clearAnimation();
    }

    private void cancelIdentify() {
        if (identifying) {
            identifying = false;
        } else {
            Logger.info("Please request Identify first");
        }

    }

    /**
     * Chooses the prompt from FingerprintHelper availability; runs when the view is created and
     * again on every resume.
     */
    private void initData() {
        Logger.info(" initData");
        if (isFingerprintEnabled()) {
            showMessage(true, R.string.applock_fp_report_default);
        } else {
            showMessage(true, R.string.applock_fp_disable);
        }
    }

    /**
     * Only in hide-app mode, reports FEEDBACK_DEFAULT (98) to AppLockBootService under the same
     * action that onUnlockResult uses for real results.
     */
    private void notifyVerifyUpdate() {
        if (currentMode == MODE_HIDE_APP) {
            Intent intent = new Intent(hostActivity, AppLockBootService.class);
            intent.setAction("ACTION_UNLOCK_VERIFY_UPDATE");
            intent.putExtra("unlock_feedback", FEEDBACK_DEFAULT);
            hostActivity.startService(intent);
        }
    }

    private boolean isFingerprintEnabled() {

        return FingerprintHelper.isFingerprintAvailable(hostActivity);

    }

    /**
     * Opens HomeActivity, then finishes the host and every activity tracked by
     * LockActivityManager.
     */
    private void goHome() {
        Intent intent = new Intent(hostActivity, HomeActivity.class);
        hostActivity.startActivity(intent);
        ((Activity) hostActivity).finish();
        LockActivityManager.finishLockActivities();
    }

    private boolean isSupported(Context contect) {
        return false;
    }

    public static FingerFragment newInstance() {
        return new FingerFragment();
    }

    /**
     * System mode leads to the home screen; every other mode just finishes the host.
     */
    private void reportUnlockSuccess() {
        showMessage(true, R.string.applock_fp_report_success);
        cancelScanAnim();

        Logger.info(" reportUnlock mCurrMode:" + currentMode);
        if (currentMode == MODE_SYS) {
            goHome();
        } else {
            ((Activity) hostActivity).finish();
        }
    }

    private void resetIdentifyState() {
        fingerIds = null;
        identifying = false;
    }

    private void clearFingerIds() {
        fingerIds = null;
    }

    /**
     * In hide-app mode the host is read as FingerHideActivity and otherwise as UnlockActivity;
     * values can be null when FingerHideActivity failed to look up the package.
     */
    private void updateAppHeader() {
        Drawable icon;
        String appLabelS;
        if (currentMode == MODE_HIDE_APP) {
            icon = ((FingerHideActivity) hostActivity).getAppIcon();
            appLabelS = ((FingerHideActivity) hostActivity).getAppLabel();
        } else {
            icon = ((UnlockActivity) hostActivity).getAppIcon();
            appLabelS = ((UnlockActivity) hostActivity).getAppLabel();
        }

        appIcon.setImageDrawable(icon);
        appLabel.setText(appLabelS);
    }

    /**
     * Swaps to failure images, shakes, vibrates for 300 ms and reschedules 1001 one second later;
     * removing the pending message first keeps just one queued, so failures 400 ms apart push the
     * restore back each time.
     */
    private void showFailAnim() {
        Logger.debug("showFingerPrintCheckFailAnim");
        rippleLayout.stopRipple();
        scanImage.setImageResource(R.drawable.g8);
        scanImageAlt.setImageResource(R.drawable.g9);
        Animation failAnim = AnimationUtils.loadAnimation(hostActivity, R.anim.v);
        scanImage.startAnimation(failAnim);

        vibrate(UNLOCK_VIBRATE_INTERVAL);
        handler.removeMessages(MSG_START_SCAN_FAIL_ANIM);
        handler.sendEmptyMessageDelayed(MSG_START_SCAN_FAIL_ANIM, 1000);
    }

    /**
     * Mode 7 posts MSG_START_VERIFY_FP after 100 ms, which runs startIdentify; otherwise this
     * fragment is registered with the manager and results come back through onUnlockResult.
     */
    public void startFingerService() {
        Logger.info(" startFineOSFpService");
        if (FingerprintUnlockManager.getInstance().getUnlockMode(hostActivity) == UNLOCK_MODE_SAMSUNG) {
            Logger.info("[startFineOSFpService][UNLOCK_MODE_SAMSUNG]");
            isSupported(hostActivity);
            handler.sendEmptyMessageDelayed(MSG_START_VERIFY_FP, 100);
        } else {
            Logger.info("[startFineOSFpService][*****88]");
            FingerprintUnlockManager.getInstance().startUnlockService(hostActivity, this);
        }
    }

    /**
     * Takes the same branch as startFingerService, so the mode must not change between start and
     * stop for the right path to be torn down.
     */
    public void stopFingerService() {
        Logger.info(" stopFineOSFpService");
        
        if (FingerprintUnlockManager.getInstance().getUnlockMode(hostActivity) == UNLOCK_MODE_SAMSUNG) {
            Logger.info("[stopFineOSFpService][UNLOCK_MODE_SAMSUNG]");
            cancelIdentify();
            resetIdentifyState();
        } else {
            Logger.info("[stopFineOSFpService][==========]");
            FingerprintUnlockManager.getInstance().stopUnlockService(hostActivity);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Theme button opens LockThemeActivity.
            case R.id.ga:
                Intent intent = new Intent(hostActivity, LockThemeActivity.class);
                hostActivity.startActivity(intent);
                break;

            // Set-fingerprint link opens system security settings; a device without that screen is
            // only logged.
            case R.id.gc:
                try {
                    hostActivity.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                } catch (ActivityNotFoundException e) {
                    Logger.info("start sl.fprint.SetFingerActivity error:" + e);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Missing arguments or a missing key both fall back to MODE_SYS.
            currentMode = args.getInt("enter_mode", MODE_SYS);
            args.getString("packagename");
        } else {
            currentMode = MODE_SYS;
        }

        Logger.info("onCreate: mCurrMode:" + currentMode);
        // With no delay, hide-app mode handles the first result without waiting.
        if (currentMode == MODE_HIDE_APP) {
            retryDelay = 0;
        }

        hostActivity = getActivity();
    }

    /**
     * System services are fetched before bindViews, and bindViews runs before initData because
     * showMessage needs messageView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bt, container, false);
        KeyguardManager km = (KeyguardManager) hostActivity.getSystemService(Context.KEYGUARD_SERVICE);
        powerManager = (PowerManager) hostActivity.getSystemService(Context.POWER_SERVICE);
        vibrator = (Vibrator) hostActivity.getSystemService(Context.VIBRATOR_SERVICE);
        bindViews(rootView);
        initData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        Logger.info(" onDestroy:");

        // The null check covers a destroy before any view was created.
        if (rippleLayout != null) {
            rippleLayout.releaseBitmaps();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info(" onPause");
        // Stops the fingerprint service before cancelling the animation so no new result restarts
        // it while paused.
        stopFingerService();
        cancelScanAnim();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info(" onResume");

        // Order matters: prompt first, then service notification, then listening, then the ripple
        // that signals scanning.
        initData();
        notifyVerifyUpdate();
        startFingerService();
        showScanAnim();
    }

    private void vibrate(int milliseconds) {
        vibrator.vibrate(milliseconds);
    }

    /**
     * Only REPORT_CHECK_FAIL has a visible effect; REPORT_SCAN_FAIL is a no-op.
     */
    private void reportUnlock(int state) {
        Logger.info(" ******************* reportUnlock sate:" + state);

        switch (state) {
            case REPORT_SCAN_FAIL:
                break;
            case REPORT_CHECK_FAIL:
                showFailAnim();
                break;
            default:
                break;
        }
    }

    @Override
    public void onUnlockResult(int action) {
        Logger.info("updateAction: mCurrMode:" + currentMode + " action:" + action);
        // In hide-app mode every action is forwarded to AppLockBootService as unlock_feedback
        // before any local handling.
        if (currentMode == MODE_HIDE_APP) {
            Intent intent = new Intent(hostActivity, AppLockBootService.class);
            intent.setAction("ACTION_UNLOCK_VERIFY_UPDATE");
            intent.putExtra("unlock_feedback", action);
            hostActivity.startService(intent);

            // The early returns on a pass skip the Handler, so no success text or animation shows
            // in these modes.
            if (action == IDENTIFY_OK_PASS) {
                ((Activity) hostActivity).finish();
                return;
            }
        } else if (currentMode == MODE_SETTING_DELETE_APP) {
            if (action == IDENTIFY_OK_PASS) {
                ((Activity) hostActivity).finish();
                return;
            }
        } else if (currentMode == MODE_NEW_APP_READ_AND_CONFIRM) {
            // Sets RESULT_OK with an "unlock_result" extra holding RESULT_CANCELED, then finishes.
            if (action == IDENTIFY_OK_PASS) {

                Intent intent = new Intent();
                intent.putExtra("unlock_result", Activity.RESULT_CANCELED);
                ((Activity) hostActivity).setResult(Activity.RESULT_OK, intent);
                ((Activity) hostActivity).finish();
                return;
            }
        } else if (currentMode == MODE_MEDIA_APP_ACTIVITY_UNLOCK) {
            // Also asks AppLockBootService to start its unlock activity and sets
            // LockStateHelper.fingerprintEnabled before returning the result.
            if (action == IDENTIFY_OK_PASS) {

                Intent intent = new Intent(hostActivity, AppLockBootService.class);
                intent.setAction("ACTION_START_UNLOCK_ACTIVITY");
                hostActivity.startService(intent);

                LockStateHelper.fingerprintEnabled = true;

                intent = new Intent();
                intent.putExtra("unlock_result", Activity.RESULT_CANCELED);
                ((Activity) hostActivity).setResult(Activity.RESULT_OK, intent);
                ((Activity) hostActivity).finish();
                return;
            }
        }


        // Recorded only when no mode-specific early return took place.
        lastAction = action;

        // Match codes are reposted to the Handler; a timeout only changes the text and keeps the
        // ripple, while a denial also stops it.
        switch (action) {
            case IDENTIFY_ERR_MATCH:
            case IDENTIFY_ERR_NOT_MATCH:
            case IDENTIFY_OK_PASS:
                handler.sendEmptyMessage(action);
                break;
            case ACTION_TIMEOUT:
                showMessage(true, R.string.applock_finger_timeout_tips);
                break;
            case ACTION_DENIED:
                showMessage(true, R.string.applock_finger_deny_tips);
                cancelScanAnim();
                break;
            default:
                break;
        }
    }


    private void bindViews(View rootView) {
        lockThemeButton = (ImageView) rootView.findViewById(R.id.ga);
        lockThemeButton.setOnClickListener(this);
        // The theme button is hidden only in hide-app mode.
        if (currentMode == MODE_HIDE_APP) {
            lockThemeButton.setVisibility(View.GONE);
        } else {
            lockThemeButton.setVisibility(View.VISIBLE);
        }
        appLabel = (TextView) rootView.findViewById(R.id.gb);
        appIcon = (ImageView) rootView.findViewById(R.id.bf);
        // Needs appLabel and appIcon bound just above.
        updateAppHeader();

        messageView = (TextView) rootView.findViewById(R.id.kd);

        setFingerLink = (TextView) rootView.findViewById(R.id.gc);
        setFingerLink.setText(R.string.applock_set_fp);
        // The link is underlined but starts hidden.
        setFingerLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        setFingerLink.setOnClickListener(this);
        setFingerLink.setVisibility(View.GONE);

        rippleLayout = (RippleLayout) rootView.findViewById(R.id.kh);
        scanImage = (ImageView) rootView.findViewById(R.id.e4);
        scanImageAlt = (ImageView) rootView.findViewById(R.id.e5);
    }

    /**
     * With show false the message view is hidden; every caller here passes true.
     */
    private void showMessage(boolean show, int message) {
        if (show) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

}
