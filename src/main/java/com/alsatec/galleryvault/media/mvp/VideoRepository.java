package com.alsatec.galleryvault.media.mvp;

import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;

import java.util.List;

/**
 * Source of video lists; each query returns a deferred rx.Observable stream rather than a finished
 * list.
 */
public interface VideoRepository {
    void reload();

    rx.Observable<List<PrivacyVideo>> loadAllVideos();

    rx.Observable<List<PrivacyVideo>> loadHiddenVideos();

    rx.Observable<List<PrivacyVideo>> queryAlbum(String albumPath);

    rx.Observable<List<PrivacyVideo>> queryAlbumSorted(String albumPath, String albumName);

    String getVideoPath(PrivacyVideo video);
}
