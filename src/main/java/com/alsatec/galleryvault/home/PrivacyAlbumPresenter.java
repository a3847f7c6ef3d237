/*
 * Connects the home screen view to the album and home-message data source. loadAlbums reads the
 * album list as an observable and hands it to the view on the main thread. It keeps its subscriber
 * in a list, so the next load or unsubscribeAll cancels it. subscribeHomeMsg pushes the top home
 * message to the view after a short delay, while insert, delete and clearNews pass straight
 * through to the data source.
 */
package com.alsatec.galleryvault.home;

import common.util.log.Logger;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyAlbum;
import com.alsatec.tools.home.msg.HomeMsgData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class PrivacyAlbumPresenter implements HomeMarker {
    /**
     * Holds the subscribers added by addSubscription; unsubscribeAll cancels each one and empties
     * the list.
     */
    private List<Subscriber> subscriptions = new ArrayList<>();
    HomeView view;
    HomeContract dataSource;

    public PrivacyAlbumPresenter(HomeView view, HomeContract dataSource) {
        this.view = view;
        this.dataSource = dataSource;
    }

    public void unsubscribeAll() {
        if (subscriptions != null && !subscriptions.isEmpty()) {
            for (Subscriber sub : subscriptions) {
                sub.unsubscribe();
            }
            subscriptions.clear();
        }

    }

    public void release() {
    }

    public void clearNews() {
        if (view == null || dataSource == null) {
            return;
        }
        dataSource.refresh();
    }

    /**
     * Cancels earlier subscriptions before subscribing, so repeated calls keep a single album
     * subscription alive.
     */
    public void loadAlbums() {
        // Results are delivered on the AndroidSchedulers main thread, and the view gets the list
        // in the map step before onNext asks it to refresh.
        unsubscribeAll();
        dataSource.getAlbums().observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<List<PrivacyAlbum>, List<PrivacyAlbum>>() {
            @Override
            public List<PrivacyAlbum> call(List<PrivacyAlbum> privacyAlbums) {
                Logger.log("loadAlbumset,call,privacyalbum:" + privacyAlbums);
                view.onAlbumsLoaded(privacyAlbums);
                return privacyAlbums;
            }
        }).subscribe(addSubscription(new Subscriber<List<PrivacyAlbum>>() {
            @Override
            public void onCompleted() {
                Logger.log("loadAlbumset,onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                // On failure the view gets null, the same value the repository emits when its
                // store was never built, so the view must accept a null list.
                view.onAlbumsLoaded(null);
                Logger.log("loadAlbumset,onError");
                e.printStackTrace();
            }

            @Override
            public void onNext(List<PrivacyAlbum> albums) {
                Logger.log("loadAlbumset,onNext ,albums:" + albums);
                view.refreshAlbums();
            }
        }));
    }

    /**
     * Records the subscriber for unsubscribeAll and returns it unchanged, so it can be passed
     * straight to subscribe.
     */
    private <T> Subscriber<T> addSubscription(Subscriber<T> sub) {
        subscriptions.add(sub);
        return sub;
    }

    public void subscribeHomeMsg() {
        // This subscriber is not added to subscriptions, so unsubscribeAll leaves it alone; it
        // unsubscribes itself once the source completes, and errors are dropped.
        Subscriber msgSub = new Subscriber<HomeMsgData>() {

            @Override
            public void onCompleted() {
                unsubscribe();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(HomeMsgData homeMsgData) {
                view.onHomeMsgChanged(homeMsgData);
            }
        };
        // Each emission is held for 200 ms and then delivered on the main thread; the repository's
        // query itself runs on the thread that subscribes.
        dataSource.getHomeMsg().delay(200L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(msgSub);
    }

    /**
     * Returns the new row id, or -1 when the repository has no database helper or the insert
     * fails.
     */
    public int insertAlbum(PrivacyAlbum album) {
        return dataSource.addAlbum(album);
    }

    public void deleteAlbum(int id) {
        dataSource.deleteAlbum(id);
    }
}
