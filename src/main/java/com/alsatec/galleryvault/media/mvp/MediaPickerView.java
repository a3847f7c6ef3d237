package com.alsatec.galleryvault.media.mvp;

import android.content.Context;

import com.alsatec.galleryvault.media.blend.bean.PrivacyMedia;

import java.util.List;

/**
 * What a mixed-media screen asks of its presenter: loading, hiding (encrypt), unhiding (decrypt),
 * deleting and sharing; results come back through MediaListView.
 */
public interface MediaPickerView {
    void checkAndLoadById(int viewId);

    void release();

    void loadAlbums(String albumPath, String albumName);

    void shareMedia(Context context, List<PrivacyMedia> mediaList);

    void checkAndLoad();

    void decryptMedia(List<PrivacyMedia> medias);

    void loadMedia();

    void encryptMediaToAlbum(List<PrivacyMedia> medias);

    void loadPrivacyMedia();

    void encryptMedia(List<PrivacyMedia> medias);

    void deleteMedia(List<PrivacyMedia> medias);

    void encryptMediaToView(List<PrivacyMedia> medias, int viewId);
}
