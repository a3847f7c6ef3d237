/*
 * Operations a photo screen asks of its presenter: encrypting photos given as file paths (into an
 * album, into a view picked by ID, or on their own), decrypting, deleting or sharing PrivacyPhoto
 * items, loading albums, photos and paths, and release.
 */
package com.alsatec.galleryvault.media.mvp;

import android.content.Context;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;

import java.util.List;

public interface PhotoOperations {
    void release();

    void decryptPhotos(List<PrivacyPhoto> photos);

    void deletePhotos(List<PrivacyPhoto> photos);

    void encryptPhotosToAlbum(List<String> paths);

    void sharePhotos(Context context, List<PrivacyPhoto> photos);

    void encryptPhotosToView(List<String> paths, int viewId);

    void loadAlbums(String albumPath, String albumName);

    void encryptPhotos(List<String> paths);

    void checkAndLoadById(int viewId);

    void checkAndLoadAll();

    void loadAllPhotos();

    void loadPhotoPaths();
}
