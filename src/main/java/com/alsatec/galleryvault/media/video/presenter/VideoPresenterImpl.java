/*
 * Presenter for a video screen: it reads videos through the repository singleton as RxJava
 * observables, delivers results on the main thread to VideoView callbacks, and starts
 * FileProcesseService with intents for encrypting, deleting, decrypting and encrypted playback.
 * Query methods put their subscriptions in a shared list that release unsubscribes. After release,
 * context and model are null, so each public method, which checks one of them first, returns
 * without doing any work. A hidden file counts as present if it exists at its privacy path or at
 * that path plus the source file's extension. groupByParentDirectory uses that check to turn a
 * flat list into albums keyed by source directory.
 */
package com.alsatec.galleryvault.media.video.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.alsatec.galleryvault.media.FileProcesseService;
import com.alsatec.galleryvault.media.mvp.VideoOperations;
import com.alsatec.galleryvault.media.mvp.VideoRepository;
import com.alsatec.galleryvault.media.mvp.VideoView;
import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.galleryvault.media.video.bean.VideoAlbum;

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
 * Presenter that loads hidden videos and albums from the repository and hands file operations to
 * FileProcesseService; every subscription it starts is kept so release can stop them all.
 */
public class VideoPresenterImpl implements VideoOperations {

    /**
     * The caller's context is used to start the service; it is set to null on release.
     */
    private Context context;

    private VideoView view;
    private VideoRepository model;

    /**
     * Becomes null on release, which is why every add is guarded.
     */
    private ArrayList<Subscription> subscriptions;

    public VideoPresenterImpl(Context context, VideoView view) {
        this.context = context;
        this.view = view;
        // The application context is passed to the model so it never holds the caller's context,
        // which this presenter drops on release.
        model = com.alsatec.galleryvault.media.video.repository.VideoRepository.getInstance(context.getApplicationContext());
        subscriptions = new ArrayList<>();
    }

    /**
     * Example: a video with source "/sdcard/DCIM/a.mp4" whose privacy path "/vault/x" is missing
     * but "/vault/x.mp4" exists is grouped under "/sdcard/DCIM". A null or empty input yields an
     * empty map, and videos whose hidden file is absent both ways are dropped.
     */
    private Map<String, List<PrivacyVideo>> groupByParentDirectory(List<PrivacyVideo> videos) {
        Map<String, List<PrivacyVideo>> map = new HashMap<>();
        if (videos != null && !videos.isEmpty()) {
            for (PrivacyVideo video : videos) {
                String sourcePath = video.getSourcePath();
                File fVideo = new File(video.getPrivacyPath());
                if (!fVideo.exists()) {
                    // the hidden file may also be stored with the source file's extension appended
                    String suffix = sourcePath.lastIndexOf(".") < 0 ? "" : sourcePath.substring(sourcePath.lastIndexOf("."));
                    fVideo = new File(video.getPrivacyPath() + suffix);
                    if (!fVideo.exists()) {
                        continue;
                    }
                }
                // Grouping follows the source file's directory, not the hidden file's location.
                File file = new File(sourcePath);
                String parent = file.getParent();
                // A source path with no directory part, such as "a.mp4", gives a null parent, so
                // the bucket name becomes the key.
                if (TextUtils.isEmpty(parent)) {
                    parent = video.getBucketName();
                }
                // Videos keep their input order within a group, but HashMap gives no order among
                // the groups.
                List<PrivacyVideo> privacyVideos = map.get(parent);
                if (privacyVideos == null) {
                    privacyVideos = new ArrayList<>();
                    map.put(parent, privacyVideos);
                }
                privacyVideos.add(video);
            }

        }
        return map;
    }

    /**
     * Loads the device gallery's videos (not yet hidden) into view.onVideosLoaded.
     */
    @Override
    public Subscription loadVideos() {
        // After release the model is null, so this returns null and nothing reaches the view.
        if (model == null) return null;
        Subscription subscription = model.loadAllVideos()
                .delay(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<PrivacyVideo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The view is handed null before the error text, so it can clear its list.
                        view.onVideosLoaded(null);
                        view.showError(e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<PrivacyVideo> privacyMedias) {
                        view.onVideosLoaded(privacyMedias);
                    }
                });
        // The subscription is tracked so release can stop it; after release it is not stored.
        if (subscriptions != null) {
            subscriptions.add(subscription);
        }
        return subscription;
    }

    /**
     * Loads the hidden videos that are in no album into view.onVideosChanged.
     */
    @Override
    public Subscription refreshVideos() {
        if (model == null) return null;
        // The existence filter in map comes after observeOn, so its file checks run on the main
        // thread.
        Subscription subscription = model.loadHiddenVideos()
                .delay(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<List<PrivacyVideo>, ArrayList<PrivacyVideo>>() {
                    @Override
                    public ArrayList<PrivacyVideo> call(List<PrivacyVideo> videos) {
                        ArrayList<PrivacyVideo> list = new ArrayList<>();
                        for (PrivacyVideo video : videos) {
                            File file = new File(video.getPrivacyPath());
                            // Example: source "clip.mkv" and privacy path "/v/x" mean "/v/x" is
                            // checked first, then "/v/x.mkv". A source with no dot gives an empty
                            // suffix, so the same path is checked twice.
                            String suffix = video.getSourcePath().lastIndexOf(".") < 0 ? "" : video.getSourcePath().substring(video.getSourcePath().lastIndexOf("."));
                            if (file.exists()) {
                                list.add(video);
                            } else if (new File(video.getPrivacyPath() + suffix).exists()) {
                                list.add(video);
                            }
                        }
                        return list;
                    }
                })
                .subscribe(new Subscriber<List<PrivacyVideo>>() {
                    @Override
                    public void onCompleted() {
                        // Runs only when the repository stream completes, so a stream that keeps
                        // emitting never shows this message.
                        view.showMessage("load_complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the view receives null instead of a list.
                        view.onVideosChanged(null);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<PrivacyVideo> hiddenVideos) {
                        view.onVideosChanged(hiddenVideos);
                    }
                });
        if (subscriptions != null) {
            subscriptions.add(subscription);
        }
        return subscription;
    }

    @Override
    public void encryptVideosToAlbum(List<PrivacyVideo> videos) {
        Intent intent;
        if (videos == null || videos.isEmpty()) {
            return;
        }
        if (context != null) {
            intent = new Intent(context, FileProcesseService.class);
            // Every intent in this class carries the same process_type; the action string tells
            // the service which job to run.
            intent.putExtra("process_type", 101);
            intent.putExtra("process_extra", "video_album");
            intent.putParcelableArrayListExtra("data_list", (ArrayList<? extends Parcelable>) videos);
            intent.setAction("action_encrypt");
            context.startService(intent);
        }
    }

    @Override
    public void deleteVideos(List<PrivacyVideo> videos) {
        Intent intent;
        if (videos != null && videos.size() > 0 && context != null) {
            for (PrivacyVideo privacyVideo : videos) {
                privacyVideo.setThumbnailData(null);
            }
            intent = new Intent(context, FileProcesseService.class);
            intent.putExtra("process_type", 101);
            intent.putParcelableArrayListExtra("data_list", (ArrayList<? extends Parcelable>) videos);
            intent.setAction("action_delete");
            context.startService(intent);
        }
    }

    /**
     * take(1) keeps only the first emitted list and then completes, so later repository updates
     * for this folder are ignored; unlike loadVideos, the subscription is not returned.
     */
    public void loadVideosInFolder(String path) {
        if (model == null) return;
        Subscription subscription = model.queryAlbum(path)
                .take(1)
                .delay(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<PrivacyVideo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onVideosLoaded(null);
                        view.showError(e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<PrivacyVideo> privacyMedias) {
                        view.onVideosLoaded(privacyMedias);
                    }
                });
        if (subscriptions != null) {
            subscriptions.add(subscription);
        }

    }

    @Override
    public void release() {
        unsubscribeAll();
        if (subscriptions != null) {
            subscriptions.clear();
            subscriptions = null;
        }
        context = null;
        model = null;
    }

    /**
     * Null entries and subscriptions that have already finished are skipped.
     */
    private void unsubscribeAll() {
        if (subscriptions == null) return;
        for (Subscription subscription : subscriptions) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }

    @Override
    public void encryptVideos(List<PrivacyVideo> videos) {
        Intent intent;
        if (videos != null && !videos.isEmpty()) {
            if (context != null) {
                intent = new Intent(context, FileProcesseService.class);
                intent.putExtra("process_type", 101);
                intent.putParcelableArrayListExtra("data_list", (ArrayList<? extends Parcelable>) videos);
                intent.setAction("action_encrypt");
                context.startService(intent);
            }
        }
    }

    @Override
    public void startEncryptPlay(List<String> paths) {
        if (paths != null && !paths.isEmpty()) {
            Intent intent;
            if (context != null) {
                intent = new Intent(context, FileProcesseService.class);
                intent.putExtra("process_type", 101);
                intent.putStringArrayListExtra("data_list", (ArrayList<String>) paths);
                intent.setAction("action_encrypt_play");
                context.startService(intent);
            }
        }
    }

    @Override
    public void checkAndLoad() {
        if (model == null) return;
        // model.reload runs on a background scheduler; the hidden-video query is reloaded only
        // after it completes. This subscription is not tracked, so release cannot stop it.
        Observable.just("checkAndLoad")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Object>() {
                    @Override
                    public Object call(String s) {
                        // This runs on an io thread. The string is returned unchanged only so that
                        // the stream completes after reload.
                        model.reload();
                        return s;
                    }
                })
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        // refreshVideos checks the model itself, so if release happened during the
                        // reload it returns null without querying. A failing reload reaches the
                        // empty onError instead, so no refresh happens.
                        refreshVideos();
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
    public void loadAlbums(String albumPath, String albumName) {
        if (context == null || model == null) return;
        Subscription subscription = model.queryAlbumSorted(albumPath, albumName)
                .delay(300, TimeUnit.MILLISECONDS)
                .map(new Func1<List<PrivacyVideo>, List<VideoAlbum>>() {
                    @Override
                    public List<VideoAlbum> call(List<PrivacyVideo> items) {
                        Map<String, List<PrivacyVideo>> map = groupByParentDirectory(items);
                        ArrayList<VideoAlbum> data = new ArrayList<>();
                        for (String key : map.keySet()) {
                            // The album name is the last path segment of the key. For example,
                            // "/sdcard/DCIM/Camera" becomes "Camera", and a bucket-name key
                            // without a slash is used as it is. Two directories with the same last
                            // segment produce two albums with the same name.
                            File file = new File(key);
                            VideoAlbum folder = new VideoAlbum();
                            folder.setName(file.getName());
                            folder.setVideos(map.get(key));
                            data.add(folder);
                        }
                        return data;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<VideoAlbum>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; the view gets no album callback.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<VideoAlbum> videoFolders) {
                        view.onAlbumsLoaded(videoFolders);
                    }
                });
        if (subscriptions != null) {
            subscriptions.add(subscription);
        }
    }

    @Override
    public void decryptVideos(List<PrivacyVideo> videos) {
        Intent intent;
        if (videos != null && !videos.isEmpty() && context != null) {
            for (PrivacyVideo video : videos) {
                video.setThumbnailData(null);
            }
            intent = new Intent(context, FileProcesseService.class);
            intent.putExtra("process_type", 101);
            intent.putParcelableArrayListExtra("data_list", (ArrayList<? extends Parcelable>) videos);
            intent.setAction("action_decrypt");
            context.startService(intent);
        }
    }

    @Override
    public void shareVideos(final Context context, List<PrivacyVideo> videos) {
        if (videos == null || videos.isEmpty() || model == null) return;
        final List<Uri> uris = new ArrayList<>();
        // observeOn rather than subscribeOn means the list is emitted on the calling thread while
        // getVideoPath runs on io. This subscription is not tracked.
        Observable.from(videos).observeOn(Schedulers.io())
                .map(new Func1<PrivacyVideo, String>() {
                    @Override
                    public String call(PrivacyVideo privacyVideo) {
                        return model.getVideoPath(privacyVideo);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        view.showMessage("restore_share_complete");
                        // URIs are handed over only on completion; an error in any path lookup
                        // ends the stream, so onUrisReady is never called.
                        view.onUrisReady(uris);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(String path) {
                        Uri uri;
                        // From Android N on, a content URI is built through FileProvider, whose
                        // authority is the package name plus ".fileProvider" and must match the
                        // provider declared for the app. Older versions get plain file URIs.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", new File(path));
                            uris.add(uri);
                        } else {
                            uris.add(Uri.fromFile(new File(path)));
                        }
                    }
                });


    }

}
