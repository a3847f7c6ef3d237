package com.alsatec.galleryvault.media.mvp;

import com.alsatec.galleryvault.media.blend.bean.PrivacyMedia;

import java.util.List;

/**
 * Source of private media, each query returned as an rx.Observable of a list.
 */
public interface PrivacyMediaRepository {
    void reload();

    rx.Observable<List<PrivacyMedia>> loadMediaByAlbumId(int albumId);

    rx.Observable<List<PrivacyMedia>> loadMediaByAlbum(String key, String albumName);

    rx.Observable<List<PrivacyMedia>> loadPrivacyMedia();

    rx.Observable<List<PrivacyMedia>> loadGalleryMedia();

    String getSharePath(PrivacyMedia media);
}
