/*
 * Callbacks that receive a list of loaded photo albums and a list of photo paths.
 */
package com.alsatec.galleryvault.media.mvp;

import java.util.ArrayList;
import java.util.List;

public interface PhotoListView {
    void onPhotosLoaded(ArrayList<com.alsatec.galleryvault.media.Photo.bean.Album> albums);

    void onPathsLoaded(List<String> paths);
}
