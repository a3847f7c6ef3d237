package com.alsatec.galleryvault.home;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyAlbum;
import com.alsatec.tools.home.msg.HomeMsgData;

import java.util.List;

import rx.Observable;

/**
 * Data source operations for the home screen; the album and message reads return rx.Observable wrappers.
 */
public interface HomeContract {

    void refresh();

    Observable<List<PrivacyAlbum>> getAlbums();

    /**
     * Removes the album with this id.
     */
    void deleteAlbum(int i);

    Observable<HomeMsgData> getHomeMsg();

    /**
     * Returns the id assigned to the stored album.
     */
    int addAlbum(PrivacyAlbum album);
}
