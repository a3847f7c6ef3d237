/*
 * Builds small JPEG thumbnails from image files. A bounds-only decode first reads the size, and
 * calculateInSampleSize turns it into a power-of-two subsample. A second decode loads the
 * subsampled bitmap, which is then scaled exactly and compressed by bitmapToBytes. Each step
 * returns null when the file cannot be read or decoded.
 */
package com.alsatec.galleryvault.media.Photo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers: the sample size for a decode, the small thumbnail stored in images.db, and a
 * bitmap's JPEG bytes.
 */
public class PhotoUtils {

    /** Longest side, in pixels, of a stored thumbnail. */
    private static final int THUMBNAIL_SIZE = 256;

    /**
     * The largest power of two that keeps both decoded sides at least as big as asked: a 4000x3000
     * image asked at 500x500 gives 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // A non-positive requested size means no subsampling at all.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        // The loop tests the next doubling before taking it: 4000x3000 asked at 256x256 passes at
        // 2, 4 and 8 (500x375), fails at 16 (250x187) and returns 8.
        while ((height / (inSampleSize * 2)) >= reqHeight && (width / (inSampleSize * 2)) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * A JPEG of the image scaled to at most THUMBNAIL_SIZE on its longest side; null when the file
     * cannot be decoded.
     */
    public static byte[] getThumbnailBytes(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight without allocating pixels, so the full-size
        // image is never held in memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A missing or non-image file leaves no positive size, so nothing further is attempted.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // The sample keeps both sides at or above THUMBNAIL_SIZE, so the decoded bitmap can still
        // be up to about twice that size and needs the exact scale below.
        options.inSampleSize = calculateInSampleSize(options, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Continuing the example, 500x375 gives longest 500, scale 0.512, and a 256x192 thumbnail.
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > THUMBNAIL_SIZE) {
            float scale = (float) THUMBNAIL_SIZE / longest;
            // Math.max(1, ...) keeps a very thin image from getting a zero side, which
            // createScaledBitmap rejects.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // createScaledBitmap may return the same object, and recycling it then would destroy
            // the result.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        byte[] bytes = bitmapToBytes(bitmap);
        // Whichever bitmap remains is recycled after compression, so callers only ever hold the
        // bytes.
        bitmap.recycle();
        return bytes;
    }

    /**
     * Compresses at JPEG quality 85 into memory and leaves the bitmap to its caller; it is not
     * recycled here.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }
}
