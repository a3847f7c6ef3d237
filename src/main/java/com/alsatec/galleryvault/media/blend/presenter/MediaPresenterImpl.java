/*
 * Turns repository streams into view callbacks and turns user selections into service requests.
 * Each load first checks that context and model are still set. It then asks the repository for an
 * Observable, waits 300 ms, and filters or groups the rows before handing them to the
 * MediaListView. The load subscriptions go into one shared list so that release can cancel them
 * together. Encrypt, decrypt and delete never touch files here: they parcel the selected items
 * into an intent and differ only in action and extras. Call release last; afterwards the null
 * context and model make each later load or request return early.
 */
package com.alsatec.galleryvault.media.blend.presenter;

import common.util.log.Logger;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import com.alsatec.galleryvault.media.FileProcesseService;
import com.alsatec.galleryvault.media.blend.bean.PrivacyMedia;
import com.alsatec.galleryvault.media.blend.bean.PrivacyMediaList;
import com.alsatec.galleryvault.media.blend.repository.PrivacyMediaRepository;
import com.alsatec.galleryvault.media.mvp.MediaPickerView;
import com.alsatec.galleryvault.media.mvp.MediaListView;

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
 * Connects list and picker screens to the repository. Loads run off-thread and are delivered on
 * AndroidSchedulers.mainThread(). File work is handed to FileProcesseService with process_type 103.
 */
public class MediaPresenterImpl implements MediaPickerView {

    /**
     * Shared singleton repository, used only through the mvp interface. release sets it to null,
     * and the null checks at the top of the load methods depend on that.
     */
    private com.alsatec.galleryvault.media.mvp.PrivacyMediaRepository model;
    private MediaListView view;
    private Context context;
    /**
     * Subscriptions from the load methods, cancelled together by unsubscribeAll. shareMedia and
     * the outer reload streams of both checkAndLoad variants are not added here.
     */
    private ArrayList<Subscription> subscriptions;
    /**
     * Glide manager bound to the constructor's context; nothing here uses it except release, which
     * stops it.
     */
    private RequestManager requestManager;

    public MediaPresenterImpl(Context context, MediaListView view) {
        this.context = context;
        this.view = view;
        // getInstance keeps its own application context, so this repository outlives the presenter
        // and is shared with other callers.
        this.model = PrivacyMediaRepository.getInstance(context);
        this.subscriptions = new ArrayList<>();
        this.requestManager = Glide.with(context);
    }


    /**
     * Groups items by the folder of their source path and drops items whose vault file is gone
     * under both names. Example: source /sdcard/DCIM/a.jpg with privacy path /v/k is kept if /v/k
     * or /v/k.jpg exists, and it lands under the key /sdcard/DCIM. HashMap keeps no key order, so
     * callers see albums in no set order.
     */
    private Map<String, List<PrivacyMedia>> groupByFolder(List<PrivacyMedia> init) {
        Map<String, List<PrivacyMedia>> albums = new HashMap<>();

        // Null or empty input yields an empty map, never null, so loadAlbums can iterate the
        // result without a check.
        if (init == null || init.isEmpty()) {
            return albums;
        }

        for (final PrivacyMedia media : init) {
            String sourcePath = media.getSourcePath();
            File pf = new File(media.getPrivacyPath());
            boolean flag = pf.exists();
            // The extensionless vault file is checked first, and only when it is missing is the
            // copy with the source extension tried. This is the same pair of names that
            // getSharePath and clearLocalFile use.
            if (!flag) {
                String mimeType = sourcePath.lastIndexOf(".") < 0 ? "" : sourcePath.substring(sourcePath.lastIndexOf("."));
                File f1 = new File(media.getPrivacyPath() + mimeType);
                if (!f1.exists()) {
                    continue;
                }
            }

            File file = new File(sourcePath);
            String parent = file.getParent();

            // getParent returns null for a bare file name, so such an item falls back to its
            // bucket name as the key.
            if (TextUtils.isEmpty(parent)) {
                parent = media.getBucketName();
            }

            // A folder's list is created the first time that folder is seen; later items append to
            // it, so input order is kept within a folder.
            List<PrivacyMedia> albumMediaList = albums.get(parent);
            if (albumMediaList == null) {
                albumMediaList = new ArrayList<>();
                albums.put(parent, albumMediaList);
            }
            albumMediaList.add(media);

        }
        return albums;
    }

    /**
     * Loads device gallery images and videos, not vault items. The repository's zip emits one
     * merged list, and delay moves it onto RxJava's computation scheduler before observeOn passes
     * it to the main thread.
     */
    @Override
    public void loadMedia() {
        if (context == null || null == model) {
            return;
        }

        // The 300 ms delay appears on every load in this class. After release clears view and
        // model, a late callback could still reach view.
        Subscription subscription = model.loadGalleryMedia()
                .delay(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<PrivacyMedia>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the view closes its dialogs and then receives null, so
                        // onMediaLoaded must read null as a failed load rather than an empty
                        // gallery.
                        view.dismissDialogs();
                        view.onMediaLoaded(null);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<PrivacyMedia> list) {
                        view.onMediaLoaded(list);
                    }
                });

        // Subscriptions is null once release has run, so the subscription is not tracked
        // after teardown.
        if (subscriptions != null) {
            subscriptions.add(subscription);
        }
    }

    /**
     * Loads all vault rows, newest first, and keeps only those whose vault file still exists under
     * either name. The filtering map comes after observeOn, so its file checks run on the main
     * thread. A null passed to onMediaFiltered means the query failed.
     */
    @Override
    public void loadPrivacyMedia() {

        if (context == null || null == model) {
            return;
        }
        Logger.error("loadPrivacyMedia");

        Subscription subscription = model.loadPrivacyMedia()
                .delay(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<List<PrivacyMedia>, ArrayList<PrivacyMedia>>() {
                    @Override
                    public ArrayList call(List<PrivacyMedia> photos) {

                        // Example: privacy path /v/k with source /sdcard/b.mp4 is kept when /v/k
                        // or /v/k.mp4 exists. A source path with no dot makes both names /v/k.
                        ArrayList media2 = new ArrayList();
                        for (PrivacyMedia p : photos) {
                            File privFile = new File(p.getPrivacyPath());
                            String mimeType = p.getSourcePath().lastIndexOf(".") < 0 ? "" : p.getSourcePath().substring((p.getSourcePath().lastIndexOf(".")));
                            File shareFile = new File(p.getPrivacyPath() + mimeType);
                            Logger.log("privFile:" + privFile + ",mimeType:" + mimeType + ",shareFile:" + shareFile);
                            if (privFile.exists() || shareFile.exists()) {
                                media2.add(p);
                            }
                        }
                        return media2;
                    }
                })
                .subscribe(new Subscriber<List<PrivacyMedia>>() {
                    @Override
                    public void onCompleted() {
                        // Completion is signalled through showMessage with the "load_complete"
                        // tag, not as an actual error.
                        view.showMessage("load_complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onMediaFiltered(null);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<PrivacyMedia> list) {
                        view.onMediaFiltered(list);
                    }
                });

        if (subscriptions != null) {
            subscriptions.add(subscription);
        }
    }


    /**
     * Same pipeline as loadPrivacyMedia, limited to one album id. It returns the subscription so
     * the caller can cancel it, or null once release has run; the subscription is also tracked for
     * release.
     */
    public Subscription loadMediaById(int id) {
        if (context == null || null == model) {
            return null;
        }

        Subscription subscription = model.loadMediaByAlbumId(id)
                .delay(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<List<PrivacyMedia>, ArrayList<PrivacyMedia>>() {
                    @Override
                    public ArrayList call(List<PrivacyMedia> photos) {
                        ArrayList media2 = new ArrayList();
                        for (PrivacyMedia p : photos) {
                            File privFile = new File(p.getPrivacyPath());
                            String mimeType = p.getSourcePath().lastIndexOf(".") < 0 ? "" : p.getSourcePath().substring((p.getSourcePath().lastIndexOf(".")));
                            File shareFile = new File(p.getPrivacyPath() + mimeType);
                            Logger.log("privFile:" + privFile + ",mimeType:" + mimeType + ",shareFile:" + shareFile);
                            if (privFile.exists() || shareFile.exists()) {
                                media2.add(p);
                            }
                        }
                        return media2;
                    }
                })
                .subscribe(new Subscriber<List<PrivacyMedia>>() {
                    @Override
                    public void onCompleted() {

                        view.showMessage("load_complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onMediaFiltered(null);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<PrivacyMedia> list) {
                        view.onMediaFiltered(list);
                    }
                });

        if (subscriptions != null) {
            subscriptions.add(subscription);
        }

        return subscription;
    }

    /**
     * Builds one PrivacyMediaList per source folder from the rows the repository selects for
     * albumPath and albumName. The grouping map runs before observeOn, on the delay's computation
     * thread, so groupByFolder's file checks stay off the main thread. Errors are only printed,
     * and the view gets no callback.
     */
    @Override
    public void loadAlbums(String albumPath, String albumName) {
        if (context == null || null == model) {
            return;
        }

        Subscription subscription = model.loadMediaByAlbum(albumPath, albumName)
                .delay(300, TimeUnit.MILLISECONDS)
                .map(new Func1<List<PrivacyMedia>, List<PrivacyMediaList>>() {
                    @Override
                    public List<PrivacyMediaList> call(List<PrivacyMedia> init) {
                        Map<String, List<PrivacyMedia>> albums;
                        albums = groupByFolder(init);


                        List<PrivacyMediaList> transfer = new ArrayList<>();

                        // Each key is a full folder path or a bucket name. File.getName cuts it to
                        // its last segment, so /sdcard/DCIM gives DCIM, and that name is passed to
                        // onFailure.
                        for (String album : albums.keySet()) {
                            File file = new File(album);

                            PrivacyMediaList mediaList = new PrivacyMediaList();
                            mediaList.onFailure(file.getName());
                            List<PrivacyMedia> albumMediaList = albums.get(album);
                            mediaList.setMedias(albumMediaList);

                            transfer.add(mediaList);
                        }

                        return transfer;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<PrivacyMediaList>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<PrivacyMediaList> list) {
                        view.onAlbumsLoaded(list);
                    }
                });

        if (subscriptions != null) {
            subscriptions.add(subscription);
        }

    }

    /**
     * Asks FileProcesseService to encrypt the items, tagged with process_extra photo_video_album.
     * The cast requires the caller to pass an ArrayList, and putParcelableArrayListExtra requires
     * PrivacyMedia to be Parcelable. startService returns at once, so nothing here reports whether
     * encryption succeeded.
     */
    @Override
    public void encryptMediaToAlbum(List<PrivacyMedia> selected) {
        // A null list throws here, unlike decryptMedia and deleteMedia, which check for null
        // first.
        if (selected.size() > 0
                && context != null) {
            Intent intent = new Intent(context, FileProcesseService.class);
            intent.putExtra("process_type", 103);
            intent.putExtra("process_extra", "photo_video_album");
            intent.putParcelableArrayListExtra("data_list", (ArrayList) selected);
            intent.setAction("action_encrypt");
            context.startService(intent);
        }
    }

    /**
     * Unlike the encrypt requests, it returns quietly on null or empty input. Thumbnail bytes are
     * cleared on the caller's own objects before parceling, so the intent carries no image data
     * and those items lose their thumbnails.
     */
    @Override
    public void decryptMedia(List<PrivacyMedia> selected) {
        if (selected == null || selected.size() <= 0
                || context == null) {
            return;
        }
        for (PrivacyMedia media : selected) {
            media.setThumbnailData(null);
        }
        Intent intent = new Intent(context, FileProcesseService.class);
        intent.putExtra("process_type", 103);
        intent.putParcelableArrayListExtra("data_list", (ArrayList) selected);
        intent.setAction("action_decrypt");
        context.startService(intent);
    }

    /**
     * Plain encrypt request: the same intent as encryptMediaToAlbum but without process_extra.
     */
    @Override
    public void encryptMedia(List<PrivacyMedia> selected) {
        if (selected.size() > 0
                && context != null) {
            Intent intent = new Intent(context, FileProcesseService.class);
            intent.putExtra("process_type", 103);
            intent.putParcelableArrayListExtra("data_list", (ArrayList) selected);
            intent.setAction("action_encrypt");
            context.startService(intent);
        }
    }

    /**
     * Encrypt request that also passes viewId to the service as the from_view extra.
     */
    @Override
    public void encryptMediaToView(List<PrivacyMedia> selected, int viewId) {
        if (selected.size() > 0
                && context != null) {
            Intent intent = new Intent(context, FileProcesseService.class);
            intent.putExtra("process_type", 103);
            intent.putExtra("from_view", viewId);
            intent.putParcelableArrayListExtra("data_list", (ArrayList) selected);
            intent.setAction("action_encrypt");
            context.startService(intent);
        }
    }

    /**
     * Cancels every tracked subscription that is still active, then drops the list itself, so
     * loads started afterwards are not recorded.
     */
    private void unsubscribeAll() {

        if (subscriptions == null) {
            return;
        }
        for (Subscription subscription : subscriptions) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        subscriptions = null;
    }

    /**
     * Shows a progress dialog with the deleting message before handing the items to the service.
     * Nothing in this class dismisses it, apart from loadMedia's error path. Thumbnails are
     * cleared first, as in decryptMedia.
     */
    @Override
    public void deleteMedia(List<PrivacyMedia> selected) {

        if (selected != null && selected.size() > 0 && context != null) {
            for (PrivacyMedia media : selected) {
                media.setThumbnailData(null);
            }
            view.showLoading(0, context.getString(com.fortrust.privatespace.R.string.msg_deleting));
            Intent intent = new Intent(context, FileProcesseService.class);
            intent.putExtra("process_type", 103);
            intent.putParcelableArrayListExtra("data_list", (ArrayList) selected);
            intent.setAction("action_delete");
            context.startService(intent);
        }
    }

    /**
     * onCompleted runs on the io thread, and loadPrivacyMedia then moves to the main thread
     * itself. The outer subscription is not tracked, so release cannot cancel a reload in
     * progress. If release has run by then, the null check in loadPrivacyMedia stops the refresh.
     */
    @Override
    public void checkAndLoad() {

        if (context == null || null == model) {
            return;
        }

        // Runs reload on Schedulers.io(), then refreshes once on completion. Errors are
        // swallowed, so a failed reload gives no refresh.
        Observable.just("checkAndLoad").subscribeOn(Schedulers.io()).map(new Func1() {
            @Override
            public Object call(Object o) {
                model.reload();
                return o;
            }
        }).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
                loadPrivacyMedia();
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object o) {
            }
        });

    }

    /**
     * Turns each selected item into a URI another app can open, then sends the
     * restore_share_complete message and the full list in onCompleted. getSharePath runs on the io
     * thread. The uris list is touched only in onNext and onCompleted, both on the main thread. On
     * error the view gets neither the message nor the list.
     */
    @Override
    public void shareMedia(final Context context, List<PrivacyMedia> selected) {

        if (selected == null || selected.size() <= 0 || null == model) {
            return;
        }

        final List<Uri> uris = new ArrayList<>();

        // Each item yields one shareable path. A null path from getSharePath would make new File
        // throw in onNext.
        Observable.from(selected).observeOn(Schedulers.io())
                .map(new Func1<PrivacyMedia, String>() {
                    @Override
                    public String call(PrivacyMedia t) {
                        return model.getSharePath(t);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        view.showMessage("restore_share_complete");
                        view.onUrisLoaded(uris);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(String path) {
                        Uri uri;
                        // From API 24, a file URI passed to another app raises
                        // FileUriExposedException, so a FileProvider content URI is used. The
                        // authority packageName plus .fileProvider must match a provider declared
                        // in the manifest whose paths cover the vault files.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile
                                    (context, context.getPackageName() + ".fileProvider", new File(path));
                            uris.add(uri);
                        } else {
                            uri = Uri.fromFile(new File(path));
                            uris.add(uri);
                        }

                    }
                });
    }

    /**
     * Same reload as checkAndLoad, then it refreshes only the given album through loadMediaById.
     * The returned subscription is ignored here, but loadMediaById still tracks it.
     */
    @Override
    public void checkAndLoadById(final int viewId) {

        if (context == null || null == model) {
            return;
        }

        Observable.just("checkAndLoad").subscribeOn(Schedulers.io()).map(new Func1() {
            @Override
            public Object call(Object o) {
                model.reload();
                return o;
            }
        }).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
                try {
                    // Exceptions are caught so a torn-down presenter does not crash the callback.
                    loadMediaById(viewId);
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

    /**
     * Tears down in order: cancel subscriptions, stop Glide, then set context and model to null so
     * later loads and service requests return early. The view field is kept.
     */
    @Override
    public void release() {

        unsubscribeAll();
        if (subscriptions != null) {
            subscriptions.clear();
            subscriptions = null;
        }
        if (requestManager != null) {
            // onStop pauses the requests of this Glide manager before the field is dropped.
            requestManager.onStop();
            requestManager = null;
        }
        context = null;
        model = null;

    }

}
