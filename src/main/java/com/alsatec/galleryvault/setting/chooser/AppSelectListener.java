/*
 * onAppSelected receives the ResolveInfo of the tapped row exactly as the dialog's query returned
 * it.
 */
package com.alsatec.galleryvault.setting.chooser;

import android.content.pm.ResolveInfo;

/**
 * Told which app the user picked in an AppChooserDialog, or that the dialog was cancelled.
 */
public interface AppSelectListener {
    void onAppSelected(ResolveInfo resolveInfo);

    void onCancel();
}
