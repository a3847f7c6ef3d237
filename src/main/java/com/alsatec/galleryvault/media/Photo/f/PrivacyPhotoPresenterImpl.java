/*
 * Connects a photo view to a photo repository and to a background processing service. Loads of
 * paths, photos and albums run as RxJava chains that wait 300 ms and then deliver to the view on
 * the Android main thread. Photos are filtered by whether their private file exists, and albums
 * are built by grouping photos by parent directory. Encrypt, decrypt, delete and play requests go
 * to FileProcesseService as Intents with process type 100 and a "data_list" extra. Load
 * subscriptions are kept in a list so release can cancel them, and after release the context and
 * repository are null, so most entry points return early.
 */
package com.alsatec.galleryvault.media.Photo.f;

import common.util.log.Logger;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.alsatec.galleryvault.media.FileProcesseService;
import com.alsatec.galleryvault.media.Photo.bean.PhotoAlbum;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;
import com.alsatec.galleryvault.media.mvp.PhotoOperations;
import com.alsatec.galleryvault.media.mvp.PhotoRepository;
import com.alsatec.galleryvault.media.mvp.PhotoView;
import com.fortrust.privatespace.R;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Holds one context, view and repository from construction until release. release never clears the
 * view, so callbacks from subscriptions it does not track can still reach the view afterwards.
 */
public class PrivacyPhotoPresenterImpl implements PhotoOperations {


    /**
     * Set to null by release; most entry points check it and return early, but displayPhoto reads
     * it without a check.
     */
    private Context context;
    private PhotoView view;
    private PhotoRepository model;
    /**
     * Records the subscriptions of loadPhotoPaths, loadPhotosById, loadAlbums and loadAllPhotos.
     * It becomes null in unsubscribeAll, and after that new loads are no longer recorded.
     */
    private ArrayList<Subscription> subscriptions;
    /**
     * Zero means the width has not been read yet; displayPhoto fills it in once from the display
     * metrics.
     */
    private int screenWidth = 0;
    /**
     * Set to null by release, after which loadStaticImage and loadGifImage hit a
     * NullPointerException that their catch blocks log.
     */
    private RequestManager requestManager;

    public PrivacyPhotoPresenterImpl(Context context, PhotoView view) {
        this.context = context;
        this.view = view;
        // Takes the singleton from the data package. The fully qualified name is needed because
        // the simple name PhotoRepository already refers to the imported interface.
        model = com.alsatec.galleryvault.media.Photo.data.PhotoRepository.getInstance(context);
        subscriptions = new ArrayList<>();
        requestManager = Glide.with(context);
    }

    // Groups photos whose private file (or its copy with the original extension) exists by parent directory.
    private Map<String, List<PrivacyPhoto>> groupByDirectory(List<PrivacyPhoto> photos) {
        Map<String, List<PrivacyPhoto>> map = new HashMap<>();

        // Null or empty input gives an empty map.
        if (photos != null && !photos.isEmpty()) {
            for (PrivacyPhoto photo : photos) {
                String path = photo.getOriginalPath();
                if (!new File(photo.getPrivatePath()).exists()) {
                    // Takes the extension with its dot, e.g. "/a/b.jpg" gives ".jpg"; a photo
                    // passes if either the private file or the private path plus that extension
                    // exists. An original path with no dot gives an empty extension.
                    String mimeType = path.lastIndexOf(".") < 0 ? "" : path.substring(path.lastIndexOf("."));
                    if (!new File(photo.getPrivatePath() + mimeType).exists()) {
                        continue;
                    }
                }
                // Keys on the parent directory of the original path, e.g. "/sd/DCIM/a.jpg" gives
                // "/sd/DCIM". A bare name such as "a.jpg" has a null parent, so the album path is
                // used instead.
                String key = new File(path).getParent();
                if (TextUtils.isEmpty(key)) {
                    key = photo.getAlbumPath();
                }
                // Photos that share a key go into one list in input order, but HashMap keeps no
                // order among the keys.
                List<PrivacyPhoto> list = map.get(key);
                if (list == null) {
                    list = new ArrayList<PrivacyPhoto>();
                    map.put(key, list);
                }
                list.add(photo);
            }
        }
        return map;
    }

    /**
     * Same existence rule as groupByDirectory: photos whose private file and extension copy are
     * both missing are dropped. A photo whose original path has no dot is logged and skipped
     * rather than failing the whole list.
     */
    private ArrayList<PrivacyPhoto> keepExistingPhotos(List<PrivacyPhoto> photos) {
        ArrayList<PrivacyPhoto> checkedPhotos = new ArrayList<>();
        // A null list throws here. When this runs inside a map step, that reaches the subscriber
        // as onError.
        for (PrivacyPhoto m : photos) {
            try {
                File privFile = new File(m.getPrivatePath());
                // With no dot, lastIndexOf gives -1 and substring(-1) throws, which is the case
                // caught below. A null original path throws NullPointerException instead, which is
                // not caught.
                String mimeType = m.getOriginalPath().substring(m.getOriginalPath().lastIndexOf("."));
                File shareFile = new File(m.getPrivatePath() + mimeType);
                Logger.log("privFile:" + privFile + ",mimeType:" + mimeType + ",shareFile:" + shareFile);
                if (privFile.exists() || shareFile.exists()) {
                    checkedPhotos.add(m);
                }
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        return checkedPhotos;
    }

    /**
     * Hands results to view.onPathsReady. Each call adds another tracked subscription, so calls
     * made close together run side by side.
     */
    @Override
    public void loadPhotoPaths() {
        if (context == null || model == null) {
            return;
        }
        // Results are delayed 300 ms and observed on the AndroidSchedulers main thread before reaching
        // the view. On error the view gets null paths after its dialogs are dismissed, so it must
        // handle a null list.
        Subscription subL = model.loadPhotoPaths().delay(300L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<String>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                view.dismissDialogs();
                view.onPathsReady(null);
                e.printStackTrace();
            }

            @Override
            public void onNext(List<String> strings) {
                view.onPathsReady(strings);
            }
        });
        // The subscription list is null once release has run; after that, new subscriptions are
        // not tracked and cannot be cancelled by unsubscribeAll.
        if (this.subscriptions != null) {
            this.subscriptions.add(subL);
        }
    }

    /**
     * Sends path strings to the service under "action_encrypt_play". The cast needs queue to
     * really be an ArrayList, and any other List type throws ClassCastException.
     */
    public void startEncryptPlay(List<String> queue) {
        if (queue == null || queue.size() <= 0 || context == null) {
            return;
        }

        Intent serviceIntent = new Intent(context, FileProcesseService.class);
        serviceIntent.putExtra("process_type", 100);
        serviceIntent.putStringArrayListExtra("data_list", (ArrayList<String>) queue);
        serviceIntent.setAction("action_encrypt_play");
        context.startService(serviceIntent);
    }

    /**
     * Passes the photos of one album id whose files exist to onPhotosLoaded, then shows
     * "load_complete". It returns the subscription so the caller can cancel it, or null if release
     * has run.
     */
    public Subscription loadPhotosById(int viewId) {
        if (context == null || model == null) {
            return null;
        }
        // observeOn comes before map, so keepExistingPhotos and its file checks run on the main
        // thread.
        Subscription subA = model.loadPhotosByAlbumId(viewId).delay(300L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
            .map(new Func1<List<PrivacyPhoto>, ArrayList<PrivacyPhoto>>() {
                @Override
                public ArrayList call(List<PrivacyPhoto> photos) {
                    return keepExistingPhotos(photos);
                }
            })
            .subscribe(new Subscriber<List<PrivacyPhoto>>() {
                @Override
                public void onCompleted() {
                    // onCompleted follows onNext, so the message comes after the list has been
                    // delivered.
                    view.showMessage("load_complete");
                }


                @Override
                public void onError(Throwable e) {
                    view.onPhotosLoaded(null);
                    e.printStackTrace();
                }

                @Override
                public void onNext(List<PrivacyPhoto> photos) {
                    view.onPhotosLoaded(photos);
                }
            });
        if (this.subscriptions != null) {
            this.subscriptions.add(subA);
        }
        return subA;
    }

    @Override
    public void loadAlbums(final String albumPath, final String albumName) {
        if (context == null || model == null) {
            return;
        }
        // Here map comes before observeOn, so grouping and file checks run on the scheduler that
        // delay uses (RxJava's computation scheduler by default), not on the main thread.
        Subscription subL = model.loadPhotosByAlbum(albumPath, albumName)
            .delay(300L, TimeUnit.MILLISECONDS)
            .map(new Func1<List<PrivacyPhoto>, List<PhotoAlbum>>() {
                @Override
                public List<PhotoAlbum> call(List<PrivacyPhoto> privacyPhotos) {
                    Map<String, List<PrivacyPhoto>> map = groupByDirectory(privacyPhotos);
                    ArrayList<PhotoAlbum> albums = new ArrayList<>();
                    // Each directory key becomes one album named by its last path element, e.g.
                    // "/sd/DCIM" gives "DCIM". Album order follows HashMap iteration, not input
                    // order.
                    for (String key : map.keySet()) {
                        File directory = new File(key);
                        PhotoAlbum photoAlbum = new PhotoAlbum();
                        photoAlbum.setName(directory.getName());

                        List<PrivacyPhoto> photos = map.get(key);
                        photoAlbum.setPhotos(photos);

                        albums.add(photoAlbum);
                    }
                    return albums;
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<List<PhotoAlbum>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // Errors are only logged here; unlike the other loads, the view gets no
                    // callback.
                    e.printStackTrace();
                }

                @Override
                public void onNext(List<PhotoAlbum> p) {
                    view.onAlbumsLoaded(p);
                }
            });

        if (this.subscriptions != null) {
            this.subscriptions.add(subL);
        }
    }


    @Override
    public void encryptPhotos(List<String> paths) {
        // Unlike decryptPhotos, paths is not null-checked, so a null list throws a
        // NullPointerException.
        if (paths.size() > 0 && context != null) {
            Intent serviceIntent = new Intent(context, FileProcesseService.class);
            serviceIntent.putExtra("process_type", 100);
            // The raw ArrayList cast lets a List of String go to putParcelableArrayListExtra; the
            // list has to be an ArrayList instance.
            serviceIntent.putParcelableArrayListExtra("data_list", (ArrayList) paths);
            // Process type and action match encryptPhotosToAlbum and encryptPhotosToView; only the
            // extras tell the three apart.
            serviceIntent.setAction("action_encrypt");
            context.startService(serviceIntent);
        }
    }

    @Override
    public void release() {
        unsubscribeAll();
        if (this.subscriptions != null) {
            this.subscriptions.clear();
            this.subscriptions = null;
        }
        if (requestManager != null) {
            // onStop pauses this manager's outstanding Glide requests before the reference is
            // dropped.
            requestManager.onStop();
            requestManager = null;
        }
        context = null;
        model = null;
    }

    /**
     * Skips null and already finished subscriptions and unsubscribes the rest. It then drops the
     * list, so nothing is tracked afterwards.
     */
    private void unsubscribeAll() {
        if (this.subscriptions == null) {
            return;
        }
        for (Subscription s : this.subscriptions) {
            if (s != null && !s.isUnsubscribed()) {
                s.unsubscribe();
            }
        }
        this.subscriptions = null;
    }

    @Override
    public void decryptPhotos(List<PrivacyPhoto> photos) {
        if (photos != null && photos.size() > 0 && context != null) {
            for (PrivacyPhoto photo : photos) {
                // Sets each thumbnail to null in place on the caller's own objects before they are
                // put in the Intent, and the bytes are not restored.
                photo.setThumbnail((byte[]) null);
            }

            Intent serviceIntent = new Intent(context, FileProcesseService.class);

            serviceIntent.putExtra("process_type", 100);
            // The cast requires an ArrayList; the photos travel as parcelables under
            // "action_decrypt".
            serviceIntent.putParcelableArrayListExtra("data_list", (ArrayList<PrivacyPhoto>) photos);
            serviceIntent.setAction("action_decrypt");
            context.startService(serviceIntent);
        }

    }

    @Override
    public void encryptPhotosToAlbum(List<String> paths) {
        if (paths.size() > 0 && context != null) {
            Intent serviceIntent = new Intent(context, FileProcesseService.class);
            serviceIntent.putExtra("process_type", 100);
            // "process_extra" marks this as the album flow; otherwise the Intent matches
            // encryptPhotos and encryptPhotosToView.
            serviceIntent.putExtra("process_extra", "photo_album");
            serviceIntent.putParcelableArrayListExtra("data_list", (ArrayList) paths);
            serviceIntent.setAction("action_encrypt");
            context.startService(serviceIntent);
        }
    }

    @Override
    public void deletePhotos(List<PrivacyPhoto> photos) {
        if (photos != null && photos.size() > 0 && context != null) {
            for (PrivacyPhoto photo : photos) {
                photo.setThumbnail((byte[]) null);
            }

            // Shows the deleting message through showLoading(0, ...) before the service starts.
            // Nothing in this method dismisses it.
            view.showLoading(0, context.getString(R.string.msg_deleting));
            Intent serviceIntent = new Intent(context, FileProcesseService.class);
            serviceIntent.putExtra("process_type", 100);
            serviceIntent.putParcelableArrayListExtra("data_list", (ArrayList<PrivacyPhoto>) photos);
            serviceIntent.setAction("action_delete");
            context.startService(serviceIntent);
        }
    }

    @Override
    public void encryptPhotosToView(List<String> paths, int viewId) {
        if (paths.size() > 0 && context != null) {
            Intent serviceIntent = new Intent(context, FileProcesseService.class);
            serviceIntent.putExtra("process_type", 100);
            // "from_view" carries the target view id to the service. As in encryptPhotos, a null
            // paths list throws before any check.
            serviceIntent.putExtra("from_view", viewId);
            serviceIntent.putParcelableArrayListExtra("data_list", (ArrayList) paths);
            serviceIntent.setAction("action_encrypt");
            context.startService(serviceIntent);
        }
    }

    @Override
    public void checkAndLoadAll() {
        if (context == null || model == null) {
            return;
        }
        // Reloads the model on the Schedulers.io() scheduler and then requeries every photo through
        // loadAllPhotos. Errors are ignored, and this subscription is not tracked, so teardown
        // cannot cancel it.
        Observable.just("checkAndLoad")
            .subscribeOn(Schedulers.io())
            .map(new Func1() {
                @Override
                public Object call(Object o) {
                    // reload runs synchronously inside map on the Schedulers.io() thread, so
                    // onCompleted runs only after it returns.
                    model.reload();
                    return o;
                }
            })
            .subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                    // This runs on the thread where reload finished, and loadAllPhotos switches
                    // to the AndroidSchedulers main thread itself. If release has already run, it returns
                    // early.
                    loadAllPhotos();
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Object o) {

                }
            });
    }

    @Override
    public void loadAllPhotos() {
        if (context == null || model == null) {
            return;
        }
        // map follows observeOn, so the existence checks in keepExistingPhotos run on the main
        // thread.
        Subscription subL = model.loadAllPhotos().delay(300L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
            .map(new Func1<List<PrivacyPhoto>, ArrayList<PrivacyPhoto>>() {
                @Override
                public ArrayList call(List<PrivacyPhoto> photos) {
                    return keepExistingPhotos(photos);
                }
            })
            .subscribe(new Subscriber<List<PrivacyPhoto>>() {
                @Override
                public void onCompleted() {
                    view.showMessage("load_complete");
                }

                @Override
                public void onError(Throwable e) {
                    view.onPhotosLoaded(null);
                    e.printStackTrace();
                }

                @Override
                public void onNext(List<PrivacyPhoto> photos) {
                    view.onPhotosLoaded(photos);
                }

            });
        if (this.subscriptions != null) {
            this.subscriptions.add(subL);
        }
    }

    @Override
    public void sharePhotos(final Context context, List<PrivacyPhoto> photos) {
        if ((photos == null) || (photos.size() <= 0) || (model == null)) {
            return;
        }

        // Filled on the main thread in onNext and passed to the view only in onCompleted. If any
        // export fails, the view gets no URIs and no completion message.
        final List<Uri> uris = new ArrayList<>();
        // observeOn rather than subscribeOn is used here, so the photos are emitted on the
        // caller's thread and each getSharePath call runs on Schedulers.io().
        Observable.from(photos)
            .observeOn(Schedulers.io())
            .map(new Func1<PrivacyPhoto, String>() {
                @Override
                public String call(PrivacyPhoto photo) {
                    // Each photo is exported on the Schedulers.io() scheduler; exportPhoto returns
                    // the path of the written file.
                    return model.getSharePath(photo);
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<String>() {
                @Override
                public void onCompleted() {
                    view.showMessage("restore_share_complete");
                    view.onUrisReady(uris);
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onNext(String path) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider",
                            new File(path));
                        uris.add(uri);
                    } else {
                        uris.add(Uri.fromFile(new File(path)));
                    }
                }
            });
    }

    /**
     * Resolves a viewable path for the photo on Schedulers.io() and picks a Glide loader on the
     * main thread. This chain is not tracked, so release does not cancel it, and errors are
     * dropped silently.
     */
    public void displayPhoto(final PrivacyPhoto photo, final ImageView imageView, final int position) {
        // The screen width is cached on first use and needs a context, so calling this after
        // release throws.
        if (this.screenWidth == 0) {
            this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        }

        Observable.just(photo).subscribeOn(Schedulers.io()).map(new Func1<PrivacyPhoto, String>() {
            @Override
            public String call(PrivacyPhoto m) {
                // Runs on the io thread and reads the model field, so a release that lands in
                // between gives a NullPointerException, which ends in the empty onError.
                return model.getPhotoPath(m);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(String originalPath) {
                // A MIME type containing "gif", e.g. "image/gif", goes to loadGifImage; a null
                // MIME type is treated as a static image.
                if (photo.getMimeType() != null && photo.getMimeType().contains("gif")) {
                    loadGifImage(originalPath, imageView);
                } else {
                    loadStaticImage(originalPath, imageView);
                }
            }
        });
    }

    /**
     * Loads as a bitmap with no fade-in. DiskCacheStrategy.RESULT stores only the transformed
     * result on disk, so the same size shown again can come from cache. Any exception, including a
     * null requestManager after release, is logged.
     */
    private void loadStaticImage(String originalPath, final ImageView imageView) {
        try {
            BitmapRequestBuilder builder = requestManager.load(originalPath).asBitmap();
            builder.diskCacheStrategy(DiskCacheStrategy.RESULT);
            builder.dontAnimate();
            builder.into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * asBitmap shows a still frame rather than the animation. Both the disk cache and the memory
     * cache are skipped, so every display decodes the file again.
     */
    private void loadGifImage(String originalPath, final ImageView imageView) {
        try {
            BitmapRequestBuilder builder = requestManager.load(originalPath).asBitmap();
            builder.diskCacheStrategy(DiskCacheStrategy.NONE);
            builder.skipMemoryCache(true);
            builder.dontAnimate();
            builder.into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void checkAndLoadById(final int viewId) {
        if (context == null || model == null) {
            return;
        }
        // Same reload flow as checkAndLoadAll, but on completion it loads the photos of the given
        // view instead of the full list.
        Observable.just("checkAndLoad")
            .subscribeOn(Schedulers.io())
            .map(new Func1() {
                @Override
                public Object call(Object o) {
                    // This is the same blocking reload on Schedulers.io() as in checkAndLoadAll,
                    // and a failure here goes to the empty onError, so no load follows.
                    model.reload();
                    return o;
                }
            })
            .subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                    // loadPhotosById returns null after teardown, so this call cannot fail that way; any
                    // exception is logged and not passed on.
                    try {
                        // The returned subscription is discarded here, but loadPhotosById still
                        // adds it to the tracked list while that list exists.
                        loadPhotosById(viewId);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Object o) {

                }
            });
    }

}
