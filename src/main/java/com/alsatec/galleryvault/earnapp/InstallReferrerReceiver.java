/*
 * Passes the broadcast's referrer extra, which may be null and is passed on as is, to the shared
 * AppInstallManager. It uses the application context rather than the receiver's context.
 */
package com.alsatec.galleryvault.earnapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the store's install referrer (com.android.vending.INSTALL_REFERRER, extra "referrer")
 * and hands it to AppInstallManager, which stores it and sends the install report.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppInstallManager.getInstance(context.getApplicationContext())
                .onReferrerReceived(intent.getStringExtra("referrer"));
    }
}
