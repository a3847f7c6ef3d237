/*
 * Presents MediaStore images to a PhotoListView, either as albums grouped by bucket name or as a
 * plain path list filtered by a path substring, both read through the shared MediaQuery. Each load
 * delays its result by 300 ms, and its subscription is stored in one field. release unsubscribes
 * that field and releases the MediaQuery singleton, leaving mediaQuery null. After release, start
 * and loadPhotoPaths cannot be used on this presenter.
 */
package com.alsatec.galleryvault.media.Photo.f;

import android.content.Context;

import com.alsatec.galleryvault.media.Photo.bean.Album;
import com.alsatec.galleryvault.media.Photo.bean.MediaImage;
import com.alsatec.galleryvault.media.Photo.data.MediaQuery;
import com.alsatec.galleryvault.media.mvp.MediaPresenter;
import com.alsatec.galleryvault.media.mvp.PhotoListView;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AlbumPhotoPresenter implements MediaPresenter {

    private MediaQuery mediaQuery;
    private PhotoListView view;
    private Subscription subscription;

    public AlbumPhotoPresenter(Context context, PhotoListView view) {
        mediaQuery = MediaQuery.getInstance(context);
        this.view = view;
    }

    /**
     * Clears the field in every case, so a later release has nothing left to unsubscribe.
     */
    private void unsubscribe() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = null;
    }

    public void release() {
        unsubscribe();
        if (mediaQuery != null) {
            // This also releases the singleton for every other holder of MediaQuery; their
            // references keep a null storIO.
            mediaQuery.release();
            mediaQuery = null;
        }
    }

    @Override
    public void onDestroy() {
        release();
    }

    @Override
    public void start() {
        // A null filter means no path restriction. Without take(1), every later emission of the
        // query rebuilds the albums, and because observeOn comes before map, the grouping runs on
        // the main thread.
        subscription = mediaQuery.queryPhotos(null)
                .delay(300L, TimeUnit.MILLISECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(new Func1<List<MediaImage>, ArrayList<Album>>() {
                    @Override
                    public ArrayList<Album> call(List<MediaImage> mediaImageList) {
                        Map<String, List<String>> map = groupByAlbum(mediaImageList);
                        ArrayList<Album> albums = new ArrayList<>();
                        for (String albumName : map.keySet()) {
                            Album album = new Album();
                            album.setName(albumName);
                            album.setPhotoPaths(map.get(albumName));
                            // Each list has at least one path, because groupByAlbum creates a list
                            // only when it is adding a path. Album order follows HashMap iteration
                            // and is not fixed.
                            album.setCoverPath(map.get(albumName).get(0));
                            albums.add(album);
                        }
                        return albums;
                    }
                }).subscribe(new Subscriber<ArrayList<Album>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(ArrayList<Album> albums) {
                        view.onPhotosLoaded(albums);
                    }
                });
    }

    public void loadPhotoPaths(String albumName) {
        // The name is matched as a substring of the file path, not as the bucket name: "Camera"
        // matches any path that contains Camera. take(1) delivers one snapshot. The map runs on
        // the thread of the delay, and only the result moves to the main thread.
        subscription = mediaQuery.queryPhotos(albumName).take(1)
                .delay(300L, TimeUnit.MILLISECONDS).map(new Func1<List<MediaImage>, List<String>>() {
                    @Override
                    public List<String> call(List<MediaImage> mediaImages) {
                        List<String> list = new ArrayList<>();
                        // A null query result becomes an empty list, so the view never receives
                        // null from this path.
                        if (mediaImages == null) {
                            return list;
                        }
                        for (MediaImage image : mediaImages) {
                            list.add(image.getPath());
                        }
                        return list;
                    }
                }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<String> strings) {
                        view.onPathsLoaded(strings);
                    }
                });
    }

    /**
     * Groups paths under their bucket names; a null bucket name is a valid HashMap key, so such
     * images share one group. Within a group, paths keep the order of the query.
     */
    private Map<String, List<String>> groupByAlbum(List<MediaImage> list) {
        Map<String, List<String>> map = new HashMap<>();
        List<String> paths;
        for (MediaImage image : list) {
            String album = image.getAlbumName();
            paths = map.get(album);
            if (paths == null) {
                paths = new ArrayList<>();
                map.put(album, paths);
            }
            paths.add(image.getPath());
        }
        return map;
    }


}
