/*
 * Callbacks through which a presenter reports to a media screen: loading prompts with a message id
 * and album name, dismissal of dialogs, loaded and filtered media, albums, share URIs and text
 * messages.
 */
package com.alsatec.galleryvault.media.mvp;

import android.net.Uri;

import com.alsatec.galleryvault.media.blend.bean.PrivacyMedia;
import com.alsatec.galleryvault.media.blend.bean.PrivacyMediaList;

import java.util.List;

public interface MediaListView {
    void showLoading(int msgId, String albumName);

    void dismissDialogs();

    void onMediaLoaded(List<PrivacyMedia> photos);

    void onMediaFiltered(List<PrivacyMedia> filtered);

    void onAlbumsLoaded(List<PrivacyMediaList> albums);

    void onUrisLoaded(List<Uri> shareUris);

    void showMessage(String message);
}
