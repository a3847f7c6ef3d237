package com.alsatec.galleryvault.home;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyAlbum;
import com.alsatec.tools.home.msg.HomeMsgData;

import d.i;
import d.m.o;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Presenter linking HomeView to a HomeContract source; view and dataSource are used without null
 * checks except in clearNews.
 */
public class PrivacyAlbumPresenter implements HomeMarker {
    private List<i> subscriptions = new ArrayList<>();
    HomeView view;
    HomeContract dataSource;

    public PrivacyAlbumPresenter(HomeView view, HomeContract dataSource) {
        this.view = view;
        this.dataSource = dataSource;
    }

    public void unsubscribeAll() {
        if (subscriptions != null && !subscriptions.isEmpty()) {
            for (i sub : subscriptions) {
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

    public void loadAlbums() {
        // Results are delivered on the scheduler from d.k.b.a_2, and the view gets the list in the
        // map step before onNext asks it to refresh.
        dataSource.getAlbums().a(d.k.b.a_2.a()).c(new o<List<PrivacyAlbum>, List<PrivacyAlbum>>() {
            @Override
            public List<PrivacyAlbum> call(List<PrivacyAlbum> privacyAlbums) {
                b.d.a.a_2.d("loadAlbumset,call,privacyalbum:" + privacyAlbums);
                view.onAlbumsLoaded(privacyAlbums);
                return privacyAlbums;
            }
        }).a(new i<List<PrivacyAlbum>>() {
            @Override
            public void onCompleted() {
                b.d.a.a_2.d("loadAlbumset,onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                // On failure the view gets null, the same value it receives when no album store
                // exists.
                view.onAlbumsLoaded(null);
                b.d.a.a_2.d("loadAlbumset,onError");
                e.printStackTrace();
            }

            @Override
            public void onNext(List<PrivacyAlbum> albums) {
                b.d.a.a_2.d("loadAlbumset,onNext ,albums:" + albums);
                view.refreshAlbums();
            }
        });
    }

    /**
     * The subscription is not added to subscriptions, so unsubscribeAll does not cancel it; it
     * unsubscribes itself on completion.
     */
    public void subscribeHomeMsg() {
        i msgSub = new i<HomeMsgData>() {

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
        // The message is delayed by 200 ms before it reaches the view.
        dataSource.getHomeMsg().a(200L, TimeUnit.MILLISECONDS).a(d.k.b.a_2.a()).a(msgSub);
    }

    public int insertAlbum(PrivacyAlbum album) {
        return dataSource.addAlbum(album);
    }

    public void deleteAlbum(int id) {
        dataSource.deleteAlbum(id);
    }
}
