/*
 * Pages through photos full screen, one per page, with an n/total counter, and lets the user
 * delete, share or decrypt the photo on screen. Intent extras give the start position and which
 * list to load: one album's photos, merged in onAlbumsLoaded, or one tile's or all photos via
 * onPhotosLoaded, with displayPhotos handing either to the pager adapter. A tap toggles the
 * toolbar and bottom bar, which slide over 300 ms. While the bars are shown, a two-second Rx timer
 * hides them again. Long operations report through ProgressEvent posts on EventBus and through the
 * PhotoView callbacks.
 */
package com.alsatec.galleryvault.media.Photo;

import common.util.log.Logger;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.galleryvault.media.Photo.c.PhotoPageAdapter;
import com.alsatec.galleryvault.media.Photo.bean.PhotoAlbum;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;
import com.alsatec.galleryvault.media.Photo.f.PrivacyPhotoPresenterImpl;
import com.alsatec.galleryvault.media.mvp.PhotoOperations;
import com.alsatec.galleryvault.media.mvp.PhotoView;
import com.alsatec.galleryvault.theme.ThemeInfo;
import com.alsatec.galleryvault.theme.ThemeManager;
import com.alsatec.galleryvault.util.AnalyticsUtils;
import com.alsatec.galleryvault.util.FileUtils;
import com.alsatec.galleryvault.util.ProgressEvent;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.recyclerview.helper.RecyclerViewHelper;
import com.alsatec.tools_privacyspacy.utils.LockStateHelper;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;
import com.alsatec.tools_privacyspacy.widget.RippleProgressDialog;
import com.fortrust.privatespace.R;

import rx.Subscription;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PhotoPageActivity extends BaseActivity implements PhotoView, View.OnClickListener, PhotoPageAdapter.PhotoPageAdapterListener {

    private View rootView;

    /**
     * Index of the page on screen. Delete, share, decrypt and the counter all read it.
     */
    private int currentPosition = 0;
    /**
     * Position from the intent, applied only to the first list delivered.
     */
    private int startPosition = 0;
    /**
     * After the first list, later deliveries keep currentPosition instead of jumping back to
     * startPosition.
     */
    private boolean firstLoad = true;
    private ViewPager viewPager;
    private PhotoPageAdapter pageAdapter;
    private TextView pageCounter;
    private RippleProgressDialog progressDialog;
    private PhotoOperations presenter;
    private String albumName = null;
    private String albumPath = null;
    /** The tile the grid shows (-1 all photos), so the pager loads the grid's own list. */
    private int fromViewId = -1;
    private Toolbar toolbar;
    private View bottomBar;
    private ImageView deleteButton;
    private ImageView shareButton;
    private ImageView decryptButton;
    /**
     * True while the bars are hidden. It starts true, and onCreate's hideUi keeps it that way.
     */
    private boolean fullScreen = true;

    /**
     * Pending auto-hide timer, if any; cancelScheduledHide unsubscribes it.
     */
    private Subscription hideUiSubscription;

    /**
     * A null or empty list closes the screen instead of showing an empty pager. The counter uses
     * File.separator, which is a slash on Android, so page index 2 of 10 photos reads 3/10.
     */
    private void displayPhotos(List<PrivacyPhoto> photos) {
        if (photos == null || photos.isEmpty()) {
            finish();
        } else {
            pageAdapter.setPhotos(photos);
            if (firstLoad) {
                viewPager.setCurrentItem(startPosition, false);
                currentPosition = startPosition;
                firstLoad = false;
            } else {
                viewPager.setCurrentItem(currentPosition, false);
            }
            String counter = (currentPosition + 1) + File.separator + photos.size();
            pageCounter.setText(counter);
        }
    }

    /**
     * When the bars are already hidden, this only cancels a pending timer. When they are shown, it
     * starts a 2000 ms timer on the computation scheduler and delivers its tick on the main
     * thread, where hideUi must run because it touches views.
     */
    private void scheduleHideUi() {
        if (fullScreen) {
            cancelScheduledHide();
        } else {
            hideUiSubscription = rx.Observable.timer(2000, TimeUnit.MILLISECONDS)
                    .subscribeOn(rx.schedulers.Schedulers.computation())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.functions.Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            hideUi();
                        }
                    });
        }
    }

    private void showSystemUi() {
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Loads the list the grid shows, so the intent's position names the same photo: all photos or
     * one tile's (onPhotosLoaded), or one album's photos, combined in onAlbumsLoaded.
     */
    private void initPresenter() {
        presenter = new PrivacyPhotoPresenterImpl(this, this);
        // An album name takes priority, and view_id is only consulted without one.
        if (TextUtils.isEmpty(albumName)) {
            if (fromViewId == -1) {
                presenter.checkAndLoadAll();
            } else {
                presenter.checkAndLoadById(fromViewId);
            }
        } else {
            presenter.loadAlbums(albumPath, albumName);
        }
    }

    private void initViews() {
        rootView = findViewById(R.id.g2);

        toolbar = (Toolbar) findViewById(R.id.je);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                ((TextView) toolbar.getChildAt(i)).setTextColor(getResources().getColor(R.color.fg));
            }
        }

        pageCounter = (TextView) findViewById(R.id.mn);
        pageCounter.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.nu);
        // The adapter is built with the presenter, so initPresenter must run before this method.
        pageAdapter = new PhotoPageAdapter(this, presenter);
        pageAdapter.setListener(this);
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPosition in step with swipes so the action buttons act on the photo
                // shown.
                currentPosition = position;
                String counter = (position + 1) + File.separator + pageAdapter.getCount();
                pageCounter.setText(counter);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        };
        viewPager.setOffscreenPageLimit(0);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(pageAdapter);

        bottomBar = findViewById(R.id.jd);
        bottomBar.setVisibility(View.VISIBLE);
        deleteButton = (ImageView) findViewById(R.id.gu);
        deleteButton.setOnClickListener(this);
        shareButton = (ImageView) findViewById(R.id.gw);
        shareButton.setOnClickListener(this);
        decryptButton = (ImageView) findViewById(R.id.gx);
        decryptButton.setOnClickListener(this);
        // Both bars start hidden to match fullScreen's initial true.
        bottomBar.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
    }

    /**
     * The presenter takes lists, so the single photo on screen is wrapped in a one-item list.
     */
    private void deleteCurrentPhoto() {
        List<PrivacyPhoto> photos = new ArrayList<>();
        photos.add(pageAdapter.getItem(currentPosition));
        presenter.deletePhotos(photos);
    }

    private void decryptCurrentPhoto() {
        List<PrivacyPhoto> photos = new ArrayList<>();
        photos.add(pageAdapter.getItem(currentPosition));
        presenter.decryptPhotos(photos);
    }

    /**
     * The animated value v runs from 0 to 1. The toolbar's offset (v-1)*height moves it from one
     * height above into place, and the bottom bar comes up from one height below; for a 100 px
     * toolbar at v = 0.5 the offset is -50 px. fullScreen turns false at once, not when the
     * animation ends.
     */
    private void showUi() {
        showSystemUi();
        bottomBar.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                toolbar.setAlpha(v);
                toolbar.setTranslationY((v - 1f) * toolbar.getHeight());
                bottomBar.setAlpha(v);
                bottomBar.setTranslationY((1f - v) * bottomBar.getHeight());
                View view = getWindow().getDecorView().findViewWithTag("StatusBarView");
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        });
        animator.start();
        fullScreen = false;
    }

    /**
     * Reverses showUi. Only on the last frame, where v is 0, are the bars set to GONE, the
     * immersive flags applied to the decor view and the tagged status bar view hidden. fullScreen
     * becomes true immediately.
     */
    private void hideUi() {
        setImmersiveFlags();

        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                toolbar.setAlpha(v);
                toolbar.setTranslationY((v - 1f) * toolbar.getHeight());
                bottomBar.setAlpha(v);
                bottomBar.setTranslationY((1f - v) * bottomBar.getHeight());

                if (v == 0f) {
                    toolbar.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    View view = getWindow().getDecorView().findViewWithTag("StatusBarView");
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        });
        animator.start();
        fullScreen = true;
    }

    /**
     * LockStateHelper.startUnlockActivity runs before the share request goes to the presenter.
     */
    private void shareCurrentPhoto() {
        LockStateHelper.startUnlockActivity(this);
        PrivacyPhoto item = pageAdapter.getItem(currentPosition);
        List<PrivacyPhoto> photos = new ArrayList<>();
        photos.add(item);
        presenter.sharePhotos(this, photos);
    }

    /**
     * Sets the same immersive flags on the root view that hideUi's last frame puts on the decor
     * view.
     */
    public void setImmersiveFlags() {
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onPhotosLoaded(List<PrivacyPhoto> photos) {
        displayPhotos(photos);
    }

    /**
     * Back always closes the screen, even while the bars are shown.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Any button click cancels the pending auto-hide so the bars stay up during the confirm
     * dialogs, which reschedule it when closed. Delete and share log analytics with albumName,
     * which may be null; decrypt logs nothing.
     */
    @Override
    public void onClick(View v) {
        cancelScheduledHide();

        switch (v.getId()) {
            case R.id.mn: // back
                finish();
                break;
            case R.id.gu:
                confirmDelete();
                AnalyticsUtils.logDeleteFile(this, albumName);
                break;
            case R.id.gw:
                shareCurrentPhoto();
                AnalyticsUtils.logShareFile(this, albumName);
                break;
            case R.id.gx:
                confirmDecrypt();
                break;
        }
    }

    /**
     * The order matters: extras are read before the presenter needs albumName, the presenter
     * exists before initViews builds the adapter, and the views exist before applyTheme and hideUi
     * use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a8);
        EventBus.getDefault().register(this);

        readIntentExtras(getIntent());
        initPresenter();
        initViews();
        applyTheme();
        hideUi();
    }

    /**
     * super.onDestroy runs first here. The presenter is released but the field is not cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        if (pageAdapter != null) {
            pageAdapter.release();
            pageAdapter = null;
        }
        viewPager = null;
        dismissDialogs();
        if (presenter != null) {
            presenter.release();
        }
        progressDialog = null;
    }

    /**
     * show_complete closes the dialogs and then calls showMessage, which does nothing in this
     * class.
     */
    @Subscribe
    public void onEventMainThread(ProgressEvent event) {
        String action = event.action;
        if (TextUtils.equals(action, "show_progress")) {
            showLoading(event.total, event.message);
        } else if (TextUtils.equals(action, "hide_progress")) {
            dismissDialogs();
        } else if (TextUtils.equals(action, "update_progress")) {
            updateProgress();
        } else if (TextUtils.equals(action, "show_complete")) {
            dismissDialogs();
            showMessage(event.message);
        }
    }

    /**
     * Restarts the auto-hide timer on return, but only if the bars are showing.
     */
    @Override
    protected void onResume() {
        scheduleHideUi();
        super.onResume();
    }

    /**
     * With no extras, the position defaults to 0 and view_id to -1, which initPresenter treats as
     * all photos.
     */
    private void readIntentExtras(Intent intent) {
        if (intent != null) {
            startPosition = intent.getIntExtra("position", 0);
            albumName = intent.getStringExtra("album_name");
            albumPath = intent.getStringExtra("album_path");
            fromViewId = intent.getIntExtra("view_id", -1);
        }
    }

    private void cancelScheduledHide() {
        if (hideUiSubscription != null && !hideUiSubscription.isUnsubscribed()) {
            Logger.debug("cancleDelayFullScreen");
            hideUiSubscription.unsubscribe();
        }
    }

    /**
     * After showing the bars, the call to scheduleHideUi starts the two-second timer. After hiding
     * them, fullScreen is already true, so it only cancels any pending timer.
     */
    @Override
    public void onItemClick(View v, int position) {
        if (fullScreen) {
            showUi();
        } else {
            hideUi();
        }
        scheduleHideUi();
    }

    /**
     * Any dialog on screen starts its exit and a new dialog is built on every call, so dialogs are
     * not reused as they are in AlbumPhotoActivity.
     */
    @Override
    public void showLoading(int mode, String message) {
        dismissDialogs();

        progressDialog = new RippleProgressDialog(this, mode);
        progressDialog.setMessage(message);
        progressDialog.show();
        Logger.debug("-----showProgress: ");
    }

    public void updateProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.release();
        }
    }

    @Override
    public void showMessage(String message) {
    }

    /**
     * Only the first URI is shared, even when several are given.
     */
    @Override
    public void onUrisReady(List<Uri> uris) {
        if (uris != null && !uris.isEmpty()) {
            Logger.debug("shareMedia " + uris.get(0));
            FileUtils.shareFile(this, null, null, uris.get(0).toString());
        }
    }

    @Override
    public void onPathsReady(List<String> paths) {

    }

    @Override
    public void dismissDialogs() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.startExitAnimation();
        }
    }

    /**
     * One listener handles both buttons. The dialog cannot be cancelled, so it closes only through
     * a button and the listener always gets to reschedule the auto-hide.
     */
    private void showConfirmDialog(String title, String msg,
                                   DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setCancelable(false).setTitle(title).setMessage(msg).setPositiveButton(android.R.string.ok, listener).setNegativeButton(
                android.R.string.cancel, listener).create().show();
    }

    private void confirmDelete() {
        showConfirmDialog(getString(R.string.title_confirm), getString(R.string.msg_confirm_delete),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            deleteCurrentPhoto();
                        }
                        scheduleHideUi();
                    }
                });
    }

    private void confirmDecrypt() {
        showConfirmDialog(getString(R.string.title_confirm), getString(R.string.msg_confirm_decrypt),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            decryptCurrentPhoto();
                        }
                        scheduleHideUi();
                    }
                });
    }

    /**
     * The black decor background shows behind the photos. The bottom bar takes the divider color
     * and the three action icons are tinted with the dialog color.
     */
    private void applyTheme() {
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        ThemeInfo savedTheme = ThemeManager.getSavedTheme(this);
        int primaryColor = savedTheme.getPrimaryColor();
        StatusBarUtils.setStatusBarColor2(this, primaryColor);
        toolbar.setBackgroundColor(primaryColor);
        bottomBar.setBackgroundColor(savedTheme.getDividerColor());
        deleteButton.setColorFilter(savedTheme.getDialogColor());
        decryptButton.setColorFilter(savedTheme.getDialogColor());
        shareButton.setColorFilter(savedTheme.getDialogColor());

        RecyclerViewHelper.setup(viewPager, savedTheme.getTintColor());
    }

    /**
     * Albums are concatenated in the order given, so positions count across them. With albums of 3
     * and 2 photos, position 4 is the second photo of the second album. A null or empty list
     * closes the screen.
     */
    @Override
    public void onAlbumsLoaded(List<PhotoAlbum> albums) {
        if (albums == null || albums.isEmpty()) {
            finish();
        } else {
            List<PrivacyPhoto> photos = new ArrayList<>();
            for (PhotoAlbum album : albums) {
                photos.addAll(album.getPhotos());
            }
            displayPhotos(photos);
        }
    }

}
