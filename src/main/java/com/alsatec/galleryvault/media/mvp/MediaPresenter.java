/*
 * The two lifecycle calls of a presenter: start and onDestroy.
 */
package com.alsatec.galleryvault.media.mvp;

public interface MediaPresenter {
    void start();

    void onDestroy();
}
