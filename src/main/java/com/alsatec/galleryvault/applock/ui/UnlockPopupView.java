/*
 * Shows a full-screen overlay window above a locked app and checks the user's pattern, four-digit
 * PIN or fingerprint before letting the app through. One shared instance is used. showPopupWindow
 * stores the context, picks a layout by unlock mode and adds it to the WindowManager, then loads
 * the app's lock row and the stored password on an IO thread; hidePopupWindow undoes this and
 * closes the cursor. Success on any path broadcasts ACTION_EXIT_APP_UNLOCK and sends
 * AppLockBootService an ACTION_UNLOCK_VERIFY_UPDATE intent carrying an unlock_feedback code, while
 * wrong entries count toward errorCount. Fingerprint results arrive from outside through
 * reportUnlock and updateFingerReport.
 */
package com.alsatec.galleryvault.applock.ui;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsatec.galleryvault.applock.data.AppLockUris;
import com.alsatec.galleryvault.applock.pattern.LockPasswordHandler;
import com.alsatec.galleryvault.applock.pattern.LockScreenListener;
import com.alsatec.galleryvault.applock.pattern.PatternLockController;
import com.alsatec.galleryvault.applock.pattern.PatternUtils;
import com.alsatec.galleryvault.applock.pattern.PatternView;
import com.alsatec.galleryvault.applock.pattern.PasswordInfo;
import com.alsatec.galleryvault.applock.pattern.PasswordInfoStore;
import com.alsatec.galleryvault.applock.service.AppLockBootService;
import com.alsatec.galleryvault.applock.service.FingerprintUnlockManager;
import com.alsatec.galleryvault.theme.ThemeManager;
import com.alsatec.galleryvault.widget.RippleLayout;
import com.alsatec.tools_privacyspacy.utils.LockStateHelper;
import com.fortrust.privatespace.R;

import common.util.log.Logger;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UnlockPopupView {
    /**
     * Created lazily in getInstance and kept for the life of the process, so every field below
     * carries over from one show to the next unless hidePopupWindow resets it.
     */
    private static UnlockPopupView instance = null;
    private WindowManager windowManager;
    private RelativeLayout popupView;
    /**
     * Set true before the view is built and cleared only in hidePopupWindow; showPopupWindow
     * returns early while it is true, so a second window is never added on top.
     */
    private boolean popupShown = false;
    /**
     * Replaced on each showPopupWindow; every other method reads it, so none of them may run
     * before the first show.
     */
    private Context context;
    private TextView fingerReportText;
    private RippleLayout rippleLayout;
    private ImageView fingerIcon;
    private ImageView fingerIconRing;
    /**
     * Last type passed to updateFingerReport; showFingerPrintScanAnim puts back the default text
     * only when this is 1.
     */
    private int fingerReportType;
    private EditText digitInput;
    /**
     * Rows of the lock table whose appname equals the locked package, filled on an IO thread by
     * queryAppLockState; setLockState reads the first row and hidePopupWindow closes it.
     */
    private Cursor appCursor;
    /**
     * Starts as an empty placeholder and is replaced once the background load finishes in modes 1
     * and 2; until then PIN checks read getPassword() from the placeholder.
     */
    private PasswordInfo passwordStore = PasswordInfo.createEmpty();
    /**
     * Read from FingerprintUnlockManager on each show; 1 picks the pattern layout and 2 the digit
     * pad, but the sensor-mode check in setPopupView comes before mode 2 and wins over it.
     */
    private int unlockMode;
    private TextView messageText;

    private UnlockPopupView() {
        super();
    }

    private TranslateAnimation shakeAnimation;
    private Vibrator vibrator;

    /**
     * Shared by the digit pad and the close button. Each digit id becomes a simulated key press on
     * digitInput, so the EditText itself handles insertion and deletion. The close button's id
     * takes no action, and unknown ids are only logged.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Dialpad buttons
                case R.id.gu:
                    simulateKeyDown(KeyEvent.KEYCODE_0);
                    break;
                case R.id.ig:
                    simulateKeyDown(KeyEvent.KEYCODE_1);
                    break;
                case R.id.ih:
                    simulateKeyDown(KeyEvent.KEYCODE_2);
                    break;
                case R.id.ii:
                    simulateKeyDown(KeyEvent.KEYCODE_3);
                    break;
                case R.id.ij:
                    simulateKeyDown(KeyEvent.KEYCODE_4);
                    break;
                case R.id.ik:
                    simulateKeyDown(KeyEvent.KEYCODE_5);
                    break;
                case R.id.il:
                    simulateKeyDown(KeyEvent.KEYCODE_6);
                    break;
                case R.id.im:
                    simulateKeyDown(KeyEvent.KEYCODE_7);
                    break;
                case R.id.in:
                    simulateKeyDown(KeyEvent.KEYCODE_8);
                    break;
                case R.id.io:
                    simulateKeyDown(KeyEvent.KEYCODE_9);
                    break;
                case R.id.ip:
                    simulateKeyDown(KeyEvent.KEYCODE_DEL);
                    break;
                case R.id.ga:

                    break;
                default:
                    Logger.debug("Unexpected onClick() event from: " + v);
                    return;
            }
        }
    };

    /**
     * Sends only an ACTION_DOWN event straight to onKeyDown, with no ACTION_UP. This works even
     * though bindDigitViews makes the field non-focusable.
     */
    private void simulateKeyDown(int keyCode) {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        digitInput.onKeyDown(keyCode, event);
    }

    /**
     * A long press on delete wipes all digits at once; returning true consumes it, while any other
     * id returns false and is left to normal handling.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Editable digits = digitInput.getText();
            int id = v.getId();
            switch (id) {
                case R.id.ip:
                    digits.clear();
                    return true;
            }
            return false;
        }
    };

    /**
     * Acts only when the text is exactly four characters long. For example, pressing 1, 2, 3, 4
     * gives "1234", whose md5Hash is compared with the stored password string. On a match it takes
     * the success path with feedback 2; otherwise it clears the field, shows a red hint, vibrates
     * for 300 ms and counts the error.
     */
    private TextWatcher digitWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            String digits = digitInput.getText().toString();
            if (digits.length() == 4) {
                String stored = passwordStore.getPassword();
                if (PatternUtils.md5Hash(digits).equals(stored)) {
                    context.sendBroadcast(new Intent("ACTION_EXIT_APP_UNLOCK"));
                    Intent intent = new Intent(context, AppLockBootService.class);
                    intent.setAction("ACTION_UNLOCK_VERIFY_UPDATE");
                    intent.putExtra("unlock_feedback", 2);
                    context.startService(intent);
                } else {
                    // Clearing re-enters afterTextChanged with empty text, which the length check
                    // ignores.
                    digitInput.getText().clear();
                    digitInput.setHintTextColor(Color.RED);
                    digitInput.setHint(R.string
                            .applock_digit_error);
                    vibrator.vibrate(300);
                    onPasswordError();
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Wrong attempts since the popup was last hidden; only hidePopupWindow sets it back to 0.
     */
    private int errorCount;
    private boolean autoTakePicture;
    private int timesSettingIndex;
    /**
     * Thresholds picked by timesSettingIndex: with index 0 the service is told on the 2nd wrong
     * attempt, and with index 2 on the 5th. onPasswordError compares with ==, so it fires once at
     * the threshold and not on later attempts.
     */
    private int[] peepTimes = new int[]{2, 3, 5};

    /**
     * Builds a 6-pixel horizontal shift played as 3 cycles over 200 ms, and fetches the vibrator.
     * It runs on every show and every pattern error, replacing the objects made before.
     */
    private void initVibratorAndShake() {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        shakeAnimation = new TranslateAnimation(0, 6, 0, 0);
        shakeAnimation.setDuration(200);
        shakeAnimation.setInterpolator(new CycleInterpolator(3));
    }

    /**
     * The count is increased before the comparison, so the first wrong entry already counts as 1.
     */
    private void onPasswordError() {
        errorCount = errorCount + 1;
        Logger.debug("passwordErrorAndTakePicture: " +
                "mAutoTake="
                + autoTakePicture + " ," +
                "mPeepTimes[mTimesSetting]="
                + peepTimes[timesSettingIndex]
                + " ,mErrorTimes=" + errorCount);
        // Tell the service once the configured number of wrong attempts is reached
        if (autoTakePicture && peepTimes[timesSettingIndex] == errorCount) {
            Intent intent = new Intent(context, AppLockBootService.class);
            intent.setAction("ACTION_UNLOCK_VERIFY_UPDATE");
            intent.putExtra("unlock_feedback", 3);
            context.startService(intent);
        }
    }

    /**
     * Receives results from PatternLockController. Only the correct and wrong outcomes do anything
     * here; the callbacks for creating and confirming a password just log.
     */
    public class LockScreenCallback implements LockScreenListener {

        public LockScreenCallback() {
            super();
        }

        @Override
        public void onPasswordTooShort() {
        }

        /**
         * Same success path as the PIN pad: the broadcast first, then the service intent with
         * feedback 2.
         */
        @Override
        public void onPasswordCorrect() {
            Logger.debug("activity successPassWord");
            context.sendBroadcast(new Intent("ACTION_EXIT_APP_UNLOCK"));
            Intent intent = new Intent(context, AppLockBootService.class);
            intent.setAction("ACTION_UNLOCK_VERIFY_UPDATE");
            intent.putExtra("unlock_feedback", 2);
            context.startService(intent);
        }

        @Override
        public void onNewPasswordCreated(String password) {
            Logger.debug("activity newPasswordCreated");
        }

        @Override
        public void onInputPasswordAgain() {
            Logger.debug("activity showInputPasswordAgain");
        }

        @Override
        public void onSetSecurityQuestion() {
            Logger.debug("activity showSetSecurityQuestionUI");
        }

        /**
         * attemptCount is not used; counting is done by this class's errorCount through
         * showErrorHintAndShakePhone.
         */
        @Override
        public void onPasswordWrong(int attemptCount) {
            Logger.debug("activity showPasswordIsWrong");
            showErrorHintAndShakePhone(context.getString(R.string.wrong_password));
        }

        @Override
        public void onCreateNewPassword() {
            Logger.debug("activity showCreateNewPassword");
        }

        @Override
        public void onPasswordsNotMatching() {
            Logger.debug("activity showPasswordNotMatchInTwoTimes");
        }
    }

    /**
     * Counts the error, rebuilds the vibrator and shake, and shows the text in red. The vibration
     * pattern {0, 300} means no delay and then 300 ms on, and repeat index -1 plays it once.
     */
    private void showErrorHintAndShakePhone(String text) {
        onPasswordError();
        initVibratorAndShake();
        Logger.debug("showErrorHintAndShakePhone text:" + text);
        messageText.setText(text);
        messageText.setTextColor(context.getResources().getColor(android.R.color.holo_red_light));
        vibrator.vibrate(new long[]{0, 300}, -1);
    }

    /**
     * Answers the controller with fixed values: a password is always set, no security question
     * exists and the lock is never held. getPasswordState returns whatever passwordStore holds at
     * the moment of the call, so a value loaded after construction is seen.
     */
    public class PasswordStateHandler implements LockPasswordHandler {

        public PasswordStateHandler() {
            super();
        }

        @Override
        public PasswordInfo getPasswordState() {
            return passwordStore;
        }

        @Override
        public boolean isPasswordSet() {
            return true;
        }

        @Override
        public boolean isSecurityQuestionSet() {
            return false;
        }

        @Override
        public boolean isLocked() {
            return false;
        }
    }

    public static UnlockPopupView getInstance() {
        if (instance == null) {
            instance = new UnlockPopupView();
        }
        return instance;
    }

    public boolean isPopupShown() {
        return popupShown;
    }

    /**
     * Does nothing unless the popup is shown. The ripple and scanning images start only when the
     * ripple is not already running, so repeated calls do not restart it. The default text returns
     * only after a type-1 report.
     */
    public void showFingerPrintScanAnim() {
        Logger.info("showFingerPrintScanAnim isPopupShown:" + popupShown);
        if (popupShown) {
            fingerIcon.clearAnimation();
            if (!rippleLayout.isRunning()) {
                fingerIcon.setImageResource(R.drawable.g_);
                fingerIconRing.setImageResource(R.drawable.ga);
                rippleLayout.startRipple();
            }
            if (fingerReportType == 1) {
                fingerReportText.setText(R.string.applock_fp_report_default);
            }
        }
    }

    /**
     * Stops the ripple, swaps in the failure images and plays the shake loaded from the animation
     * resource.
     */
    private void showFingerPrintCheckFail() {
        Logger.info("showFingerPrintCheckFailAnim");
        if (rippleLayout != null) {
            rippleLayout.stopRipple();
        }
        fingerIcon.setImageResource(R.drawable.g8);
        fingerIconRing.setImageResource(R.drawable.g9);
        Animation loadAnimation = AnimationUtils.loadAnimation(context, R.anim.v);
        fingerIcon.startAnimation(loadAnimation);
    }

    /**
     * Both views exist only after bindFingerprintViews, so the null check makes this a no-op in
     * the pattern and PIN layouts.
     */
    private void resetFingerAnim() {
        if (rippleLayout != null && fingerIcon != null) {
            rippleLayout.stopRipple();
            fingerIcon.clearAnimation();
        }
    }

    /**
     * Tries pattern mode 1 first, then sensor mode for the fingerprint layout, then mode 2 for the
     * digits; any other case logs and returns without setting popupView. Inflating with
     * attachToRoot true returns the new RelativeLayout wrapper, so that wrapper is what gets bound
     * and added to the window.
     */
    private void setPopupView(Context context, String lockedpkg) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        unlockMode = FingerprintUnlockManager.getInstance().getUnlockMode(context);
        // this.context was set by showPopupWindow to the same context just before this call.
        RelativeLayout parent = new RelativeLayout(this.context);
        if (unlockMode == 1) {
            popupView = (RelativeLayout) inflater.inflate(R.layout.d9,
                    parent, true);
            bindPatternView(popupView);
        } else if (FingerprintUnlockManager.getInstance().isSensorMode()) {
            popupView = (RelativeLayout) inflater.inflate(R.layout.bp,
                    parent, true);
            bindFingerprintViews(popupView);
        } else if (unlockMode == 2) {
            popupView = (RelativeLayout) inflater.inflate(R.layout.bd,
                    parent, true);
            bindDigitViews(popupView);

        } else {
            Logger.error("setPopupView: unsupport lock mode:" + unlockMode);
            return;
        }
        Logger.warn("setPopupView mUnlockmode:" + unlockMode);
        initPopupView(popupView, lockedpkg);
    }

    /**
     * Called from outside once an unlock is reported. In sensor mode it restarts the scanning
     * animation, then writes state 3 to the app's lock row.
     */
    public void reportUnlock() {
        Logger.debug(" ******************* reportUnlock");
        if (FingerprintUnlockManager.getInstance().isSensorMode()) {
            showFingerPrintScanAnim();
        }
        setLockState(3);
    }

    /**
     * The order matters. popupShown is set first so a re-entrant call returns, and the layout must
     * exist before addView. The query starts afterwards, so the cursor and password load in the
     * background while the window is already visible.
     */
    public void showPopupWindow(Context context, String lockedpkg) {
        if (popupShown)
            return;
        this.context = context;
        popupShown = true;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // From API 26 an app's TYPE_TOAST window is refused; the overlay type needs SYSTEM_ALERT_WINDOW.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            lp.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            lp.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Without FLAG_NOT_FOCUSABLE the window can take key focus, which lets the back key reach
        // the listener set in initPopupView.
        lp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        setPopupView(context, lockedpkg);

        windowManager.addView(popupView, lp); // 创建浮窗并显示
        queryAppLockState(lockedpkg);
        initVibratorAndShake();
    }

    /**
     * Does nothing until the background query has produced a non-empty cursor. Otherwise it takes
     * the first row's _id and appends it to lockAppUri, so _id 7 updates lockAppUri/7 with the new
     * state value.
     */
    private void setLockState(int newState) {
        if (appCursor != null && appCursor.getCount() > 0) {
            appCursor.moveToFirst();
            int curAppId = appCursor.getInt(appCursor.getColumnIndex("_id"));
            ContentValues values = new ContentValues();
            Logger.debug("setLockState state curPkgName:" + newState);
            values.put("state", newState);
            Uri.Builder builder = AppLockUris.lockAppUri.buildUpon();
            ContentUris.appendId(builder, curAppId);
            context.getContentResolver().update(builder.build(), values, null, null);
        }
    }

    /**
     * Turns off focus on the digit field so input comes from the on-screen pad. Delete gets both
     * click and long-click listeners; the ten digit buttons get click only.
     */
    private void bindDigitViews(View digitsViews) {

        digitInput = (EditText) digitsViews.findViewById(R.id.da);
        digitInput.addTextChangedListener(digitWatcher);
        digitInput.setFocusable(false);
        ImageView del = (ImageView) digitsViews.findViewById(R.id.ip);
        del.setOnClickListener(buttonClickListener);
        del.setOnLongClickListener(longClickListener);

        // The array order does not matter: each id is mapped to its key code in
        // buttonClickListener.
        final int[] idButtons = new int[]{R.id.ig, R.id.ih, R.id.ii,
                R.id.ij,
                R.id.ik, R.id.il, R.id.im,
                R.id.in, R.id.io, R.id.gu};

        for (int i = 0; i < idButtons.length; i++) {
            ImageView ima = (ImageView) digitsViews.findViewById(idButtons[i]);
            ima.setOnClickListener(buttonClickListener);
        }

    }

    /**
     * Keeps the four fingerprint views for the animation methods, then starts scanning right away;
     * popupShown is already true by this point.
     */
    private void bindFingerprintViews(View fingerprintsView) {
        fingerReportText = (TextView) fingerprintsView
                .findViewById(R.id.kd);
        rippleLayout = (RippleLayout) fingerprintsView.findViewById(R.id.kh);
        fingerIcon = (ImageView) fingerprintsView.findViewById(R.id.e4);
        fingerIconRing = (ImageView) fingerprintsView.findViewById(R.id.e5);
        showFingerPrintScanAnim();
    }

    /**
     * Fills in the locked app's icon and label and tints the background from the icon. If the
     * package is not found, the layout's own icon and label stay and the exception is only
     * printed. The close button is wired but hidden.
     */
    private void initPopupView(View view, String lockedpkg) {
        view.setBackgroundColor(context.getResources().getColor(R.color.a5));
        View background = view.findViewById(R.id.bx);
        TextView appLabel = (TextView) view.findViewById(R.id.gb);
        ImageView closeButton = (ImageView) view.findViewById(R.id.ga);
        closeButton.setOnClickListener(buttonClickListener);
        closeButton.setVisibility(View.GONE);
        ImageView appIcon = (ImageView) view.findViewById(R.id.bf);
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(lockedpkg, 0);
            Drawable icon = applicationInfo.loadIcon(packageManager);
            String label = applicationInfo.loadLabel(packageManager).toString();
            appIcon.setImageDrawable(icon);
            appLabel.setText(label);
            ThemeManager.setBackgroundFromIcon(context, background, icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // Back key leaves the locked app for the home screen
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Logger.warn("setOnKeyListener keyCode:" + keyCode);
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                Logger.warn("Base setOnKeyListener KEYCODE_BACK");
                // The shared LockStateHelper flag is set before going home, and the service then
                // receives feedback 99.
                LockStateHelper.reselctBackBtn = true;
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                context.startActivity(homeIntent);
                Intent feedbackIntent = new Intent(context, AppLockBootService.class);
                feedbackIntent.setAction("ACTION_UNLOCK_VERIFY_UPDATE");
                feedbackIntent.putExtra("unlock_feedback", 99);
                context.startService(feedbackIntent);
                // Returning false leaves the back event unconsumed, so other handlers still see
                // it.
                return false;
            }
        });
    }

    /**
     * Can be called when nothing is shown, because each step checks its own field. errorCount is
     * always reset. The ripple's bitmaps are released, the background drawable taken from the icon
     * is dropped before the view is removed, and the cursor is closed so the next show queries
     * afresh.
     */
    public void hidePopupWindow() {
        Logger.warn("hidePopupWindow isPopupShown:" + popupShown);
        errorCount = 0;
        if (popupShown) {
            popupShown = false;
            if (rippleLayout != null) {
                rippleLayout.releaseBitmaps();
                rippleLayout = null;
            }
        }
        if (FingerprintUnlockManager.getInstance().isSensorMode()) {
            resetFingerAnim();
        }
        if (windowManager != null && popupView != null) {
            popupView.findViewById(R.id.bx).setBackgroundDrawable(null);
            windowManager.removeView(popupView);
            popupView = null;
        }
        if (appCursor != null) {
            appCursor.close();
            appCursor = null;
        }
    }

    /**
     * The controller is not stored in a field; its constructor links the PatternView with the
     * fixed-state handler and the callback above.
     */
    private void bindPatternView(View lockPatternView) {
        messageText = (TextView) lockPatternView.findViewById(R.id.n9);
        PatternView patternLockView = (PatternView) lockPatternView
                .findViewById(R.id.ix);
        new PatternLockController(patternLockView,
                new PasswordStateHandler(),
                new LockScreenCallback());
    }

    /**
     * On Schedulers.io it closes any earlier cursor, queries the rows whose appname equals the
     * package and, in modes 1 and 2, opens PasswordInfoStore and loads the password info. Results
     * are written straight into fields, and the main-thread subscriber only logs errors. In
     * fingerprint mode passwordStore is left as it was.
     */
    private void queryAppLockState(final String packageName) {
        final String appName = packageName;
        Observable.just("startload").subscribeOn(Schedulers.io())
                .map(new Func1<String, Object>() {
                    @Override
                    public Object call(String load) {
                        if (appCursor != null && !appCursor.isClosed()) {
                            appCursor.close();
                        }
                        appCursor = context.getContentResolver().query(AppLockUris.lockAppUri, null,
                                "appname=?", new String[]{
                                        appName
                                }, null);
                        if (unlockMode == 1 ||
                                unlockMode == 2) {
                            PasswordInfoStore store = PasswordInfoStore.getInstance(context);
                            store.open();
                            passwordStore = store.getPasswordInfo();
                        }
                        return null;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error("onError: " + e);
                    }

                    @Override
                    public void onNext(Object o) {
                    }
                });
    }

    /**
     * Ignored unless the fingerprint layout was bound. Types 0 and 1 play the failure animation
     * with different texts, 10 only changes the text, 11 stops the animation, and 98 restores the
     * default text. Any type, including unknown ones, is stored, and that later affects
     * showFingerPrintScanAnim.
     */
    public void updateFingerReport(int reportType) {
        Logger.info("updateFingerReport, type:" + reportType);
        if (fingerReportText != null) {
            fingerReportType = reportType;
            switch (reportType) {
                case 0:
                    showFingerPrintCheckFail();
                    fingerReportText.setText(R.string.applock_finger_error);
                    break;
                case 1:
                    showFingerPrintCheckFail();
                    fingerReportText.setText(R.string.applock_finger_fail);
                    break;
                case 10:
                    fingerReportText.setText(R.string.applock_finger_timeout_tips);
                    break;
                case 11:
                    resetFingerAnim();
                    fingerReportText.setText(R.string.applock_finger_deny_tips);
                    break;
                case 98:
                    fingerReportText.setText(R.string.applock_fp_report_default);
                    break;
                default:
                    break;
            }
        }
    }
}
