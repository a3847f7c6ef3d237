/*
 * Callbacks a video presenter drives: loaded videos and albums, changed videos and ready URIs
 * arrive through the on- methods, with showMessage and showError for notices.
 */
package com.alsatec.galleryvault.media.mvp;

import android.net.Uri;

import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.galleryvault.media.video.bean.VideoAlbum;

import java.util.List;

public interface VideoView {
    void onVideosLoaded(List<PrivacyVideo> videos);

    void onAlbumsLoaded(List<VideoAlbum> albums);

    void showMessage(String message);

    void onUrisReady(List<Uri> uris);

    void onVideosChanged(List<PrivacyVideo> updated);

    void showError(String message);
}
