/*
 * Fills one album tile with its item count and cover picture. loadCover first clears the tile,
 * then asks the CoverLoader for a Cursor stream. The stream's row count is written onto a
 * CoverInfo and delivered to the view on the Android main thread. The same call reads the cover
 * bitmap from CoverStore and, when one exists, sets it on the view together with its dominant
 * color. The view must be a MediaViewImpl, since its view ID selects the stored cover, and the
 * loader's class picks the store's media flag.
 */
package com.alsatec.galleryvault.media.mvp;

import common.util.log.Logger;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.alsatec.galleryvault.media.Photo.AlbumPhotoLoader;
import com.alsatec.galleryvault.media.callback.AlbumCoverView;
import com.alsatec.galleryvault.media.callback.CoverLoader;
import com.alsatec.galleryvault.media.utils.CoverStore;
import com.alsatec.galleryvault.media.utils.MediaUtils;

import rx.functions.Func1;

/**
 * this is to load the albums cover and photo count,or video count.
 * 如果没有内容 显示 Empty cover，并clear photo count
 * 如果有内容 显示 cover, 并显示count
 */
public class MediaPresenter2 {

    /**
     * Source of the count stream; its class also chooses the CoverStore flag in loadCover (0 for
     * AlbumPhotoLoader, 1 otherwise), so setModel changes both.
     */
    private CoverLoader model;
    private AlbumCoverView view;

    /**
     * @param model to load cover here, the implementation could be photo/video
     * @param view  user interface
     */
    public MediaPresenter2(CoverLoader model, AlbumCoverView view) {
        this.model = model;
        this.view = view;
    }

    public void setModel(CoverLoader model) {
        this.model = model;
    }

    /**
     * The count arrives through the rx.Observable chain while the cover bitmap is read right here, so the
     * two are filled in separately on one shared CoverInfo.
     */
    public void loadCover(Context context, int operationId) {
        final CoverInfo coverInfo = new CoverInfo();
        // When CoverStore returns null, nothing below sets a cover, so this clear is what leaves
        // the tile without a previous cover.
        view.clearCover();

        rx.Observable<Cursor> mediaCursor = model.getCover(context, operationId);
        mediaCursor.map(new Func1<Cursor, CoverInfo>() {
            @Override
            public CoverInfo call(Cursor cursor) {
                int realCount = 0;
                // A null cursor counts as 0; a cursor of 12 rows gives 12.
                if (cursor != null) {
                    realCount = cursor.getCount();
                }
                coverInfo.count = realCount;
                return coverInfo;
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<CoverInfo>() {
            @Override
            public void onNext(CoverInfo coverInfo) {
                if (coverInfo == null) {
                    resetPhotoCount();
                } else {
                    Logger.error("coverInfo.count: " + coverInfo.count);
                    // Runs on the main thread because of observeOn; a negative count is shown as
                    // 0.
                    view.setPrivatePhotoCount(coverInfo.count < 0 ? 0 : coverInfo.count);
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.debug("MediaPresenter onError " + e);
                // A failed query shows a count of 0 instead of leaving the previous number on the
                // tile.
                resetPhotoCount();
            }

            @Override
            public void onCompleted() {
            }
        });

        if (model instanceof AlbumPhotoLoader) {
            coverInfo.bitmap = CoverStore.loadCover(context, 0, ((MediaViewImpl) view).getViewID());
        } else {
            coverInfo.bitmap = CoverStore.loadCover(context, 1, ((MediaViewImpl) view).getViewID());
        }

        Logger.log("ID :" + ((MediaViewImpl)view).getViewID() + ",coverInfo.bitmap:" + coverInfo.bitmap);

        if (coverInfo.bitmap != null) {
            coverInfo.color = MediaUtils.getDominantColor(coverInfo.bitmap);
            view.setCover(coverInfo.bitmap);
            view.setCoverColor(coverInfo.color);
        }
    }

    private void resetPhotoCount() {
        view.setPrivatePhotoCount(0);
    }

    /**
     * Holder shared within one loadCover call: count comes from the rx chain, bitmap and color
     * from the direct read; toString prints color in hex, e.g. 0xFF336699 as ff336699.
     */
    private class CoverInfo {
        int count;
        Bitmap bitmap;
        int color;

        @Override
        public String toString() {
            return "count = " + count + "  color = " + Integer.toHexString(color);
        }
    }
}
