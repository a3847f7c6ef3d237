package com.alsatec.galleryvault.media.mvp;

import android.content.Context;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;

import java.util.List;

/**
 * Operations a photo screen asks of its presenter; results come back through PhotoView callbacks
 * rather than return values.
 */
public interface PhotoOperations {
    void loadPhotos();

    void hidePhotos(List<PrivacyPhoto> photos);

    void deletePhotos(List<PrivacyPhoto> photos);

    void sharePhotos(List<String> paths);

    void exportPhotos(Context context, List<PrivacyPhoto> photos);

    void movePhotos(List<String> paths, int actionId);

    void renamePhoto(String path, String newName);

    void deletePaths(List<String> paths);

    void selectPhoto(int position);

    void selectAll();

    void cancelSelection();

    void refresh();
}
