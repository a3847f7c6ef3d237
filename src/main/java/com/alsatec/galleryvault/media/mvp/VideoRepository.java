package com.alsatec.galleryvault.media.mvp;

import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;

import java.util.List;

/**
 * Source of video lists; each query returns a deferred d.c_2 stream rather than a finished list.
 */
public interface VideoRepository {
    void loadAll();

    d.c_2<List<PrivacyVideo>> loadAllVideos();

    d.c_2<List<PrivacyVideo>> loadHiddenVideos();

    d.c_2<List<PrivacyVideo>> queryAlbum(String albumPath);

    d.c_2<List<PrivacyVideo>> queryAlbumSorted(String albumPath, String sortOrder);

    String getVideoPath(PrivacyVideo video);
}
