/*
 * Picks at most one app media folder per day to suggest on the home screen, and keeps a score for
 * each folder in the media_prefs preferences. shouldShowMsg builds msgList from APP_FOLDERS with
 * each folder's saved count and sorts it by count, highest first. It then makes the first folder
 * whose MediaStore entries number 10 or more the shared static currentMsg. The other methods work
 * on that currentMsg: its message text, the intent that opens its album, and the count changes
 * made by the card's buttons.
 */
package com.alsatec.galleryvault.media.message;

import common.util.log.Logger;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.pushtorefresh.storio.contentresolver.operations.get.PreparedGetNumberOfResults;

import com.alsatec.galleryvault.media.Photo.AlbumPhotoActivity;
import com.alsatec.galleryvault.media.video.AlbumVideoActivity;
import com.fortrust.privatespace.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MediaMsgManager {
    /**
     * Set only by shouldShowMsg. While it is null, the helpers fall back to empty text, an intent
     * with no target, a count of 10, or no change.
     */
    public static MediaMsgInfo currentMsg;
    /**
     * Rebuilt from preferences whenever it is null or empty; clearMsgList empties it and sets it
     * to null.
     */
    public static ArrayList<MediaMsgInfo> msgList;

    public static void saveMsgTime(Context context, long time) {
        SharedPreferences prefs = getPrefs(context);
        // apply writes asynchronously, whereas saveMsgCount uses commit.
        prefs.edit().putLong("msg_time", time).apply();
    }

    /**
     * The app folders the message looks at: key ("photo_" or "video_" and the app, also the key
     * of the folder's count in "media_prefs"), the folder as it appears in the files' paths, and
     * the app's package (for its name in the message).
     */
    private static final String[][] APP_FOLDERS = {
            {"photo_whatsapp", "/WhatsApp/Media/WhatsApp Images", "com.whatsapp"},
            {"video_whatsapp", "/WhatsApp/Media/WhatsApp Video", "com.whatsapp"},
            {"photo_telegram", "/Telegram/Telegram Images", "org.telegram.messenger"},
            {"video_telegram", "/Telegram/Telegram Video", "org.telegram.messenger"},
            {"photo_instagram", "/Pictures/Instagram", "com.instagram.android"},
            {"photo_messenger", "/Pictures/Messenger", "com.facebook.orca"},
            {"photo_wechat", "/tencent/MicroMsg/WeiXin", "com.tencent.mm"},
            {"video_wechat", "/tencent/MicroMsg/WeiXin", "com.tencent.mm"},
    };

    private static void ensureMsgList(Context context) {
        // Only a missing or empty list is rebuilt, so counts changed in memory by adjustMsgCount
        // stay until clearMsgList; the list is re-sorted either way. A folder with no saved count
        // starts at 0.
        if (msgList == null || msgList.isEmpty()) {
            msgList = new ArrayList<MediaMsgInfo>();
            SharedPreferences prefs = getPrefs(context);
            for (String[] folder : APP_FOLDERS) {
                msgList.add(new MediaMsgInfo(folder[0], folder[1], folder[2], prefs.getInt(folder[0], 0)));
            }
            sortMsgList();
        } else {
            sortMsgList();
        }
    }

    public static boolean shouldShowMsg(Context context) {
        long lastShownTime = getMsgTime(context);
        long currentTime = System.currentTimeMillis();
        // 86,400,000 ms. If a message was shown more recently than that, no folder is queried;
        // with no saved time the stored 0 always passes.
        long promptTimeInMills = 24 * 60 * 60 * 1000;//24 hours
        if (currentTime - lastShownTime < promptTimeInMills) {
            return false;
        }

        ensureMsgList(context);
        com.pushtorefresh.storio.contentresolver.StorIOContentResolver config =
            com.pushtorefresh.storio.contentresolver.impl.DefaultStorIOContentResolver.builder().contentResolver(context.getContentResolver()).build();

        for (MediaMsgInfo msg : msgList) {
            // A negative count, stored when the user confirms the dialog, keeps the folder out of
            // the search.
            if (msg.count < 0) {
                continue;
            }

            // Keys containing photo_ search images and all others search videos. The LIKE filter
            // matches any file whose path contains the folder string, e.g. a path ending in
            // /Telegram/Telegram Images/a.jpg.
            boolean isPhoto = msg.key.contains("photo_");
            Uri uri;
            String filter;
            if (isPhoto) {
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                filter = MediaStore.Images.Media.DATA + " LIKE'%" + msg.path + "%'";
            } else {
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                filter = MediaStore.Video.Media.DATA + " LIKE'%" + msg.path + "%'";
            }

            // count the media files under the message's folder
            PreparedGetNumberOfResults.Builder client = config.get().numberOfResults();
            com.pushtorefresh.storio.contentresolver.queries.Query.CompleteBuilder requestBuilder =
                com.pushtorefresh.storio.contentresolver.queries.Query.builder().uri(uri);
            requestBuilder.where(filter);
            // The count query runs synchronously on the calling thread, once for each folder until
            // one qualifies.
            int count = client.withQuery(requestBuilder.build()).prepare().executeAsBlocking().intValue();
            // Folders are tried in sorted order, so the first with 10 or more files wins even if a
            // later one has more. The time is saved only on a hit, so a day with no hit lets the
            // next call search again.
            if (count >= 10) {
                currentMsg = msg;
                saveMsgTime(context, System.currentTimeMillis());
                return true;
            }
        }

        return false;
    }

    public static String getMsgContent(Context context) {
        if (currentMsg == null) {
            return "";
        }
        String typeStr = "";
        // A key containing neither photo nor video leaves the type text empty.
        if (currentMsg.key.contains("photo")) {
            typeStr = context.getString(R.string.photo_message_content);
        } else if (currentMsg.key.contains("video")) {
            typeStr = context.getString(R.string.video_message_content);
        }

        String appName = getAppName(context, currentMsg);

        String msgContent = context.getString(R.string.media_msg_content);
        // The template receives the app label first and the type text second; the label is empty
        // when the app is not installed.
        msgContent = String.format(msgContent, appName, typeStr);

        return msgContent;
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("media_prefs", Context.MODE_PRIVATE);
    }

    public static long getMsgTime(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getLong("msg_time", 0);
    }

    public static void recordMsgAction(Context context, boolean clicked) {
        if (currentMsg == null) {
            return;
        }

        // Confirming stores -1 and cancelling stores 5. The value replaces the saved count rather
        // than adding to it, and currentMsg.count in memory is left as it was.
        int msgChange = 5;
        if (clicked) {
            msgChange = -1;
        } else {
            if (currentMsg.key.contains("photo_")) {
                msgChange = 5;
            }
        }

        saveMsgCount(context, currentMsg.key, msgChange);
    }

    public static void adjustMsgCount(Context context, boolean isOpen) {
        if (currentMsg == null) {
            return;
        }

        int msgChange = 1;
        if (isOpen) {
            msgChange = 1;
        } else {
            msgChange = -1;
        }

        // The in-memory count and the saved count move together, e.g. 3 becomes 4 on open and 2 on
        // dismiss.
        currentMsg.count = currentMsg.count + msgChange;
        saveMsgCount(context, currentMsg.key, currentMsg.count);
    }

    public static int getMsgCount() {
        // Returning 10 with no current message keeps the card's dismiss path above zero, so the
        // dialog is not offered then.
        return currentMsg == null ? 10 : currentMsg.count;
    }

    public static void clearMsgList() {
        if (msgList != null) {
            msgList.clear();
            msgList = null;
        }
    }

    public static void saveMsgCount(Context context, String key, int value) {
        SharedPreferences prefs = getPrefs(context);
        // commit writes synchronously, so the count is stored before the call returns.
        prefs.edit().putInt(key, value).commit();
    }

    public static String getAppName(Context context, MediaMsgInfo msgInfo) {
        if (msgInfo == null) {
            return "";
        }

        String appName = "";
        try {
            PackageManager pm = context.getPackageManager();
            // A package that is not installed throws NameNotFoundException; the exception is
            // logged and the label stays empty.
            ApplicationInfo ai = pm.getApplicationInfo(msgInfo.packageName, 0);
            appName = pm.getApplicationLabel(ai).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debug("getAppName error: " + e.getMessage());
            e.printStackTrace();
        }

        return appName;
    }

    public static Intent createOpenIntent(Context context) {
        Intent intent = new Intent();
        if (currentMsg == null) {
            return intent;
        }

        if (currentMsg.key.contains("photo_")) {
            intent.setClass(context, AlbumPhotoActivity.class);
        } else {
            intent.setClass(context, AlbumVideoActivity.class);
        }

        // album_path is the same folder string used in the LIKE filter, such as /Telegram/Telegram
        // Images.
        intent.putExtra("album_path", currentMsg.path);
        return intent;
    }

    public static void sortMsgList() {
        if (msgList == null || msgList.isEmpty()) {
            return;
        }

        // Orders by count, highest first: for counts 3 and 7 the comparator returns 1, which
        // places 7 before 3. Equal counts keep their APP_FOLDERS order because Collections.sort is
        // stable.
        Collections.sort(msgList, new Comparator<MediaMsgInfo>() {
            public int compare(MediaMsgInfo msg1, MediaMsgInfo msg2) {
                int flag = 1;
                if (msg1.count < msg2.count) {
                    flag = 1;
                } else if(msg1.count == msg2.count){
                    flag =  0;
                } else {
                    flag = -1;
                }

                return flag;
            }
        });

        for (MediaMsgInfo msgInfo : msgList) {
            Logger.debug("sortMsgOrder: " + msgInfo);
        }
    }
}
