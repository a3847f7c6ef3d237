package com.alsatec.galleryvault.media.mvp;

import com.alsatec.galleryvault.media.blend.bean.PrivacyMedia;

import java.util.List;

/**
 * Source of private media, each query returned as a d.c_2 of a list.
 */
public interface PrivacyMediaRepository {
    void reload();

    d.c_2<List<PrivacyMedia>> loadMediaByType(int mediaType);

    d.c_2<List<PrivacyMedia>> loadMediaByAlbum(String key, String albumName);

    d.c_2<List<PrivacyMedia>> loadPhotos();

    d.c_2<List<PrivacyMedia>> loadVideos();

    String getMediaName(PrivacyMedia media);
}
