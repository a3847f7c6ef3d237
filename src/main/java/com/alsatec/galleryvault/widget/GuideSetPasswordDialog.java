/*
 * Shows a non-cancelable prompt to set up unlocking, worded for fingerprint when the unlock mode
 * is 3 or more. onCreate captures the host activity and reads the unlock mode from
 * FingerprintUnlockManager, and both onCreateDialog and doSetPassword depend on those two fields,
 * so they are only valid after onCreate. One button runs doSetPassword, which opens UnlockActivity
 * with an entry mode chosen by the unlock mode; the other closes the dialog and asks a
 * HomeActivity host to show its set-password guide.
 */
package com.alsatec.galleryvault.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import common.util.log.Logger;
import com.alsatec.galleryvault.applock.service.FingerprintUnlockManager;
import com.alsatec.galleryvault.applock.ui.UnlockActivity;
import com.alsatec.galleryvault.home.HomeActivity;
import com.alsatec.tools_privacyspacy.utils.LockStateHelper;
import com.fortrust.privatespace.R;

public class GuideSetPasswordDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Kept so onClick can close the dialog built in onCreateDialog.
     */
    private Dialog dialog;

    private Activity activity;
    private int unlockMode;

    public static GuideSetPasswordDialog newInstance() {
        return new GuideSetPasswordDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        unlockMode = FingerprintUnlockManager.getInstance().getUnlockMode(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the dialog directly instead of through onCreateView; the transparent window
        // background leaves only the inflated layout visible.
        dialog = new Dialog(getActivity(), R.style.hr);

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.c_, null, false);

        layout.findViewById(R.id.eo).setOnClickListener(this);
        layout.findViewById(R.id.eg).setOnClickListener(this);

        // Fingerprint unlock modes show the fingerprint guide text
        if (unlockMode >= 3) {
            ((TextView) layout.findViewById(R.id.em)).setText(R.string.guide_open_finger);
            ((TextView) layout.findViewById(R.id.el)).setText(R.string.guide_open_finger_tips);
            ((Button) layout.findViewById(R.id.eo)).setText(android.R.string.ok);
        }

        dialog.setContentView(layout);
        // Neither back press nor an outside touch closes it, so the user has to pick one of the
        // two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Modes 1 and 2 open UnlockActivity with enter_mode 6 and finish the host activity. Every
     * other mode, including 0 or negative values, first turns off the password tip and turns on
     * finger lock through LockStateHelper, then opens enter_mode 11 and only dismisses this
     * dialog, leaving the host running.
     */
    public void doSetPassword() {
        Logger.debug("doSetPassword unlockMode:" + unlockMode);
        if (unlockMode == 1
                || unlockMode == 2) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(activity,
                    UnlockActivity.class));
            intent.putExtra("enter_mode",
                    6);
            activity.startActivity(intent);
            activity.finish();
        } else {
            LockStateHelper.setNeedTipPassword(activity, false);
            LockStateHelper.setFingerLockEnabled(activity, true);
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(activity,
                    UnlockActivity.class));
            intent.putExtra("enter_mode",
                    11);
            activity.startActivity(intent);
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.eo:
                doSetPassword();
                break;
            case R.id.eg:
                // Closes the dialog before asking a HomeActivity host for its set-password guide;
                // with any other host the click only closes the dialog.
                dialog.dismiss();
                if (activity instanceof HomeActivity) {
                    ((HomeActivity) activity).showSetPasswordGuide();
                }

                break;
            default:
                break;
        }
    }
}
