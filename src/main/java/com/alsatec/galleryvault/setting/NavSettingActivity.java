/*
 * Hosts several settings screens. It reads "fragment_id" from the launching intent, defaulting to
 * 1, and places the matching fragment (magic icon, help or privacy policy) into its container. It
 * also runs a phone-state permission loop. When request 1 is denied and the system would not show
 * a rationale, a dialog sends the user to settings with request code 1000. On return, the
 * permission is requested again if it is still missing.
 */
package com.alsatec.galleryvault.setting;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.alsatec.galleryvault.setting.PrivacyPolicy.PrivacyPolicyFragment;
import com.alsatec.galleryvault.setting.help.HelpFragment;
import com.alsatec.galleryvault.util.PermissionHelper;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.fortrust.privatespace.R;

public class NavSettingActivity extends BaseActivity {

    private int fragmentContainerId;

    private Context activityContext;

    private Fragment createFragment() {
        Fragment fragment = null;
        int fragmentId = getFragmentId();

        // Only ids 1, 8 and 9 map to fragments. Any other id leaves fragment null, and
        // setupFragment then adds nothing; for example, fragment_id 5 gives an empty screen.
        switch (fragmentId) {
            case 1:
                fragment = MagicFragment.newInstance();
                break;
            case 8:
                fragment = HelpFragment.newInstance();
                break;
            case 9:
                fragment = PrivacyPolicyFragment.newInstance();
                break;
        }

        return fragment;
    }

    private int getFragmentId() {
        return getIntent().getIntExtra("fragment_id", 1);
    }

    private void setupFragment() {
        initWindow();
        setStatusBarColor(getResources().getColor(android.R.color.transparent));

        // Falls back to the window content view when the layout has no R.id.ec container.
        fragmentContainerId = android.R.id.content;
        View fragmentContainer = findViewById(R.id.ec);
        if (fragmentContainer != null) {
            fragmentContainerId = R.id.ec;
        }

        FragmentManager manager = getSupportFragmentManager();

        Fragment fragment = createFragment();
        if (fragment != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            // replace swaps out any fragment already in the container instead of stacking another
            // on top, for example one restored after the activity is recreated.
            transaction.replace(fragmentContainerId, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored; the permission state is checked directly instead.
        if (requestCode == 1000) {
            if (!PermissionHelper.hasPermission(this)) {
                PermissionHelper.requestPermission(this, 1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a6);
        setupFragment();
        // Only the dialog's positive-button handler reads this, and it runs after onCreate has
        // finished.
        activityContext = this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, as when the request is interrupted, counts as a denial
        // here.
        if (requestCode == 1 && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.alert_phone_permission);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivityForResult(PermissionHelper.getSettingsIntent(activityContext), 1000);
                }
            });
            // Cancel only dismisses the dialog; nothing is requested again.
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();

        }
    }
}
