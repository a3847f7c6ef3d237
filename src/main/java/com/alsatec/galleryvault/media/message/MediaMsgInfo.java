/*
 * Plain holder with public mutable fields, set by the constructor in the order key, path,
 * packageName, count; toString writes out all four.
 */
package com.alsatec.galleryvault.media.message;

/**
 * One app folder the media message checks: its key ("photo_..." or "video_..."; also the
 * "media_prefs" key of its count), the folder path as it appears in MediaStore's _data column, the
 * package of the app that fills it, and the count (raised by opening the card, lowered by
 * dismissing it; -1 means never show it again).
 */
public class MediaMsgInfo {
    public String key;
    public String path;
    public String packageName;
    public int count;

    public MediaMsgInfo(String key, String path, String packageName, int count) {
        this.key = key;
        this.path = path;
        this.packageName = packageName;
        this.count = count;
    }

    @Override
    public String toString() {
        return "MediaMsgInfo{key='" + key + "', path='" + path + "', packageName='" + packageName
                + "', count=" + count + '}';
    }
}
