/*
 * Saves an album cover choice for each media type and view id in the "media_prefs"
 * SharedPreferences, and turns it back into a Bitmap. saveCover writes a type code and a string
 * under two keys. loadCover reads both back: code 3 is decoded as a drawable name, code 4 as a
 * file path, and code 5 gives no bitmap. Both methods build the key names the same way: 0 selects
 * the photo prefix, any other media type selects the video prefix, and "_" plus the view id is
 * appended. A change to one method must therefore be mirrored in the other.
 */
package com.alsatec.galleryvault.media.utils;

import common.util.log.Logger;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.alsatec.galleryvault.media.Photo.utils.PhotoUtils;
import com.fortrust.privatespace.R;

public class CoverStore {

    /**
     * Returns null when nothing was saved for this view, when the type is 5, or when the type code
     * is not recognised. For example, mediaType 0 with viewId 7 reads the keys "photo_data_type_7"
     * and "photo_data_7".
     */
    public static Bitmap loadCover(Context context, int mediaType, int viewId) {

        SharedPreferences globalPrefs = context.getSharedPreferences("media_prefs", Context.MODE_PRIVATE);

        String dataKey;
        String dataKeyPre;
        if (mediaType == 0) {
            dataKeyPre = "photo_data";
            dataKey = "photo_data_type";
        } else {
            dataKeyPre = "video_data";
            dataKey = "video_data_type";
        }


        dataKey = dataKey + "_" + viewId;
        dataKeyPre = dataKeyPre + "_" + viewId;

        // -1 marks a type that was never saved, since saveCover only writes 3, 4 or 5.
        int mPhotoDataType = globalPrefs.getInt(dataKey, -1);
        String mData = globalPrefs.getString(dataKeyPre, null);
        Logger.log("dataKey" + ":" + dataKeyPre + ",viewID:" + viewId + ",data:" + mData + ",dataType:" + mPhotoDataType);
        if (mPhotoDataType != -1 && !TextUtils.isEmpty(mData)) {

            // 3: drawable resource name, 4: image file path
            switch (mPhotoDataType) {
                case 5:
                    return null;
                case 4:

                    if (!TextUtils.isEmpty(mData)) {
                        return decodeCroppedBitmap(context, mData);

                    }

                    break;
                case 3:
                    String resName = String.valueOf(mData);
                    // getIdentifier returns 0 when no drawable with this name exists in the app
                    // package.
                    int id = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
                    return BitmapFactory.decodeResource(context.getResources(), id);

            }
        }
        return null;
    }

    /**
     * Decodes in two passes. The first pass only reads the image size into options. The second
     * pass decodes using the sample size that PhotoUtils.calculateInSampleSize picks for a square
     * of R.dimen.fc pixels per side, so the image is scaled down rather than cut. Returns null if
     * decoding fails or throws.
     */
    private static Bitmap decodeCroppedBitmap(Context context, String srcBmpPath) {

        try {
            Resources res = context.getResources();
            int cropPx = res.getDimensionPixelSize(R.dimen.fc);

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcBmpPath, options);

            final int reqWidth = cropPx;
            final int reqHeight = cropPx;
            // Must be reset before the real decode, or the second call would again fill in only
            // the bounds and return no bitmap.
            options.inJustDecodeBounds = false;
            options.inSampleSize = PhotoUtils.calculateInSampleSize(options, reqWidth, reqHeight);

            return BitmapFactory.decodeFile(srcBmpPath, options);

        } catch (OutOfMemoryError e) {
            Logger.error("cropBitmapFromPath: Exception:", e);
        } catch (Exception e) {
            Logger.error("cropBitmapFromPath: Exception:", e);
        }

        return null;
    }

    /**
     * Stores dataType under the type key and String.valueOf(data) under the data key, so null data
     * is stored as the text "null". Returns true only if the data commit succeeds. Any dataType
     * other than 3, 4 or 5 writes nothing and returns false. A success or failure toast is shown
     * on every call, so this must run where a Toast can be shown.
     */
    public static boolean saveCover(Context context, int mediaType, int dataType, Object data, int viewId) {
        boolean result = false;
        try {

            SharedPreferences globalPrefs = context.getSharedPreferences("media_prefs", Context.MODE_PRIVATE);

            String dataKeyPre;
            String dataKey;

            if (mediaType == 0) {
                dataKeyPre = "photo_data";
                dataKey = "photo_data_type";
            } else {
                dataKeyPre = "video_data";
                dataKey = "video_data_type";
            }

            dataKey = dataKey + "_" + viewId;
            dataKeyPre = dataKeyPre + "_" + viewId;

            Logger.log("data" + " :" + data + ",dataType:" + dataType + ",dataKey:" + dataKeyPre + ",viewID:" + viewId);

            switch (dataType) {
                case 3:
                    // The type and the data are committed in two separate edits. If the second
                    // commit fails, the new type stays paired with the previous data.
                    globalPrefs.edit().putInt(dataKey, 3).commit();
                    if (globalPrefs.edit().putString(dataKeyPre, String.valueOf(data)).commit()) {
                        result = true;
                    }
                    break;

                case 5:
                    globalPrefs.edit().putInt(dataKey, 5).commit();
                    if (globalPrefs.edit().putString(dataKeyPre, String.valueOf(data)).commit()) {
                        result = true;
                    }
                    break;

                case 4:

                    globalPrefs.edit().putInt(dataKey, 4).commit();
                    if (globalPrefs.edit().putString(dataKeyPre, String.valueOf(data)).commit()) {
                        result = true;
                    }

                    break;

            }

            Toast.makeText(context, result ? R.string.toast_msg_set_cover_complete : R.string.toast_msg_set_cover_failed, Toast.LENGTH_SHORT).show();
            return result;

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.toast_msg_set_cover_failed, Toast.LENGTH_SHORT).show();
            return result;
        }

    }
}
