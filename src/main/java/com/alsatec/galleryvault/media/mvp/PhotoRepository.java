package com.alsatec.galleryvault.media.mvp;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;

import java.util.List;

/**
 * Source of private photos; the queries return an rx.Observable of results, and there are helpers
 * for a photo's name and path.
 */
public interface PhotoRepository {
    void reload();

    rx.Observable<List<PrivacyPhoto>> loadAllPhotos();

    rx.Observable<List<PrivacyPhoto>> loadPhotosByAlbum(String key, String albumName);

    rx.Observable<List<PrivacyPhoto>> loadPhotosByAlbumId(int albumId);

    rx.Observable<List<String>> loadPhotoPaths();

    String getSharePath(PrivacyPhoto photo);

    String getPhotoPath(PrivacyPhoto photo);
}
