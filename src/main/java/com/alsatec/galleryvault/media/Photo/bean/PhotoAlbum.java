/*
 * A plain holder with no logic. getPhotos returns null if setPhotos never ran, which is why
 * PhotoAlbumAdapter counts a null list as zero photos.
 */
package com.alsatec.galleryvault.media.Photo.bean;

import java.util.List;

/**
 * Hidden photos of one source folder: the folder's name and its photos (the list is kept as
 * given, not copied).
 */
public class PhotoAlbum {

    private String name;
    private List<PrivacyPhoto> photos;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<PrivacyPhoto> getPhotos() {
        return photos;
    }

    public void setPhotos(List<PrivacyPhoto> photos) {
        this.photos = photos;
    }
}
