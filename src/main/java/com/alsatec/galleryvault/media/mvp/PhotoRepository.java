package com.alsatec.galleryvault.media.mvp;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;

import java.util.List;

/**
 * Source of private photos; the queries return a d.c_2 of results, and there are helpers for a
 * photo's name and path.
 */
public interface PhotoRepository {
    void reload();

    d.c_2<List<PrivacyPhoto>> loadAllPhotos();

    d.c_2<List<PrivacyPhoto>> loadPhotosByAlbum(String key, String albumName);

    d.c_2<List<PrivacyPhoto>> loadPhotosByType(int sortType);

    d.c_2<List<String>> loadPhotoPaths();

    String getPhotoName(PrivacyPhoto photo);

    String getPhotoPath(PrivacyPhoto photo);
}
