/*
 * A plain holder with no logic: both strings stay null until their setters run, and the getters
 * return them exactly as stored.
 */
package com.alsatec.galleryvault.media.Photo.bean;

/**
 * One MediaStore image: its file path and the name of the album (bucket) it is in.
 */
public class MediaImage {

    private String path;
    private String albumName;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }
}
