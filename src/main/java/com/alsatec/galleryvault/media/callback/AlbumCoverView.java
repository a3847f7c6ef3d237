/*
 * Callback for a view that shows an album cover bitmap, a colour, a private-photo count or a
 * cleared state.
 */
package com.alsatec.galleryvault.media.callback;

import android.graphics.Bitmap;

public interface AlbumCoverView{
    void setCover(Bitmap bitmap);

    void setCoverColor(int color);

    void setPrivatePhotoCount(int photoCount);

    void clearCover();
}
