/*
 * Builds ACTION_SEND intents for a vault file plus optional text. It launches them either at one
 * fixed messaging app or through the system chooser. buildShareIntent does the shared work: it
 * joins the title and description into EXTRA_TEXT, picks a video or image MIME type from the file
 * name, and grants read access to the attached Uri.
 */
package com.alsatec.galleryvault.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.fortrust.privatespace.R;

import common.util.log.Logger;

public class FileUtils {

    private static final String WHATS_APP_PACKAGE_NAME = "com.whatsapp";

    public static void shareToWhatsApp(Context context, String title, String description, String shareUri) {
        Logger.debug("doShareByWhatsApp " + context + ", " + title + " " + description + " " + shareUri);
        try {
            Intent intent = buildShareIntent(title, description, shareUri);
            // Restricting the intent to one package makes startActivity throw
            // ActivityNotFoundException when that app is not installed. The catch turns that into
            // a toast.
            intent.setPackage(WHATS_APP_PACKAGE_NAME);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("No Activity found to handle Intent");
            Toast.makeText(context.getApplicationContext(), R.string.whatsapp_no_install, Toast.LENGTH_SHORT).show();
        }
    }


    public static Intent buildShareIntent(String title, String description, String shareUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);

        StringBuilder sb = new StringBuilder();
        // For example, title "Trip" and description "Day 1" give "Trip\nDay 1". A null description
        // adds nothing, not even the newline.
        if (!TextUtils.isEmpty(title)) {
            sb.append(title);
        }
        CharSequence text = description;
        if (text != null) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(text);
        }
        if (!TextUtils.isEmpty(shareUri)) {
            // With no file Uri the share is text only; otherwise AppInitHelper.isVideoFile picks
            // the type from the path suffix.
            if (AppInitHelper.isVideoFile(shareUri)) {
                intent.setType("video/*");
            } else {
                intent.setType("image/*");
            }
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(shareUri));
        } else {
            intent.setType("text/plain");
        }
        // The read grant lets the receiving app open a content Uri passed as the stream.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        return intent;
    }

    /**
     * Shares the file (a FileProvider or file Uri) with any app the user picks from the system
     * chooser.
     */
    public static void shareFile(Context context, String title, String description, String shareUri) {
        Intent chooser = Intent.createChooser(buildShareIntent(title, description, shareUri), null);
        // A non-activity context has no task to start into, so the chooser needs NEW_TASK in that
        // case.
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Logger.error("No Activity found to handle Intent");
        }
    }
}
