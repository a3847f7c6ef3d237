/*
 * Drives a pattern-lock screen that either creates a new pattern or checks an entered one, then
 * routes the user according to the integer enter mode in its arguments. A PatternLockController
 * bound to the PatternView calls back into this fragment through the LockPasswordHandler and
 * LockScreenListener methods. The fragment answers the controller's queries from the `state` stage
 * field and reacts to each result by changing the title or error text, shaking it and vibrating.
 * Opening the password store posts a message to the inner handler, and only when that message runs
 * are the stored records loaded and the first stage chosen. The enter mode decides which record is
 * loaded, what a correct pattern leads to, and whether a new pattern is saved at once or passed on
 * to SecurityFragment.
 */
package com.alsatec.galleryvault.applock.pattern;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import common.util.log.Logger;
import com.alsatec.galleryvault.applock.service.AppLockBootService;
import com.alsatec.galleryvault.applock.service.FingerprintUnlockManager;
import com.alsatec.galleryvault.applock.ui.DigitalFragment;
import com.alsatec.galleryvault.applock.ui.FingerHideActivity;
import com.alsatec.galleryvault.applock.ui.SecurityFragment;
import com.alsatec.galleryvault.applock.ui.UnlockActivity;
import com.alsatec.galleryvault.home.HomeActivity;
import com.alsatec.galleryvault.theme.LockThemeActivity;
import com.alsatec.tools_privacyspacy.utils.LockActivityManager;
import com.alsatec.tools_privacyspacy.utils.LockStateHelper;
import com.fortrust.privatespace.R;

/**
 * Registered as its host's back-press handler in initViews; handleBackPress has an empty body.
 */
public class PatternFragment extends Fragment implements View.OnClickListener, LockPasswordHandler, LockScreenListener, UnlockActivity.BackPressHandler {

    private PatternView patternView;
    private TextView errorText;
    private TextView titleText;
    private TextView retrieveText;
    private Button securityButton;
    private ImageView themeButton;
    private TextView hintText; //Top hint, shows the locked app's label
    private ImageView iconView;

    private Context context;

    private Toast toast;
    private Vibrator vibrator;
    private TranslateAnimation shakeAnimation;
    /**
     * Null until loadUserAndSetState runs, so isPasswordSet, isLocked and isSecurityQuestionSet
     * all return false before then. Afterwards it is NEW_PASSWORD or NEED_PASSWORD, and it becomes
     * SET_SECURITY_QUESTION just before the hand-off to SecurityFragment.
     */
    private LockPasswordHandler.PasswordStage state;
    /**
     * MD5 of the newly created password
     */
    private String password;

    /**
     * Taken from PasswordInfoStore.getInstance in openDataSource; it is used only after open() has
     * returned without an exception.
     */
    private PasswordInfoStore database;

    /**
     * Read in onCreateView and consulted only by showNeedPassword, where it decides whether the
     * security button becomes visible.
     */
    private boolean hasSecurityQuestion;
    private boolean retrievingPassword = false;
    //当前状态 是新建还是输入，或者是忘记密码
    private int enterMode;
    /**
     * Holds the existing record in modes 1, 6, 7 and 8 and in retrieve mode; onSetSecurityQuestion
     * passes it to updatePasswordById. It is an empty record in every other mode.
     */
    private PasswordInfo storedSetting = PasswordInfo.createEmpty();

    private View rootView;

    public PatternFragment() {
    }


    public static PatternFragment newInstance() {
        PatternFragment fragment = new PatternFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        if (bundle != null) {
            enterMode = bundle.getInt("enter_mode", 0);

            bundle.getString("packagename");
            retrievingPassword = bundle.getBoolean("retrieve_password", false);
        } else {
            enterMode = 0;
        }
        context = getActivity();

    }

    /**
     * Built in a field initializer, so it is bound to the Looper of the thread that constructs the
     * fragment. The message it gets from openDataSource is handled only after onCreateView has
     * returned.
     */
    private handler handler = new handler();

    /**
     * In the modify and retrieve modes this is always reset to an empty record, which forces the
     * new-pattern flow even when a password exists. In other modes it is the stored record, and it
     * is empty only when nothing has been saved yet.
     */
    private PasswordInfo userSetting = PasswordInfo.createEmpty();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {

        // Detach the previously inflated view from its parent
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        try {
            rootView = inflater.inflate(R.layout.bx, container, false);
        } catch (InflateException e) {
        }

        context = getActivity();
        // Must run after context is set. Its message is processed later, so initViews and the
        // hasSecurityQuestion lookup below finish before loadUserAndSetState touches the views.
        openDataSource();
        initViews(rootView);

        hasSecurityQuestion = LockStateHelper.hasAppQuestion(context);

        Logger.log("mCurrMode=" + enterMode + " mHasSetQuestion:" + hasSecurityQuestion);
        initVibratorAndShake();
        return rootView;
    }

    private void initVibratorAndShake() {
        vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        // Moves the view from 0 to 6 pixels along x. CycleInterpolator(3) makes it swing back and
        // forth three times within the 200 ms, which gives the shake used for errors.
        shakeAnimation = new TranslateAnimation(0, 6, 0, 0);
        shakeAnimation.setDuration(200);
        shakeAnimation.setInterpolator(new CycleInterpolator(3));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log("onPause: ");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("onResume: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.log("onStop: ");
    }

    private void initViews(View root) {
        hintText = (TextView) root.findViewById(R.id.gb);
        // updateHeader is called a few lines later and sets hintText to the locked app's label, so
        // that label is the text that stays.
        if (enterMode == 1 || retrievingPassword || enterMode == 8) {
            hintText.setText(R.string.setting_modify_password);
        }

        themeButton = (ImageView) root.findViewById(R.id.ga);
        themeButton.setOnClickListener(this);
        // Hidden at first; showNeedPassword makes it visible in every mode except 2.
        themeButton.setVisibility(View.GONE);

        iconView = (ImageView) root.findViewById(R.id.bf);
        updateHeader();

        patternView = (PatternView) root
                .findViewById(R.id.ix);

        titleText = (TextView) root.findViewById(R.id.n9);

        errorText = (TextView) root.findViewById(R.id.n_);

        retrieveText = (TextView) root.findViewById(R.id.gc);
        retrieveText.setOnClickListener(this);

        securityButton = (Button) root.findViewById(R.id.c4);
        securityButton.setOnClickListener(this);
        // The controller is not kept in a field. It reaches the pattern view and this fragment
        // through the references passed to its constructor.
        new PatternLockController(patternView, this, this);

        if (context instanceof UnlockActivity) {
            ((UnlockActivity) context).setBackPressHandler(this);
        }
    }

    /**
     * Depends on savePasswordMd5 having already stored the hash in `password`, which happens when
     * userSetting is empty. The new record is written with id 0 and marked not empty before the
     * activity returns RESULT_OK.
     */
    private void savePasswordAndFinish() {
        userSetting.setId(0);
        userSetting.setPassword(password);
        userSetting.setEmpty(false);
        database.insertPasswordInfo(userSetting);
        LockStateHelper.setNeedLockUi(context, true);

        ((Activity) context).setResult(Activity.RESULT_OK);
        ((Activity) context).finish();
    }

    /**
     * If userSetting is empty (new-password flow), the hash is kept in `password` to be written
     * later by savePasswordAndFinish or updatePasswordById. Otherwise it is written to the store
     * at once.
     */
    private void savePasswordMd5(String pwdByte) {
        String pwdEncrypted = PatternUtils.md5Hash(pwdByte);

        Logger.log("passwordInMD5 computed");
        if (userSetting.isEmpty()) {
            password = pwdEncrypted;
        } else {
            database.updatePassword(pwdEncrypted);
        }
    }

    private void loadUserAndSetState() {
        Logger.log("getUserFromDatabaseAndSetState mCurrMode:" + enterMode + " mIsForgetPwd:" + retrievingPassword);

        // In these modes the existing record goes into storedSetting and userSetting is emptied,
        // so the branch below always starts pattern creation. Example: with enterMode 0 and a
        // saved record, userSetting is not empty and showNeedPassword runs.
        if (enterMode == 1
                || retrievingPassword
                || enterMode == 6
                || enterMode == 7
                || enterMode == 8
        ) {
            storedSetting = database.getPasswordInfo();
            userSetting = PasswordInfo.createEmpty();

        } else {
            storedSetting = PasswordInfo.createEmpty();
            userSetting = database.getPasswordInfo();
        }
        if (userSetting.isEmpty()) {
            onCreateNewPassword();//create new password
            state = PasswordStage.NEW_PASSWORD;
        } else {
            showNeedPassword();
        }
    }

    private void showNeedPassword() {
        Logger.log("activity showNeedPassword mCurrMode:" + enterMode);
        titleText.setVisibility(View.GONE);
        retrieveText.setVisibility(View.GONE);
        // Mode 2 never shows the security button. Other modes show it only when a security
        // question exists, and they also reveal the theme button.
        if (enterMode == 2) {
            securityButton.setVisibility(View.GONE);
        } else {
            if (hasSecurityQuestion) {
                securityButton.setVisibility(View.VISIBLE);
            }
            themeButton.setVisibility(View.VISIBLE);
        }
        state = PasswordStage.NEED_PASSWORD;
    }

    private void startHomeAndFinish() {
        Intent homeIntent = new Intent(context, HomeActivity.class);
        startActivity(homeIntent);
        ((Activity) context).finish();
        // Called after finish() so that any other lock activities tracked by LockActivityManager
        // are closed as well.
        LockActivityManager.finishLockActivities();
    }

    /**
     * Reports the result to AppLockBootService with unlock_feedback 2 and then closes the host.
     * Only mode 2 uses it.
     */
    private void notifyUnlockVerified() {
        Intent intent = new Intent(context, AppLockBootService.class);
        intent.setAction("ACTION_UNLOCK_VERIFY_UPDATE");
        intent.putExtra("unlock_feedback", 2);

        context.startService(intent);
        ((Activity) context).finish();

    }

    private void openDataSource() {
        Logger.log("openDataSource");
        database = PasswordInfoStore.getInstance(context);
        try {
            database.open();
            // A message is sent instead of calling loadUserAndSetState directly, so the state
            // setup waits until the view hierarchy has been returned and hasSecurityQuestion has
            // been read.
            handler.sendEmptyMessage(handler.MSG_DATABASE_OPENED);
        } catch (Exception e) {
            // Any exception from open() leads to an error toast, and then the host activity is
            // finished.
            showDatabaseError();
        }
    }

    private class handler extends Handler {
        private final static int MSG_DATABASE_OPENED = 1;

        @Override
        public void handleMessage(Message msg) {
            Logger.debug("handleMessage: msg.what:" + msg.what);
            if (msg.what == MSG_DATABASE_OPENED) {
                loadUserAndSetState();
            }
        }
    }

    private void updateHeader() {
        Drawable iconDrawable;
        String lockedAppLabel;
        // Mode 2 expects a FingerHideActivity host and every other mode expects an UnlockActivity.
        // Any other host makes these casts throw ClassCastException.
        if (enterMode == 2) {
            iconDrawable = ((FingerHideActivity) context).getAppIcon();
            lockedAppLabel = ((FingerHideActivity) context).getAppLabel();

        } else {
            iconDrawable = ((UnlockActivity) context).getAppIcon();
            lockedAppLabel = ((UnlockActivity) context).getAppLabel();
        }

        iconView.setImageDrawable(iconDrawable);
        hintText.setText(lockedAppLabel);
    }

    private void showDatabaseError() {
        // Posted rather than run directly, so the toast and finish() happen on the handler's
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), R.string.private_database_error_toast, Toast.LENGTH_SHORT).show();
                ((Activity) context).finish();
            }
        });
    }

    /**
     * Reuses one Toast so that a new message replaces the text of the one already shown instead of
     * queuing another.
     */
    private void showToast(String text) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    @Override
    public void onNewPasswordCreated(String password) {
        Logger.log("activity newPasswordCreated");
        showToast(getString(R.string.set_new_password_success));
        savePasswordMd5(password);
        // The same modes that load storedSetting also set the fingerprint unlock mode to 1 once a
        // new pattern has been created.
        if (enterMode == 1
                || retrievingPassword || enterMode == 6
                || enterMode == 7 || enterMode == 8) {
            FingerprintUnlockManager.getInstance().setUnlockMode(context, 1);
        }

    }

    @Override
    public PasswordInfo getPasswordState() {
        return userSetting;
    }

    @Override
    public boolean isPasswordSet() {
        return state == PasswordStage.NEED_PASSWORD;
    }

    @Override
    public void onInputPasswordAgain() {
        Logger.log("activity showInputPasswordAgain");
        titleText.setTextColor(getResources().getColor(android.R.color.white));
        titleText.setText(getString(R.string.input_password_again));
    }

    @Override
    public boolean isSecurityQuestionSet() {
        // CHANGING_PASSWORD is never assigned in this class, so in the code shown this returns
        // false.
        return state == PasswordStage.CHANGING_PASSWORD;
    }

    @Override
    public void onPasswordTooShort() {
        showToast(getString(R.string.toast_pw_short));
    }

    @Override
    public void onSetSecurityQuestion() {
        Logger.log("showSetSecurityQuestionUI mCurrMode:" + enterMode + " mIsForgetPwd:" + retrievingPassword);
        if (enterMode == 1
                || retrievingPassword
                || enterMode == 8) {
            // Replaces the password in the existing record with the new hash. Retrieve mode opens
            // HomeActivity unless enterMode is 3, and then all lock activities are finished.
            database.updatePasswordById(storedSetting, password);
            if (retrievingPassword && enterMode != 3) {
                Intent homeIntent = new Intent(context, HomeActivity.class);
                startActivity(homeIntent);
            }
            LockActivityManager.finishLockActivities();
            ((Activity) context).finish();
        } else if (enterMode == 6
                || enterMode == 7) {
            savePasswordAndFinish();
        } else {
            // Any other mode goes on to SecurityFragment with security_state 1, the hashed
            // password and the enter mode. The onClick path opens the same fragment with
            // security_state 2.
            state = PasswordStage.SET_SECURITY_QUESTION;
            Fragment fragment = SecurityFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putInt("security_state", 1);
            bundle.putString("security_password", password);
            bundle.putInt("enter_mode", enterMode);
            fragment.setArguments(bundle);
            ((UnlockActivity) context).replaceFragment(fragment, "SecurityFragment");
        }
    }

    @Override
    public boolean isLocked() {
        return state == PasswordStage.NEW_PASSWORD;
    }

    @Override
    public void onCreateNewPassword() {
        Logger.log("activity showCreateNewPassword");
        titleText.setText(context.getString(R.string.set_new_password));
        titleText.setTextColor(context.getResources().getColor(android.R.color.white));
        retrieveText.setVisibility(View.VISIBLE);
        securityButton.setVisibility(View.GONE);
        state = PasswordStage.NEW_PASSWORD;
    }

    @Override
    public void onPasswordsNotMatching() {
        Logger.log("showPasswordNotMatchInTwoTimes");
        // Mismatch feedback is shown only while a pattern is being created. During verification a
        // wrong pattern goes through onPasswordWrong instead.
        if (state != PasswordStage.NEED_PASSWORD) {
            titleText.setText(R.string.password_not_match);
            titleText.setTextColor(getResources().getColor(android.R.color.holo_red_light));
            titleText.startAnimation(shakeAnimation);
            // Pattern {0, 300} with repeat index -1 starts at once and vibrates a single time for
            // 300 ms.
            vibrator.vibrate(new long[]{0, 300}, -1);
        }
    }

    @Override
    public void onPasswordCorrect() {
        Logger.log("activity successPassWord mCurrMode:" + enterMode);

        // Mode 2 notifies the service. Modes 3 and 7 just finish the host. Modes 4 and 5 return
        // RESULT_OK with unlock_result 0, and mode 5 first asks the service to start its unlock
        // activity and sets LockStateHelper.fingerprintEnabled. All other modes open HomeActivity.
        if (enterMode == 2) {
            notifyUnlockVerified();
        } else if (enterMode == 3) {
            ((Activity) context).finish();
        } else if (enterMode == 4) {
            Intent intent = new Intent();
            intent.putExtra(
                    "unlock_result",
                    0);
            ((Activity) context).setResult(Activity.RESULT_OK, intent);
            ((Activity) context).finish();
        } else if (enterMode == 5) {
            Intent startServiceIntent = new Intent(context, AppLockBootService.class);
            startServiceIntent.setAction("ACTION_START_UNLOCK_ACTIVITY");
            context.startService(startServiceIntent);
            LockStateHelper.fingerprintEnabled = true;
            Intent intent = new Intent();
            intent.putExtra(
                    "unlock_result",
                    0);
            ((Activity) context).setResult(Activity.RESULT_OK, intent);
            ((Activity) context).finish();
        } else if (enterMode == 7) {
            ((Activity) context).finish();
        } else {
            startHomeAndFinish();
        }
    }

    @Override
    public void onPasswordWrong(int triesLeft) {
        Logger.log("activity showPasswordIsWrong");
        errorText.setText(R.string.wrong_password);
        errorText.setTextColor(getResources().getColor(android.R.color.holo_red_light));
        errorText.startAnimation(shakeAnimation);
        errorText.setVisibility(View.VISIBLE);
        // The title and retrieve link are hidden so that the error text takes their place. Nothing
        // in this class makes them visible again until showNeedPassword or onCreateNewPassword
        // runs.
        titleText.setVisibility(View.GONE);
        retrieveText.setVisibility(View.GONE);
        vibrator.vibrate(new long[]{0, 300}, -1);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Swaps in DigitalFragment and passes on the current enter mode and retrieve flag, so
            // the other screen continues the same flow.
            case R.id.gc: {
                Fragment fragment = DigitalFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putInt("enter_mode", enterMode);
                bundle.putBoolean("retrieve_password", retrievingPassword);
                fragment.setArguments(bundle);
                ((UnlockActivity) context).replaceFragment(fragment, "DigitalFragment");
                break;
            }
            case R.id.ga:
                intent = new Intent(context, LockThemeActivity.class);
                context.startActivity(intent);
                break;
            case R.id.c0: {
                onCreateNewPassword();
                break;
            }
            case R.id.c4: {//问题
                Fragment fragment = SecurityFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putInt("security_state", 2);
                bundle.putInt("enter_mode", enterMode);
                fragment.setArguments(bundle);
                ((UnlockActivity) context).replaceFragment(fragment, "SecurityFragment");
                break;
            }
        }
    }

    @Override
    public void handleBackPress(FragmentManager fragmentManager) {
        //do nothing
    }
}
