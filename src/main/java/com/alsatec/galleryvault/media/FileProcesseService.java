/*
 * Runs vault file jobs as a started service: each start command carries an action, a process_type
 * and a data_list, and is dispatched to encrypt, decrypt, delete or clear-play-cache work. The
 * type picks the repository (100 photos, 101 videos, 103 mixed media), which ensureManager creates
 * before any handler uses it. Each handler posts ProgressEvents on the default EventBus, does the
 * file work on an RxJava io thread and reports on the main thread with show_complete or
 * show_error. onBind returns no binder, so the service is driven only through start intents.
 */
package com.alsatec.galleryvault.media;

import common.util.log.Logger;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.alsatec.galleryvault.FineApplication;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;
import com.alsatec.galleryvault.media.Photo.data.PhotoRepository;
import com.alsatec.galleryvault.media.blend.bean.PrivacyMedia;
import com.alsatec.galleryvault.media.blend.repository.PrivacyMediaRepository;
import com.alsatec.galleryvault.media.utils.MediaUtils;
import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.galleryvault.media.video.repository.VideoRepository;
import com.alsatec.galleryvault.util.AnalyticsUtils;
import com.alsatec.galleryvault.util.ProgressEvent;
import com.fortrust.privatespace.R;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileProcesseService extends Service {
    /**
     * Created lazily by ensureManager and kept for the life of the service; each stays null until
     * a command of its type arrives.
     */
    private PhotoRepository photoManager;
    private VideoRepository videoManager;
    private PrivacyMediaRepository mediaManager;
    /**
     * All progress and result events go to the process-wide default bus, so any ProgressEvent
     * subscriber sees every job's events.
     */
    private org.greenrobot.eventbus.EventBus eventBus;

    public FileProcesseService() {
        eventBus = org.greenrobot.eventbus.EventBus.getDefault();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("onStartCommand");
        String action = getAction(intent);

        try {
            int type = intent.getIntExtra("process_type", -1);
            // Must run before any handler, because the background work reads the repository
            // fields; an unknown type leaves all three null.
            ensureManager(type);
            // An intent without an action only stops the service here, since none of the branches
            // below match action_invalid.
            if (TextUtils.equals(action, "action_invalid")) {
                stopSelf();
            }
            if (TextUtils.equals(action, "action_encrypt")) {
                handleEncrypt(intent, type);

                // Counted as soon as the encrypt job is scheduled, before the background work has
                // run and whether it later succeeds or fails.
                FineApplication.getInstance().addEncryptCount();
            } else if (TextUtils.equals(action, "action_decrypt")) {
                decryptFiles(intent, type);
            } else if (TextUtils.equals(action, "action_encrypt_play")) {
                clearPlayCache(intent, type);
            } else if (TextUtils.equals(action, "action_decrypt_play")) {
                // nothing is done for this action
            } else if (TextUtils.equals(action, "action_delete")) {
                deleteFiles(intent, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Creates only the repository the type needs; types other than 100, 101 and 103 create none.
     */
    private void ensureManager(int type) {
        switch (type) {
            case 100:
                if (photoManager == null) photoManager = PhotoRepository.getInstance(this);
                break;
            case 101:
                if (videoManager == null) videoManager = VideoRepository.getInstance(this);
                break;
            case 103:
                if (mediaManager == null) mediaManager = PrivacyMediaRepository.getInstance(this);
                break;
        }
    }

    /**
     * Encrypts photos given as URI strings: on the io thread each string becomes a PrivacyPhoto,
     * is tagged with its source view and is moved into the vault, and then all of them are saved
     * in one batch.
     */
    private void encryptPhotos(final String extra, final int fromView, List<String> list) {
        Logger.log("encryptPhoto,fromviewId :" + fromView);
        final ArrayList<PrivacyPhoto> added = new ArrayList<>();
        // the whole list is emitted as a single item
        Observable.just((Object) list).subscribeOn(Schedulers.io()).map(new Func1<Object, ArrayList<String>>() {
            @Override
            public ArrayList<String> call(Object data) {
                ArrayList<String> paths = (ArrayList<String>) data;
                for (String path : paths) {
                    PrivacyPhoto photo = MediaUtils.buildPhotoFromUri(FileProcesseService.this, Uri.parse(path));
                    // For an album import the album name is the photo's parent folder, so a path
                    // ending in Camera/a.jpg gets the album name Camera.
                    if (TextUtils.equals(extra, "photo_album")) {
                        photo.setAlbumName(new File(photo.getPath()).getParentFile().getName());
                    }
                    photo.setFromView(fromView);
                    // Moves the file into the vault.
                    photoManager.encryptPhoto(photo);
                    added.add(photo);
                }
                // Saved once after the loop, so the rows are written only when every photo was
                // moved without throwing.
                photoManager.savePhotos(added);
                return paths;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ArrayList<String>>() {
            @Override
            public void onCompleted() {
                // Runs on the thread given to observeOn(...), after the background work is
                // done.
                // Removes the moved files from the gallery.
                photoManager.deleteFromMediaStore(added);

                // Posted after the gallery cleanup, so listeners hear of success only once both
                // steps are done.
                ProgressEvent event = new ProgressEvent();
                event.action = "show_complete";
                eventBus.post(event);
                stopSelf();
            }

            @Override
            public void onError(Throwable e) {
                Logger.debug("encryptFile error " + e);
                ProgressEvent event = new ProgressEvent();
                event.action = "show_error";
                event.message = e.toString();
                eventBus.post(event);
                stopSelf();
            }

            @Override
            public void onNext(ArrayList<String> paths) {
                // The list is a single emission, so this runs once per job, not once per photo.
                ProgressEvent event = new ProgressEvent();
                event.action = "update_progress";
                eventBus.post(event);
            }
        });
    }


    /**
     * Reads the import extras, announces the job with a show_progress event whose text comes from
     * getProgressMessage, and hands the list to the encrypter for its type. The background work
     * goes on after this method returns.
     */
    private void handleEncrypt(final Intent intent, int type) {
        String extra = intent.getStringExtra("process_extra");
        int fromView = intent.getIntExtra("from_view", -1);

        final ArrayList list = intent.getParcelableArrayListExtra("data_list");
        final String msg = getProgressMessage(type, intent.getAction());

        ProgressEvent event = new ProgressEvent();
        event.action = "show_progress";
        event.message = msg;
        eventBus.post(event);

        // The size logged here is the item count of the command, known before any work is done.
        Logger.error("encryptFile, type:" + type + ", extra:" + extra + ", size:" + list.size());
        if (type == 100) {
            encryptPhotos(extra, fromView, list);
        } else if (type == 101) {
            encryptVideos(extra, fromView, list);
        } else if (type == 103) {
            encryptMedia(extra, fromView, list);
        } else {
            Logger.error("encrypt unsupported type!");
        }
        // Logged at scheduling time with the command's item count, even when the type was
        // unsupported.
        AnalyticsUtils.logEncryptFile(FileProcesseService.this, type, list.size());
    }

    /**
     * Handles action_encrypt_play: each id in data_list is sent on its own to the path delete of
     * the photo (100) or video (101) repository, and other types do nothing per item. No
     * show_progress or update_progress is posted, only the final result.
     */
    private void clearPlayCache(final Intent intent, final int type) {
        final ArrayList<String> ids = intent.getStringArrayListExtra("data_list");
        Observable.from(ids).subscribeOn(Schedulers.io()).map(new Func1<Object, Object>() {
            @Override
            public Object call(Object o) {
                switch (type) {
                    case 100:
                        photoManager.deletePhotoPath((String) o);
                        break;
                    case 101:
                        videoManager.deleteVideoPath((String) o);
                        break;
                }
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
                ProgressEvent event = new ProgressEvent();
                event.action = "show_complete";
                eventBus.post(event);
                stopSelf();
            }

            @Override
            public void onError(Throwable e) {
                Logger.debug("encryptFile error " + e);
                ProgressEvent event = new ProgressEvent();
                event.action = "show_error";
                event.message = e.toString();
                eventBus.post(event);
                stopSelf();
            }

            @Override
            public void onNext(Object imageOrVideo) {

            }
        });
    }

    /**
     * Encrypts mixed photo and video items already built as PrivacyMedia: each one is tagged,
     * moved into the vault and logged on the io thread, and then all of them are saved together.
     */
    private void encryptMedia(final String extra, final int fromView, final List<PrivacyMedia> list) {
        // the whole list is emitted as a single item
        Observable.just((Object) list).subscribeOn(Schedulers.io()).map(new Func1<Object, ArrayList<PrivacyMedia>>() {
            @Override
            public ArrayList<PrivacyMedia> call(Object source) {
                ArrayList<PrivacyMedia> data = (ArrayList<PrivacyMedia>) source;
                for (PrivacyMedia item : data) {
                    // For album imports the bucket is the source file's parent folder, so a source
                    // path ending in Trip/v.mp4 gets the bucket Trip.
                    if (TextUtils.equals(extra, "photo_video_album")) {
                        item.setBucketName(new File(item.getSourcePath()).getParentFile().getName());
                    }
                    // album_id is the home tile the items go to (-1: none).
                    item.setAlbumId(fromView);
                    mediaManager.encryptMedia(item);
                    Logger.error("encryptMedia, data:" + item);
                }
                // The rows of image_video, with their thumbnails.
                mediaManager.saveMedia(data);
                return data;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ArrayList<PrivacyMedia>>() {
            @Override
            public void onCompleted() {
                // Given the original list, which the function also mutates in place with album and
                // view values. Removes the moved files from the gallery.
                mediaManager.deleteFromMediaStore(list);

                ProgressEvent event = new ProgressEvent();
                event.action = "show_complete";
                eventBus.post(event);
                stopSelf();
            }

            @Override
            public void onError(Throwable e) {
                Logger.debug("encryptFile error " + e);
                ProgressEvent event = new ProgressEvent();
                event.action = "show_error";
                event.message = e.toString();
                eventBus.post(event);
                stopSelf();
            }

            @Override
            public void onNext(ArrayList<PrivacyMedia> imageOrVideo) {
                ProgressEvent event = new ProgressEvent();
                event.action = "update_progress";
                eventBus.post(event);
            }
        });
    }

    /**
     * Deletes vault items: each item's local file is cleared on the io thread, one emission per
     * item, and only when every clear has succeeded are the rows deleted in one batch on the main
     * thread.
     */
    private void deleteFiles(final Intent intent, final int type) {
        final ArrayList items = intent.getParcelableArrayListExtra("data_list");
        String msg = getString(R.string.msg_deleting);
        ProgressEvent event = new ProgressEvent();
        event.action = "show_progress";
        event.message = msg;
        // total lets listeners scale the per-item update_progress events; with 3 items they get
        // show_progress with total 3, then three update_progress events, then show_complete.
        event.total = items.size();
        eventBus.post(event);
        Observable.from(items).subscribeOn(Schedulers.io()).map(new Func1() {
            @Override
            public Object call(Object o) {
                switch (type) {
                    case 100:
                        photoManager.clearLocalFile((PrivacyPhoto) o);
                        break;
                    case 103:
                        mediaManager.clearLocalFile((PrivacyMedia) o);
                        break;
                    case 101:
                        videoManager.clearLocalFile((PrivacyVideo) o);
                        break;
                }
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
                // The rows go last, after every file; if a file clear throws, onError runs instead
                // and the rows stay.
                switch (type) {
                    case 100:
                        // Deletes the rows.
                        photoManager.deletePhotos(items);
                        break;
                    case 103:
                        // Deletes the rows of image_video.
                        mediaManager.deleteMedia(items);
                        break;
                    case 101:
                        // Deletes the rows of videos.
                        videoManager.deleteVideos(items);
                        break;
                }

                ProgressEvent event = new ProgressEvent();
                event.action = "show_complete";
                eventBus.post(event);
                stopSelf();
            }

            @Override
            public void onError(Throwable e) {
                Logger.debug("decryptFile error " + e);
                ProgressEvent event = new ProgressEvent();
                event.action = "show_error";
                event.message = e.toString();
                eventBus.post(event);
            }

            @Override
            public void onNext(Object o) {
                ProgressEvent event = new ProgressEvent();
                event.action = "update_progress";
                eventBus.post(event);
            }
        });
    }

    /**
     * Moves vault items back out of the vault: every file move and row delete for the type runs in
     * one background step, so the main thread only reports the result.
     */
    private void decryptFiles(final Intent intent, final int type) {
        final ArrayList items = intent.getParcelableArrayListExtra("data_list");

        String msg = getString(R.string.msg_decrypting);
        ProgressEvent event = new ProgressEvent();
        event.action = "show_progress";
        event.message = msg;
        // total is the item count, but the whole list is one emission, so only one update_progress
        // follows it.
        event.total = items.size();
        eventBus.post(event);

        Logger.debug("decryptFile, type:" + type + ",  " + items);

        // the whole list is emitted as a single item
        Observable.just((Object) items).subscribeOn(Schedulers.io()).map(new Func1<Object, Integer>() {
            @Override
            public Integer call(Object data) {
                switch (type) {
                    case 100:
                        ArrayList<PrivacyPhoto> photos = (ArrayList<PrivacyPhoto>) data;
                        // Moves each file back out of the vault, then deletes the rows.
                        for (PrivacyPhoto photo : photos)
                            photoManager.decryptPhoto(photo);
                        photoManager.deletePhotos(photos);
                        break;
                    case 101:
                        ArrayList<PrivacyVideo> videos = (ArrayList<PrivacyVideo>) data;
                        // Moves each file back out of the vault, then deletes the rows.
                        for (PrivacyVideo video : videos)
                            videoManager.decryptVideo(video);
                        videoManager.deleteVideos(videos);
                        break;
                    case 103:
                        ArrayList<PrivacyMedia> privacyMedias = (ArrayList<PrivacyMedia>) data;
                        for (PrivacyMedia media : privacyMedias)
                            mediaManager.decryptMedia(media);
                        // Deletes the rows of image_video.
                        mediaManager.deleteMedia(privacyMedias);
                        break;
                }
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
                switch (type) {
                    case 100:

                        break;
                    case 101:

                        break;
                }

                ProgressEvent event = new ProgressEvent();
                event.action = "show_complete";
                eventBus.post(event);
                stopSelf();
            }

            @Override
            public void onError(Throwable e) {
                Logger.debug("decryptFile error " + e);
                ProgressEvent event = new ProgressEvent();
                event.action = "show_error";
                event.message = e.toString();
                eventBus.post(event);
                stopSelf();
            }

            @Override
            public void onNext(Integer data) {
                ProgressEvent event = new ProgressEvent();
                event.action = "update_progress";
                eventBus.post(event);
            }
        });

        // Logged when the job is scheduled, not when it finishes.
        AnalyticsUtils.logDecryptFile(FileProcesseService.this, type, items.size());
    }

    /**
     * Encrypts videos: each one is moved into the vault on the io thread and then all the rows are
     * inserted together; the gallery entries are removed on the main thread after completion.
     */
    private void encryptVideos(final String extra, final int fromView, final List<PrivacyVideo> list) {
        // the whole list is emitted as a single item
        Observable.just((Object) list).subscribeOn(Schedulers.io()).map(new Func1<Object, ArrayList<PrivacyVideo>>() {
            @Override
            public ArrayList<PrivacyVideo> call(Object source) {
                ArrayList<PrivacyVideo> data = (ArrayList<PrivacyVideo>) source;
                for (PrivacyVideo video : data) {
                    // Only the video_album extra sets the bucket name, which comes from the source
                    // file's parent folder.
                    if (TextUtils.equals(extra, "video_album")) {
                        video.setBucketName(new File(video.getSourcePath()).getParentFile().getName());
                    }
                    // Unlike photos and media, fromView is never set on videos.
                    // Stores the thumbnail and moves the file into the vault.
                    videoManager.moveToVault(video);
                }
                // Stores the rows.
                videoManager.insertVideos(data);
                return data;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ArrayList<PrivacyVideo>>() {
            @Override
            public void onCompleted() {
                // Removes the moved files from the gallery.
                videoManager.deleteFromMediaStore(list);

                ProgressEvent event = new ProgressEvent();
                event.action = "show_complete";
                eventBus.post(event);
                stopSelf();
            }

            @Override
            public void onError(Throwable e) {
                Logger.debug("encryptFile error " + e);
                ProgressEvent event = new ProgressEvent();
                event.action = "show_error";
                event.message = e.toString();
                eventBus.post(event);
                stopSelf();
            }

            @Override
            public void onNext(ArrayList<PrivacyVideo> videos) {
                ProgressEvent event = new ProgressEvent();
                event.action = "update_progress";
                eventBus.post(event);
            }
        });
    }

    /**
     * A null intent or one without an action falls back to action_invalid, so the dispatch always
     * compares a non-null string.
     */
    private String getAction(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            return intent.getAction();
        }
        return "action_invalid";
    }

    /**
     * Picks the show_progress text: encrypt and decrypt messages exist only for types 100 and 101,
     * and any other type or action, type 103 included, gets an empty string.
     */
    private String getProgressMessage(int type, String action) {
        if (type == 101) {
            if (TextUtils.equals(action, "action_encrypt"))
                return getString(R.string.msg_encrypting);
            else if (TextUtils.equals(action, "action_decrypt"))
                return getString(R.string.msg_decrypting);
        } else if (type == 100) {
            if (TextUtils.equals(action, "action_encrypt"))
                return getString(R.string.msg_encrypting);
            else if (TextUtils.equals(action, "action_decrypt"))
                return getString(R.string.msg_decrypting);
        }
        return "";
    }
}
