package com.alsatec.galleryvault.home;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyAlbum;
import com.alsatec.tools.home.msg.HomeMsgData;

import java.util.List;

/**
 * Data source operations for the home screen; the album and message reads return d.c_2 wrappers.
 */
public interface HomeContract {

    void refresh();

    d.c_2<List<PrivacyAlbum>> getAlbums();

    /**
     * Removes the album with this id.
     */
    void deleteAlbum(int i);

    d.c_2<HomeMsgData> getHomeMsg();

    /**
     * Returns the id assigned to the stored album.
     */
    int addAlbum(PrivacyAlbum album);
}
