/*
 * Maps a media type name to an int code: "photo_video" gives 13, "photo" 11, "video" 12, and any
 * other name also 11.
 */
package com.alsatec.tools.home;

public class MediaTypeMapper {

    /**
     * A null type throws NullPointerException because equals is called on it.
     */
    public static int toMediaType(String type) {
        if (type.equals("photo_video")) {
            return 13;
        } else if (type.equals("photo")) {
            return 11;
        } else if (type.equals("video")) {
            return 12;
        } else {
            return 11;
        }
    }
}
