/*
 * Runs a four-digit keypad lock screen. It either checks an entered PIN against the stored one or
 * walks the user through creating a new PIN, then finishes, redirects or hands off depending on
 * the enter mode in its arguments. onCreate reads the mode, and onCreateView opens the
 * PasswordInfoStore and posts a message so that initPasswordState runs after initViews has bound
 * the widgets. Keypad taps become key events on a non-focusable EditText. The text watcher checks
 * a PIN once four digits are present, and the confirm button drives the enter-then-confirm
 * creation flow. guardState decides which of these two paths reacts to input.
 */
package com.alsatec.galleryvault.applock.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatec.galleryvault.applock.pattern.PasswordInfo;
import com.alsatec.galleryvault.applock.pattern.PasswordInfoStore;
import com.alsatec.galleryvault.applock.pattern.PatternFragment;
import com.alsatec.galleryvault.applock.pattern.PatternUtils;
import com.alsatec.galleryvault.applock.service.AppLockBootService;
import com.alsatec.galleryvault.applock.service.FingerprintUnlockManager;
import com.alsatec.galleryvault.home.HomeActivity;
import com.alsatec.galleryvault.theme.LockThemeActivity;
import com.alsatec.tools_privacyspacy.utils.LockActivityManager;
import com.alsatec.tools_privacyspacy.utils.LockStateHelper;
import com.fortrust.privatespace.R;
import common.util.log.Logger;

public class DigitalFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, TextWatcher, UnlockActivity.BackPressHandler {
    private Button securityButton;
    /**
     * inputInfo and storedInfo start as empty records. initPasswordState fills exactly one of them
     * from the store, and an empty storedInfo is what selects the create-new flow over the verify
     * flow.
     */
    private PasswordInfo inputInfo = PasswordInfo.createEmpty();
    private PasswordInfo storedInfo = PasswordInfo.createEmpty();
    /**
     * Current step of the flow. afterTextChanged acts only in NEED_PASSWORD and
     * onPasswordSubmitted only in NEW_PASSWORD or VERIFY_PASSWORD, so any other value makes both
     * ignore input.
     */
    private GuardState guardState;
    private PasswordInfoStore dataManager;
    private TextView confirmButton;
    private ImageView themeButton;
    private TextView patternSwitch;
    private ImageView iconView;
    private TextView titleView;
    private EditText passwordInput;
    private ImageView deleteButton;
    /**
     * Digest of the first entry while creating a PIN. It is compared with the second entry, reset
     * to null on a mismatch, and later saved or passed on as the new password.
     */
    private String password;
    private int passwordLength;
    /**
     * Chooses both the host activity type and what happens after a correct or newly set PIN. It
     * comes from the "enter_mode" argument and is 0 when there are no arguments.
     */
    private int enterMode;
    private Vibrator vibrator;
    private boolean hasSecurityQuestion;
    /**
     * Count of wrong four-digit entries over this fragment's lifetime. It never resets, so once it
     * reaches 3 every further miss keeps the security button visible when a question exists.
     */
    private int wrongTimes;
    /**
     * When true, initPasswordState forces the create-new flow even if a PIN is stored, and
     * unlockSuccess also opens HomeActivity unless the mode is 3.
     */
    private boolean retrievePassword = false;
    private Context activityContext;
    private View rootView;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. On the
     * main thread, message 1 is therefore handled only after onCreateView has finished and the
     * views are bound.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.error("handleMessage: msg.what:" + msg.what);

            if (msg.what == 1) {
                initPasswordState();
            }
        }
    };

    /**
     * New instance digital fragment.
     *
     * @return the digital fragment
     */
    public static DigitalFragment newInstance() {
        return new DigitalFragment();
    }

    private void initLockManager() {
        // Opening can throw. On failure nothing is loaded and the host is closed through
        // showDatabaseError, so initPasswordState never runs against an unopened store.
        dataManager = PasswordInfoStore.getInstance(activityContext);
        try {
            dataManager.open();
            // Posted rather than called directly because initViews has not run yet at this point
            // in onCreateView, and initPasswordState writes to the hint, button and switch views.
            handler.sendEmptyMessage(1);
        } catch (Exception e) {
            showDatabaseError();
        }
    }

    private void unlockSuccess() {
        // Sets unlock mode 2 on the fingerprint manager, the same value createNewUserNoQuestion
        // and showSecurityQuestionVerify set after a new PIN.
        FingerprintUnlockManager.getInstance().setUnlockMode(activityContext, 2);

        // inputInfo is the record loaded by initPasswordState for modes 1 and 8 or retrieval, and
        // password is the confirmed digest, so the stored record is rewritten with the new PIN.
        dataManager.updatePasswordById(inputInfo, password);

        // In retrieval the user is taken on to HomeActivity after the new PIN is saved. Mode 3
        // skips that and only closes the host.
        if (retrievePassword && enterMode != 3) {
            Intent intent = new Intent(activityContext, HomeActivity.class);
            startActivity(intent);
        }

        ((Activity) activityContext).finish();
    }

    /**
     * Reports RESULT_OK with "unlock_result" 0 to whoever started the host, then closes it. Modes
     * 4 and 5 use it.
     */
    private void finishWithResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("unlock_result", 0);
        ((Activity) activityContext).setResult(Activity.RESULT_OK, resultIntent);
        ((Activity) activityContext).finish();
    }

    /**
     * The casts depend on enterMode. Mode 2 requires a FingerHideActivity host and every other
     * mode an UnlockActivity host, otherwise a ClassCastException is thrown here.
     */
    private void updateHeader() {
        Drawable drawable;
        String titleName;
        if (enterMode == 2) {
            drawable = ((FingerHideActivity) activityContext).getAppIcon();
            titleName = ((FingerHideActivity) activityContext).getAppLabel();
        } else {
            drawable = ((UnlockActivity) activityContext).getAppIcon();
            titleName = ((UnlockActivity) activityContext).getAppLabel();
        }

        iconView.setImageDrawable(drawable);
        titleView.setText(titleName);
    }

    private void initPasswordState() {
        // Modes 1, 6, 7 and 8 and retrieval keep the stored record only in inputInfo and leave
        // storedInfo empty, so they always start at showCreateNewPassword even when a PIN exists.
        // Other modes verify against the stored record.
        if (enterMode == 1 || retrievePassword || enterMode == 6
                || enterMode == 7 || enterMode == 8) {
            inputInfo = dataManager.getPasswordInfo();
            storedInfo = PasswordInfo.createEmpty();
        } else {
            inputInfo = PasswordInfo.createEmpty();
            storedInfo = dataManager.getPasswordInfo();
        }

        if (storedInfo.isEmpty()) {
            showCreateNewPassword();
        } else {
            showNeedPassword();
        }
    }

    private void goHome() {
        Intent intent = new Intent(activityContext, HomeActivity.class);
        startActivity(intent);
        ((Activity) activityContext).finish();

        LockActivityManager.finishLockActivities();
    }

    /**
     * Starts creation: shows the confirm button and pattern switch, hides the security button, and
     * sets onPasswordSubmitted up to take the first entry.
     */
    public void showCreateNewPassword() {
        Logger.debug("activity showCreateNewPassword");
        passwordInput.setHint(R.string.applock_digit_hint_new);
        confirmButton.setText(R.string.applock_digit_next);
        confirmButton.setVisibility(View.VISIBLE);

        patternSwitch.setVisibility(View.VISIBLE);
        securityButton.setVisibility(View.GONE);

        guardState = GuardState.NEW_PASSWORD;
    }

    /**
     * Clears the first entry so the user types it again; its digest is already held in password.
     */
    public void showVerifyNewPassword() {
        Logger.debug("activity showVerifyNewPassword");
        passwordInput.getText().clear();
        passwordInput.setHint(R.string.applock_digit_hint_verify);
        confirmButton.setText(R.string.applock_digit_confirm);
        confirmButton.setVisibility(View.VISIBLE);
        guardState = GuardState.VERIFY_PASSWORD;
    }

    private void showNeedPassword() {
        Logger.debug("activity showNeedPassword");

        passwordInput.setHint(R.string.applock_digit_hint_need);
        guardState = GuardState.NEED_PASSWORD;

        // Mode 2 never offers the security or theme buttons. Other modes show the security button
        // at once only if a question exists, otherwise after three wrong entries in
        // afterTextChanged.
        if (enterMode == 2) {
            securityButton.setVisibility(View.GONE);
        } else {
            if (hasSecurityQuestion) {
                securityButton.setVisibility(View.VISIBLE);
            }
            themeButton.setVisibility(View.VISIBLE);
        }
        // Verification needs no confirm button because afterTextChanged checks the PIN as soon as
        // the fourth digit arrives.
        confirmButton.setVisibility(View.GONE);
    }

    private void showDatabaseError() {
        // Posted through the handler, so the toast and finish run as a later message rather than
        // inside onCreateView.
        handler.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(activityContext, R.string.private_database_error_toast, Toast.LENGTH_SHORT).show();
                ((Activity) activityContext).finish();
            }
        });
    }

    private void sendUnlockVerifyUpdate() {
        // Mode 2 success: tells AppLockBootService, with "unlock_feedback" 2, that verification
        // passed, then closes the host.
        Intent intent = new Intent(activityContext, AppLockBootService.class);
        intent.setAction("ACTION_UNLOCK_VERIFY_UPDATE");
        intent.putExtra("unlock_feedback", 2);
        activityContext.startService(intent);
        ((Activity) activityContext).finish();
    }

    @Override
    public void afterTextChanged(Editable s) {
        String passwordValue = passwordInput.getText().toString();
        passwordLength = passwordValue.length();
        if (guardState == GuardState.NEED_PASSWORD) {
            // Only an entry of exactly four characters is checked. After typing 1, 2, 3 nothing
            // happens, and the fourth digit triggers the digest comparison against storedInfo.
            if (passwordLength == 4) {
                String orgValueMd5 = storedInfo.getPassword();
                String passwordValueMd5 = PatternUtils.md5Hash(passwordValue);
                if (passwordValueMd5.equals(orgValueMd5)) {
                    // Success by mode: 2 notifies the service, 0 opens the home screen, 3 just
                    // closes, and 4 returns a result. Mode 5 asks the service to start its unlock
                    // activity, enables fingerprint and returns a result. Any other mode does
                    // nothing.
                    if (enterMode == 2) {
                        sendUnlockVerifyUpdate();
                    } else if (enterMode == 0) {
                        goHome();
                    } else if (enterMode == 3) {
                        ((Activity) activityContext).finish();
                    } else if (enterMode == 4) {
                        finishWithResult();
                    } else if (enterMode == 5) {
                        Intent lockIntent = new Intent(activityContext, AppLockBootService.class);
                        lockIntent.setAction("ACTION_START_UNLOCK_ACTIVITY");
                        activityContext.startService(lockIntent);

                        LockStateHelper.fingerprintEnabled = true;
                        finishWithResult();
                    }
                } else {// wrong password here
                    Logger.debug("afterTextChanged: wrongTimes=" + wrongTimes);
                    // Example: with a question set, the first two misses only show the red error
                    // hint, and the third raises wrongTimes to 3 and reveals the security button.
                    wrongTimes++;
                    if (wrongTimes >= 3 && hasSecurityQuestion) {
                        securityButton.setVisibility(View.VISIBLE);
                    }
                    // Clearing the text re-enters this callback with length 0, which does nothing,
                    // so the user can start a fresh four-digit attempt.
                    passwordInput.getText().clear();
                    passwordInput.setHintTextColor(Color.RED);
                    passwordInput.setHint(R.string.applock_digit_error);
                    vibrator.vibrate(300);
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Reached only from the confirm button. It rejects empty and one-to-three-digit entries with a
     * toast, so a new PIN has at least four digits.
     */
    private void onPasswordSubmitted(String passwordValue) {
        if (passwordValue.isEmpty()) {
            Toast.makeText(activityContext, getString(R.string.applock_digit_empt_word), Toast.LENGTH_SHORT).show();
            return;
        }

        if (passwordValue.length() <= 3) {
            Toast.makeText(activityContext, getString(R.string.toast_digital_pw_short), Toast.LENGTH_SHORT).show();
            return;
        }

        Logger.debug("setNewPassword: mGuardState:" + guardState);

        if (guardState == GuardState.NEW_PASSWORD) {
            // The first pass stores the digest and switches to VERIFY_PASSWORD; the second pass
            // must produce the same digest.
            password = PatternUtils.md5Hash(passwordValue);
            showVerifyNewPassword();
        } else if (guardState == GuardState.VERIFY_PASSWORD) {
            String newPasswordMd5 = PatternUtils.md5Hash(passwordValue);
            // A mismatch discards the first digest and restarts at NEW_PASSWORD, so the user
            // enters both values again.
            if (!password.equals(newPasswordMd5)) {
                password = null;
                passwordInput.getText().clear();
                Toast.makeText(activityContext, getString(R.string.applock_digit_not_match), Toast.LENGTH_SHORT).show();
                vibrator.vibrate(300);
                showCreateNewPassword();
                return;
            }

            // After a confirmed PIN, modes 1 and 8 and retrieval update the stored record, and
            // modes 0 and 7 go on to the security question with the digest. Mode 6 inserts a
            // record without a question, mode 3 closes, and mode 4 returns a result.
            if (retrievePassword || enterMode == 1 || enterMode == 8) {
                unlockSuccess();
            } else if (enterMode == 0 || enterMode == 7) {
                showSecurityQuestionVerify();
            } else if (enterMode == 6 || enterMode == 7) {
                createNewUserNoQuestion();
            } else if (enterMode == 3) {
                ((Activity) activityContext).finish();
            } else if (enterMode == 4) {
                finishWithResult();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Confirm button: submits the current text to the create or confirm step.
            case R.id.g_: {
                String passwordValue = passwordInput.getText().toString();
                onPasswordSubmitted(passwordValue);
            }
            break;
            case R.id.gc: {
                // Switches to the pattern lock and carries over the mode and retrieval flag, so
                // the pattern fragment runs the same flow. The cast assumes an UnlockActivity
                // host.
                Fragment pattern = PatternFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putInt("enter_mode", enterMode);
                bundle.putBoolean("retrieve_password", retrievePassword);
                pattern.setArguments(bundle);
                ((UnlockActivity) activityContext).replaceFragment(pattern, "PatternFragment");
            }
            break;
            case R.id.ig:
                // Digit keys feed the EditText through sendKeyEvent. The delete key sends
                // KEYCODE_DEL, which removes one character.
                sendKeyEvent(KeyEvent.KEYCODE_1);
                break;
            case R.id.ih:
                sendKeyEvent(KeyEvent.KEYCODE_2);
                break;
            case R.id.ii:
                sendKeyEvent(KeyEvent.KEYCODE_3);
                break;
            case R.id.ij:
                sendKeyEvent(KeyEvent.KEYCODE_4);
                break;
            case R.id.ik:
                sendKeyEvent(KeyEvent.KEYCODE_5);
                break;
            case R.id.il:
                sendKeyEvent(KeyEvent.KEYCODE_6);
                break;
            case R.id.im:
                sendKeyEvent(KeyEvent.KEYCODE_7);
                break;
            case R.id.in:
                sendKeyEvent(KeyEvent.KEYCODE_8);
                break;
            case R.id.io:
                sendKeyEvent(KeyEvent.KEYCODE_9);
                break;
            case R.id.c2:
                sendKeyEvent(KeyEvent.KEYCODE_0);
                break;
            case R.id.ip:
                sendKeyEvent(KeyEvent.KEYCODE_DEL);
                break;
            case R.id.c4: {
                // Security button: opens SecurityFragment in state 2 with the current mode.
                Fragment question = SecurityFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putInt("security_state", 2);
                bundle.putInt("enter_mode", enterMode);
                question.setArguments(bundle);
                ((UnlockActivity) activityContext).replaceFragment(question, "SecurityFragment");
            }
            break;
            case R.id.ga: {
                // Theme button, shown only by showNeedPassword outside mode 2.
                Intent intent = new Intent(activityContext, LockThemeActivity.class);
                activityContext.startActivity(intent);
            }
            break;
            default:
                Logger.debug("Unexpected onClick() event from: " + v);
                return;
        }
    }

    private void sendKeyEvent(int keyCode) {
        // The EditText cannot take focus, so digits arrive only this way. onKeyDown inserts the
        // character or deletes one, and the text change reaches afterTextChanged.
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        passwordInput.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing "enter_mode" defaults to 0, the same as having no arguments at all.
            enterMode = bundle.getInt("enter_mode", 0);
            bundle.getString("packagename");
            retrievePassword = bundle.getBoolean("retrieve_password", false);
        } else {
            enterMode = 0;
        }

        Logger.debug("mCurrMode=" + enterMode);

        // Cached host used for every cast, intent and service call. Taking it in onCreate ensures
        // it is set before onCreateView runs.
        activityContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment keeps its view across onCreateView calls. An Android view can have only one
        // parent, so it is detached from the old container before being returned again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        try {
            rootView = inflater.inflate(R.layout.br, container, false);
        } catch (InflateException e) {
            // keep the previously inflated view
        }

        initLockManager();
        initViews(rootView);

        // Read after initViews but before the posted message runs, so initPasswordState and
        // showNeedPassword see the current value.
        hasSecurityQuestion = LockStateHelper.hasAppQuestion(activityContext);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onLongClick(View v) {
        // Long-pressing delete wipes the whole entry. Long presses on other views are not
        // consumed.
        Editable editable = passwordInput.getText();
        switch (v.getId()) {
            case R.id.ip:
                editable.clear();
                return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void initViews(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.gb);
        if (enterMode == 1 || retrievePassword || enterMode == 8) {
            titleView.setText(R.string.setting_modify_password);
        }

        confirmButton = (TextView) rootView.findViewById(R.id.g_);
        confirmButton.setOnClickListener(this);

        themeButton = (ImageView) rootView.findViewById(R.id.ga);
        themeButton.setOnClickListener(this);
        // Hidden until showNeedPassword reveals it for modes other than 2.
        themeButton.setVisibility(View.GONE);

        // load app info
        iconView = (ImageView) rootView.findViewById(R.id.bf);
        updateHeader();

        passwordInput = (EditText) rootView.findViewById(R.id.da);
        passwordInput.addTextChangedListener(this);
        // Not focusable, so text comes only from the keypad buttons through sendKeyEvent.
        passwordInput.setFocusable(false);

        TextView cursorView = (TextView) rootView.findViewById(R.id.dq);

        deleteButton = (ImageView) rootView.findViewById(R.id.ip);
        deleteButton.setOnClickListener(this);
        deleteButton.setOnLongClickListener(this);

        // Ten digit keys, 1 to 9 then 0, all routed to onClick.
        int[] btnKeyIds = new int[]{R.id.ig, R.id.ih, R.id.ii, R.id.ij, R.id.ik,
                R.id.il, R.id.im, R.id.in, R.id.io, R.id.c2};
        for (int i = 0; i < btnKeyIds.length; ++i) {
            ImageView buttonKey = (ImageView) rootView.findViewById(btnKeyIds[i]);
            buttonKey.setOnClickListener(this);
        }
        patternSwitch = (TextView) rootView.findViewById(R.id.gc);
        patternSwitch.setOnClickListener(this);

        securityButton = (Button) rootView.findViewById(R.id.c4);
        securityButton.setOnClickListener(this);

        // Used for a 300 ms buzz on a wrong PIN or a mismatched confirmation.
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Registers for back presses only with an UnlockActivity host, and handleBackPress does
        // nothing.
        if (activityContext instanceof UnlockActivity) {
            ((UnlockActivity) activityContext).setBackPressHandler(this);
        }
    }

    @Override
    public void handleBackPress(FragmentManager fm) {
    }

    /**
     * Mode 6 completion: saves the confirmed digest as record id 0 and marks it non-empty. It then
     * sets unlock mode 2, enables the lock UI and returns RESULT_OK.
     */
    private void createNewUserNoQuestion() {
        // save user input password
        storedInfo.setId(0);
        storedInfo.setPassword(password);
        storedInfo.setEmpty(false);
        dataManager.insertPasswordInfo(storedInfo);
        Logger.debug("createNewUserNoQuestion: ");
        FingerprintUnlockManager.getInstance().setUnlockMode(activityContext, 2);
        LockStateHelper.setNeedLockUi(activityContext, true);
        ((Activity) activityContext).setResult(Activity.RESULT_OK);
        ((Activity) activityContext).finish();
    }

    /**
     * Modes 0 and 7 completion: passes the confirmed digest and the mode to SecurityFragment in
     * state 1 instead of saving the PIN here.
     */
    private void showSecurityQuestionVerify() {
        Fragment question = SecurityFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("security_state", 1);
        bundle.putString("security_password", password);
        bundle.putInt("enter_mode", enterMode);
        question.setArguments(bundle);
        ((UnlockActivity) activityContext).replaceFragment(question, "SecurityFragment");
        FingerprintUnlockManager.getInstance().setUnlockMode(activityContext, 2);
    }

    /**
     * Steps of the keypad flow. This fragment only ever sets NEED_PASSWORD, NEW_PASSWORD and
     * VERIFY_PASSWORD.
     */
    enum GuardState {
        /**
         * A password exists; the user has to enter it.
         */
        NEED_PASSWORD,
        /**
         * Need to enter the new password.
         */
        NEW_PASSWORD,
        /**
         * Need to validate the new password.
         */
        VERIFY_PASSWORD,
        MODIFY_PASSWORD,
        SET_SECURITY_QUESTION,
        RETRIEVE_PASSWORD
    }

}
