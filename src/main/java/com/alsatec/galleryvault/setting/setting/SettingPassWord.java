/*
 * Settings screen for the app's password, security question, fingerprint unlock and the lock on
 * other apps. onCreate reads once whether the lock is active and binds the views, then applies
 * theme colors, which needs the views already bound. onResume re-reads from LockStateHelper
 * whether a password and a question exist and redraws the rows, so changes made in UnlockActivity
 * show on return. The two row clicks open UnlockActivity with an "enter_mode" extra chosen from
 * those two flags, and both switches save their state as soon as they are toggled.
 */
package com.alsatec.galleryvault.setting.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import common.util.log.Logger;

import com.alsatec.galleryvault.applock.ui.UnlockActivity;
import com.alsatec.tools.theme.ThemeColorType;
import com.alsatec.tools.theme.ThemeItem;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.utils.LockStateHelper;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;
import com.fortrust.privatespace.R;

public class SettingPassWord extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Toolbar toolbar;
    private boolean hasPassword;
    private boolean hasQuestion;
    /**
     * Set only in onCreate, unlike hasPassword and hasQuestion, so it stays fixed for the life of
     * this activity.
     */
    private boolean isLocked;
    private LinearLayout rootLayout;
    private TextView passwordItemText;
    private TextView questionItemText;
    private TextView topDivider;
    private TextView bottomDivider;
    private TextView titleText;
    private TextView switchLabel;
    private RelativeLayout lockedLayout;
    private RelativeLayout passwordLayout;
    private RelativeLayout questionLayout;
    private Switch lockSwitch;
    private ImageView arrowIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug("onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dt);
        // Fully qualified because a different LockStateHelper class is imported for the other lock
        // queries.
        isLocked = com.alsatec.galleryvault.util.LockStateHelper.isLockActive(this);
        initViews();
        applyTheme();
    }

    /**
     * Each theme color is optional: when getTheme returns null for a type, the views in that group
     * keep their layout colors.
     */
    private void applyTheme() {
        Logger.debug("applyTheme: ");
        ThemeManager manager = ThemeManager.getInstance(this);
        ThemeItem activityBgColor = manager.getTheme(ThemeColorType.ACTIVITY_BG_COLOR);
        if (activityBgColor != null) {
            rootLayout.setBackgroundColor(activityBgColor.getColor());
            lockedLayout.setBackgroundColor(activityBgColor.getColor());
            passwordLayout.setBackgroundColor(activityBgColor.getColor());
            questionLayout.setBackgroundColor(activityBgColor.getColor());
        }

        ThemeItem toolbarBgColor = manager.getTheme(ThemeColorType.TOOLBAR_BG_COLOR);
        if (toolbarBgColor != null) {
            StatusBarUtils.setStatusBarColor2(this, toolbarBgColor.getColor());
            toolbar.setBackgroundColor(toolbarBgColor.getColor());
        }

        ThemeItem dividerColor = manager.getTheme(ThemeColorType.DIVIDER_COLOR);
        if (dividerColor != null) {
            topDivider.setBackgroundColor(dividerColor.getColor());
            bottomDivider.setBackgroundColor(dividerColor.getColor());
        }

        ThemeItem itemTitleColor = manager.getTheme(ThemeColorType.ITEM_TITLE_COLOR);
        if (itemTitleColor != null) {
            // questionItemText is colored in updatePasswordItems instead, and only while a
            // password exists.
            switchLabel.setTextColor(itemTitleColor.getColor());
            passwordItemText.setTextColor(itemTitleColor.getColor());
        }
    }

    private void initViews() {
        initWindow();
        setStatusBarColor(getResources().getColor(android.R.color.transparent));

        lockedLayout = (RelativeLayout) findViewById(R.id.e6);
        passwordLayout = (RelativeLayout) findViewById(R.id.iw);
        questionLayout = (RelativeLayout) findViewById(R.id.k3);

        lockSwitch = (Switch) findViewById(R.id.e7);
        arrowIcon = (ImageView) findViewById(R.id.fv);
        ImageView bindEmailIcon = (ImageView) findViewById(R.id.fu);
        // The saved state is set before the listener is attached, so restoring it does not fire
        // onCheckedChanged and write the same value back.
        lockSwitch.setChecked(LockStateHelper.isFingerLockEnabled(this));
        lockSwitch.setOnCheckedChangeListener(this);
        switchLabel = (TextView) findViewById(R.id.e8);

        // The lock for other apps: AppLockPrefs enable_app_lock, read by AppLockBootService, which
        // is started (or reloads its data) on every toggle.
        final android.content.SharedPreferences appLockPrefs = getSharedPreferences("AppLockPrefs", MODE_PRIVATE);
        Switch appLockSwitch = (Switch) findViewById(R.id.app_lock_switch);
        // Same order here: setting the state before listening keeps the initial value from
        // restarting the service.
        appLockSwitch.setChecked(appLockPrefs.getBoolean("enable_app_lock", false));
        appLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes synchronously, so the new value is saved before the service below
                // starts and reads it.
                appLockPrefs.edit().putBoolean("enable_app_lock", isChecked).commit();
                Intent service = new Intent("com.alsatec.galleryvault.APP_LOCK_BOOT_SERVICE");
                // Naming the package makes the action intent explicit enough for startService,
                // which rejects implicit service intents from API 21 on.
                service.setPackage(getPackageName());
                startService(service);
            }
        });

        rootLayout = (LinearLayout) findViewById(R.id.kj);
        toolbar = (Toolbar) findViewById(R.id.mq);
        topDivider = (TextView) findViewById(R.id.l9);
        bottomDivider = (TextView) findViewById(R.id.l_);

        passwordItemText = (TextView) findViewById(R.id.iv);
        questionItemText = (TextView) findViewById(R.id.k0);

        passwordItemText.setOnClickListener(this);
        questionItemText.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.mn);
        titleText.setText(getString(R.string.setting_password));

        // The title view doubles as a back control.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void clearPlaceholder() {
    }

    @Override
    protected void onResume() {
        Logger.debug("onResume: ");
        super.onResume();

        // Runs on every resume, including the first one after onCreate, because the password and
        // question can change while UnlockActivity is in front.
        refreshViewState();
    }

    private void refreshViewState() {
        hasPassword = LockStateHelper.isNeedLockUi(this);
        hasQuestion = LockStateHelper.hasAppQuestion(this);
        // Read from a boolean resource, so the value follows the resource qualifiers of the
        // current configuration.
        boolean isOrientationPortrait = getApplicationContext().getResources().getBoolean(R.bool.k);

        Logger.debug("setViewState: mHasSetPassword=" + hasPassword + ",mHasSetQuestion=" + hasQuestion);

        // While the lock is active, only the locked row shows and the password and question rows
        // are hidden.
        if(isLocked){
            passwordLayout.setVisibility(View.GONE);
            questionLayout.setVisibility(View.GONE);
            topDivider.setVisibility(View.GONE);
            lockedLayout.setVisibility(View.VISIBLE);
            clearPlaceholder();

        }else{
            lockedLayout.setVisibility(View.GONE);
            if(isOrientationPortrait){
                passwordLayout.setVisibility(View.VISIBLE);
                bottomDivider.setVisibility(View.VISIBLE);
            }else{
                questionLayout.setVisibility(View.GONE);
                bottomDivider.setVisibility(View.GONE);
            }
            topDivider.setVisibility(View.VISIBLE);

            // Runs in both orientations, so the row texts are set even while a row is hidden.
            updatePasswordItems();
        }
    }

    private void updatePasswordItems() {
        // Without a password the question row is disabled, so a question can only be set or
        // changed after a password exists.
        if(hasPassword){
            passwordItemText.setText(R.string.setting_modify_password);
            questionItemText.setEnabled(true);
            arrowIcon.setVisibility(View.VISIBLE);

            ThemeItem itemTitleColor = ThemeManager.getInstance(this).getTheme(ThemeColorType.ITEM_TITLE_COLOR);
            if(itemTitleColor != null){
                questionItemText.setTextColor(itemTitleColor.getColor());
            }
        }else{
            passwordItemText.setText(R.string.setting_set_password);
            questionItemText.setEnabled(false);
            arrowIcon.setVisibility(View.GONE);
        }

        if(hasQuestion){
            questionItemText.setText(R.string.setting_modify_question);
        }else{
            questionItemText.setText(R.string.setting_set_question);
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saves the fingerprint preference at once on each toggle, with no confirm step.
        LockStateHelper.setFingerLockEnabled(this, isChecked);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv :
                openPasswordUnlock();
                break;
            case R.id.k0 :
                openQuestionUnlock();
                break;
        }
    }

    private void openPasswordUnlock() {
        Intent intent = new Intent(this, UnlockActivity.class);
        // hasPassword comes from the last onResume, so the chosen mode matches the text shown on
        // the row.
        if (hasPassword) {
            intent.putExtra("enter_mode", 8);
        } else {
            intent.putExtra("enter_mode", 7);
        }
        startActivity(intent);
    }

    private void openQuestionUnlock() {
        Intent intent = new Intent(this, UnlockActivity.class);
        // hasQuestion is refreshed in onResume as well, so the mode follows the row's current
        // "set" or "modify" text.
        if (hasQuestion) {
            intent.putExtra("enter_mode", 10);
        } else {
            intent.putExtra("enter_mode", 9);
        }
        startActivity(intent);
    }
}
