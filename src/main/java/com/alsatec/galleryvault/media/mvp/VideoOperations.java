package com.alsatec.galleryvault.media.mvp;

import android.content.Context;

import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;

import java.util.List;

/**
 * Operations a video screen asks of its presenter; the two load methods return an rx.Subscription handle from
 * their subscription.
 * <p>
 * What each one does (VideoPresenterImpl): hideVideos deletes, deleteVideos unhides, restoreVideos
 * hides into an album, shareVideos hides, exportVideos shares, deletePaths clears play copies,
 * cancelSelection releases the presenter, selectAll re-hides leftovers and then refreshes,
 * renameVideo(path, name) loads albums, loadVideos loads the device gallery's videos and
 * refreshVideos the hidden ones.
 */
public interface VideoOperations {
    void hideVideos(List<PrivacyVideo> selected);

    void deleteVideos(List<PrivacyVideo> selected);

    void restoreVideos(List<PrivacyVideo> selected);

    void deletePaths(List<String> paths);

    void cancelSelection();

    void selectAll();

    void shareVideos(List<PrivacyVideo> videos);

    void exportVideos(Context context, List<PrivacyVideo> videos);

    void renameVideo(String path, String newName);

    rx.Subscription loadVideos();

    rx.Subscription refreshVideos();
}
