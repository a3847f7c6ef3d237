/*
 * Builds a list dialog of the activities the package manager resolves for an intent, with each row
 * showing the app's label and icon. The list is queried once in the constructor, and the same list
 * backs both the adapter and the click handler, so the tapped index maps straight to the
 * ResolveInfo that is passed on.
 */
package com.alsatec.galleryvault.setting.chooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fortrust.privatespace.R;

import java.util.List;

/**
 * Lists the apps that can handle the given intent (e.g. a share intent) and reports the one the
 * user taps to the listener; closing the list without a choice reports onCancel.
 */
public class AppChooserDialog {
    private final Activity activity;
    private final AppSelectListener listener;
    private final List<ResolveInfo> apps;

    public AppChooserDialog(Activity activity, Intent intent, AppSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Queried with no flags and only once; if nothing matches, the dialog still shows, with an
        // empty list under its title.
        this.apps = activity.getPackageManager().queryIntentActivities(intent, 0);
    }

    public void show() {
        final PackageManager pm = activity.getPackageManager();
        ArrayAdapter<ResolveInfo> adapter = new ArrayAdapter<ResolveInfo>(activity,
                android.R.layout.simple_list_item_1, apps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The built-in row layout is a TextView, so the adapter's default text is replaced
                // with the app label.
                TextView view = (TextView) super.getView(position, convertView, parent);
                ResolveInfo info = getItem(position);
                view.setText(info.loadLabel(pm));
                Drawable icon = info.loadIcon(pm);
                // Icons are drawn 40dp square whatever their own size, e.g. 120 px at density 3.0.
                int size = (int) (40 * view.getResources().getDisplayMetrics().density);
                icon.setBounds(0, 0, size, size);
                view.setCompoundDrawables(icon, null, null, null);
                // The gap between icon and label reuses the row's left padding.
                view.setCompoundDrawablePadding(view.getPaddingLeft());
                return view;
            }
        };
        new AlertDialog.Builder(activity)
                .setTitle(R.string.share)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is a valid index into apps because the adapter shows apps in the
                        // same order.
                        listener.onAppSelected(apps.get(which));
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Only a cancel, such as back or a tap outside, reports here; choosing an
                        // app dismisses the dialog without calling onCancel.
                        listener.onCancel();
                    }
                })
                .show();
    }
}
