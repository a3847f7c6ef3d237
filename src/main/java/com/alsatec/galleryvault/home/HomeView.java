/*
 * Callbacks HomeFragment implements to receive a home message, a request to redraw albums and a
 * loaded album list.
 */
package com.alsatec.galleryvault.home;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyAlbum;
import com.alsatec.tools.home.msg.HomeMsgData;

import java.util.List;

public interface HomeView {
    void onHomeMsgChanged(HomeMsgData data);

    void refreshAlbums();

    void onAlbumsLoaded(List<PrivacyAlbum> results);
}
