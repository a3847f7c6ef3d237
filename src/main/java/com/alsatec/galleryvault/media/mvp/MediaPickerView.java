package com.alsatec.galleryvault.media.mvp;

import android.content.Context;

import com.alsatec.galleryvault.media.blend.bean.PrivacyMedia;

import java.util.List;

/**
 * Callbacks from the media picker to its view for progress, selection and results of move, copy
 * and remove.
 */
public interface MediaPickerView {
    void setSelectedCount(int count);

    void showProgress();

    void showAlbumInfo(String albumPath, String name);

    void showMediaDialog(Context context, List<PrivacyMedia> mediaList);

    void hideProgress();

    void onMediaRemoved(List<PrivacyMedia> removedMedias);

    void onEmptyList();

    void onMediaMoved(List<PrivacyMedia> movedMedias);

    void onRefresh();

    void onMediaCopied(List<PrivacyMedia> copiedMedias);

    void onMediaSelected(List<PrivacyMedia> selectedList);

    void onMediaSelectedAt(List<PrivacyMedia> selectedList, int position);
}
