/*
 * Callbacks a photo presenter drives: loaded photos, albums, paths and URIs arrive through the on-
 * methods, while showLoading, showMessage and dismissDialogs steer progress display and notices.
 */
package com.alsatec.galleryvault.media.mvp;

import android.net.Uri;

import com.alsatec.galleryvault.media.Photo.bean.PhotoAlbum;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;

import java.util.List;

public interface PhotoView {
    void onPhotosLoaded(List<PrivacyPhoto> photos);

    void onAlbumsLoaded(List<PhotoAlbum> albums);

    void onPathsReady(List<String> paths);

    void onUrisReady(List<Uri> uris);

    void showLoading(int currentProgress, String message);

    void showMessage(String message);

    void dismissDialogs();
}
