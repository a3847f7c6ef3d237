package com.alsatec.galleryvault.media.mvp;

import android.content.Context;

import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;

import java.util.List;

/**
 * Operations a video screen asks of its presenter; the two load methods return an rx.Subscription handle from
 * their subscription: loadVideos the device gallery's videos, refreshVideos the hidden ones.
 */
public interface VideoOperations {
    void deleteVideos(List<PrivacyVideo> selected);

    void decryptVideos(List<PrivacyVideo> selected);

    void encryptVideosToAlbum(List<PrivacyVideo> selected);

    void startEncryptPlay(List<String> paths);

    void release();

    void checkAndLoad();

    void encryptVideos(List<PrivacyVideo> videos);

    void shareVideos(Context context, List<PrivacyVideo> videos);

    void loadAlbums(String albumPath, String albumName);

    rx.Subscription loadVideos();

    rx.Subscription refreshVideos();
}
