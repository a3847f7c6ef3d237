/*
 * Full-screen pager that plays hidden videos one per page and offers delete, decrypt and share for
 * the page on screen. onCreate reads the start position and album from the intent and asks the
 * presenter for either the album-less videos or the album's videos. Every list that comes back
 * goes through loadVideos, which fills the adapter, jumps to the start page on the first load
 * only, and closes the screen when the list is empty. The toolbar and bottom bar start hidden; a
 * tap toggles them with a 300 ms slide, and while they show, a two-second timer hides them again.
 * Progress for long operations arrives as ProgressEvents on EventBus, which stays registered from
 * onCreate to onDestroy.
 */
package com.alsatec.galleryvault.media.video;

import common.util.log.Logger;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.galleryvault.media.mvp.VideoOperations;
import com.alsatec.galleryvault.media.mvp.VideoView;
import com.alsatec.galleryvault.media.video.adapter.VideoPlayPagerAdapter;
import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.galleryvault.media.video.bean.VideoAlbum;
import com.alsatec.galleryvault.media.video.presenter.VideoPresenterImpl;
import com.alsatec.galleryvault.media.video.videoplayer.VideoPlayFragement;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VideoPageActivity extends BaseActivity implements VideoView, View.OnClickListener, VideoPlayFragement.PlaybackListener {

    private ViewPager viewPager;
    private View rootView;

    /**
     * True until the first list arrives. Only that load jumps to the position passed in the
     * intent; later reloads keep the page the user is on.
     */
    private boolean firstLoad = true;

    /**
     * Tracks the intended state, not the animation: it flips as soon as a hide or show animation
     * starts. It starts true because onCreate hides the bars.
     */
    private boolean controlsHidden = true;
    private View bottomBar;
    private ImageView deleteButton;
    private ImageView shareButton;
    private ImageView decryptButton;
    private Toolbar toolbar;
    private TextView pageIndicator;
    private VideoPlayPagerAdapter pagerAdapter;
    private VideoOperations presenter;
    /**
     * Replaced on each showProgress. hideProgress only starts its exit animation and leaves the
     * reference set.
     */
    private RippleProgressDialog progressDialog;

    /**
     * Both come from the intent. A null or empty albumName selects the album-less list in
     * initPresenter; otherwise albumPath and albumName pick the album.
     */
    private String albumName;
    private String albumPath;
    /**
     * Pending two-second auto-hide timer. It is cancelled by cancelDelayedHide before any tap or
     * button action is handled.
     */
    private Subscription hideSubscription;
    /**
     * The running show or hide animation, kept so the next toggle can cancel it before starting
     * the opposite one; otherwise two animators would write the same alpha and translation values.
     */
    private ValueAnimator barsAnimator;

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void showError(String error) {
        Logger.debug("error = " + error);
    }

    /**
     * The hidden videos with no album (refreshVideos), the list the grid's all-videos tab shows.
     */
    @Override
    public void onVideosChanged(List<PrivacyVideo> files) {
        loadVideos(files);
    }

    @Override
    public void onVideosLoaded(List<PrivacyVideo> privacyMultiMedias) {
        loadVideos(privacyMultiMedias);
    }


    @Override
    public void onAlbumsLoaded(List<VideoAlbum> videoAlbums) {
        try {
            // No albums at all means nothing to show, so the screen closes instead of showing an
            // empty pager.
            if (videoAlbums == null || videoAlbums.isEmpty()) {
                finish();
                return;
            }

            List<PrivacyVideo> allVideos = new ArrayList<>();
            // Videos are joined in album order, so page positions run through the first album's
            // videos, then the second's. For example, albums of 3 and 2 videos give pages 0-2 and
            // 3-4.
            for (VideoAlbum videoAlbum : videoAlbums) {
                allVideos.addAll(videoAlbum.getVideos());
            }

            loadVideos(allVideos);
        } catch (Exception e) {
            // Any failure while collecting is printed, and the pager keeps whatever it showed
            // before.
            e.printStackTrace();
        }
    }

    /**
     * Only the first URI is shared; an empty list shares nothing.
     */
    @Override
    public void onUrisReady(List<Uri> fileList) {
        if (fileList == null || fileList.isEmpty()) {
            return;
        }
        FileUtils.shareFile(this, null, null, fileList.get(0).toString());
    }


    public void showProgress(int operation, String message) {
        // Any dialog still showing is sent out first, then a fresh one is built for this
        // operation.
        hideProgress();
        this.progressDialog = new RippleProgressDialog(this, operation);
        this.progressDialog.setMessage(message);
        this.progressDialog.show();
    }

    private void loadVideos(List<PrivacyVideo> newVideos) {
        // Every list from the presenter ends up here. A null or empty list finishes the activity
        // rather than showing an empty pager.
        if (newVideos == null || newVideos.size() == 0) {
            finish();
            return;
        }
        pagerAdapter.setVideos(newVideos);
        // The intent position applies only once. Later reloads restore currentPosition, so a
        // refreshed list does not send the user back to the start page.
        if (firstLoad) {
            viewPager.setCurrentItem(initialPosition, false);
            currentPosition = initialPosition;
            firstLoad = false;
        } else {
            viewPager.setCurrentItem(currentPosition, false);
        }

        // currentPosition + 1 is added as numbers before the string concatenation, so position 2
        // of 5 videos shows 3/5, with File.separator as the slash.
        String text = currentPosition + 1 + File.separator + newVideos.size();
        pageIndicator.setText(text);
    }

    @Override
    public void onPlayVideo(PrivacyVideo privacyVideo) {
        // Plays only in the fragment the adapter reports as current, using a file URI built from
        // the video's private path. If no VideoPlayFragement is current, the request is dropped.
        if (pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getCurrentFragment();
            if (fragment != null && fragment instanceof VideoPlayFragement) {
                File file = new File(privacyVideo.getPrivacyPath());
                Uri resultUri = Uri.fromFile(file);
                ((VideoPlayFragement) fragment).playVideo(resultUri);
            }
        }
    }

    /**
     * A tap on the page brings the bars back (they hide again after two seconds), or hides them
     * when they are showing.
     */
    @Override
    public void onVideoTapped(PrivacyVideo privacyVideo) {
        // Cancelled first so that a timer set by an earlier show cannot hide the bars this tap
        // just brought back.
        cancelDelayedHide();
        if (controlsHidden) {
            showControls();
        } else {
            hideControls();
        }
    }

    /**
     * initialPosition is the page requested by the intent, 0 when the extra is absent.
     * currentPosition follows the page on screen and selects the video for delete, decrypt and
     * share.
     */
    private int initialPosition = 0;
    private int currentPosition = 0;

    private void readIntentExtras(Intent intent) {
        if (intent != null) {
            initialPosition = intent.getIntExtra("position", 0);
            albumName = intent.getStringExtra("album_name");
            albumPath = intent.getStringExtra("album_path");
        }
    }

    @Override
    public void onClick(View v) {
        // Every click first cancels the pending auto-hide so the bars stay up while a dialog is
        // open. The delete and decrypt dialogs re-arm the timer when they close.
        cancelDelayedHide();
        switch (v.getId()) {
            // This is the page indicator's id, so tapping the count label closes the screen.
            case R.id.mn:
                finish();
                break;
            case R.id.gu:
                showDeleteConfirm();
                // The analytics entry is logged when the dialog opens, before the user confirms or
                // cancels.
                AnalyticsUtils.logDeleteFile(this, albumName);
                break;
            case R.id.gx:
                showDecryptConfirm();
                break;
            case R.id.gw:
                shareCurrent();
                AnalyticsUtils.logShareFile(this, albumName);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The extras must be read before initPresenter branches on albumName,
        // and the views must exist before applyTheme colours them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a8);
        EventBus.getDefault().register(this);

        readIntentExtras(getIntent());
        initPresenter();
        initViews();
        applyTheme();

        // Starts with the bars hidden and the window in immersive full-screen.
        hideControls();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // pendingPaths is handed to the presenter here, before the presenter is released and set
        // to null just below.
        if (pendingPaths != null && !pendingPaths.isEmpty()) {
            presenter.startEncryptPlay(pendingPaths);
        }

        if (presenter != null) {
            presenter.release();
            presenter = null;
        }

        if (pagerAdapter != null) {
            pagerAdapter.release();
            pagerAdapter = null;
        }

        viewPager = null;

        // hideProgress only animates a showing dialog out; the reference is then dropped.
        hideProgress();
        progressDialog = null;

    }

    /**
     * Passed to startEncryptPlay in onDestroy when the list is not empty.
     */
    private List<String> pendingPaths = new ArrayList<>();

    @Subscribe
    public void onEventMainThread(ProgressEvent event) {
        // Dispatches on the action string and ignores unknown actions. show_progress uses
        // event.total as the dialog's operation argument, and show_open_complete treats
        // event.message as a URI string to play on the current page.
        if (TextUtils.equals(event.action, "show_progress")) {
            showProgress(event.total, event.message);
        } else if (TextUtils.equals(event.action, "hide_progress")) {
            hideProgress();
        } else if (TextUtils.equals(event.action, "update_progress")) {
            updateProgress();
        } else if (TextUtils.equals(event.action, "show_complete")) {
            hideProgress();
            showMessage(event.message);
        } else if (TextUtils.equals(event.action, "show_open_complete")) {
            showOpenedVideo(Uri.parse(event.message));
        }
    }

    public void hideProgress() {
        // Only a dialog that is showing is animated out. The field is not cleared, so a later
        // showProgress still finds it and hides it first.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.startExitAnimation();
        }
    }

    public void updateProgress() {
        // update_progress calls release on the showing dialog; with no dialog showing, the event
        // does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.release();
        }
    }

    @Override
    protected void onResume() {
        // Re-arms the two-second hide when the screen returns with the bars showing. With the bars
        // hidden, it cancels any leftover timer instead.
        scheduleAutoHide();
        super.onResume();
    }

    @Override
    protected void attachBaseContext(Context baseContext) {
        // Wraps the base context so that audio service lookups are answered by the application
        // context rather than this activity. Every other service name goes to the normal lookup.
        super.attachBaseContext(new android.content.ContextWrapper(baseContext) {
            @Override
            public Object getSystemService(String name) {
                if ((Context.AUDIO_SERVICE.equals(name))) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        });
    }

    private void applyTheme() {
        // The pager sits on black. The toolbar and status bar take the saved theme's primary
        // colour, the bottom bar takes its divider colour, and the three action icons are tinted
        // with its dialog colour.
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        ThemeInfo themeInfo = ThemeManager.getSavedTheme(this);
        int main_color = themeInfo.getPrimaryColor();
        StatusBarUtils.setStatusBarColor2(this, main_color);
        toolbar.setBackgroundColor(main_color);
        bottomBar.setBackgroundColor(themeInfo.getDividerColor());
        deleteButton.setColorFilter(themeInfo.getDialogColor());
        decryptButton.setColorFilter(themeInfo.getDialogColor());
        shareButton.setColorFilter(themeInfo.getDialogColor());
        RecyclerViewHelper.setup(viewPager, themeInfo.getTintColor());
    }

    private void initViews() {

        rootView = findViewById(R.id.g2);

        toolbar = (Toolbar) findViewById(R.id.je);
        // Only direct TextView children of the toolbar are recoloured; nested views keep their
        // colour.
        for (int i = 0; i < toolbar.getChildCount(); ++i) {
            if (toolbar.getChildAt(i) instanceof TextView)
                ((TextView) toolbar.getChildAt(i)).setTextColor(getResources().getColor(R.color.fg));
        }

        pageIndicator = (TextView) this.findViewById(R.id.mn);
        pageIndicator.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.nu);
        pagerAdapter = new VideoPlayPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setListener(this);

        // Keeps currentPosition and the n/total label in step with swipes. getCount is read each
        // time, so the total follows the latest list.
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;

                String text = position + 1 + File.separator + pagerAdapter.getCount();
                pageIndicator.setText(text);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int pos) {
            }
        };

        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(pagerAdapter);

        bottomBar = findViewById(R.id.jd);
        bottomBar.setVisibility(View.VISIBLE);
        deleteButton = (ImageView) findViewById(R.id.gu);
        deleteButton.setOnClickListener(this);
        shareButton = (ImageView) findViewById(R.id.gw);
        shareButton.setOnClickListener(this);
        decryptButton = (ImageView) findViewById(R.id.gx);
        decryptButton.setOnClickListener(this);

        bottomBar.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
    }

    private void showDeleteConfirm() {
        showConfirmDialog(getString(R.string.title_confirm), getString(R.string.msg_confirm_delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both buttons share this listener. Only OK deletes, and either button
                        // re-arms the auto-hide that onClick cancelled.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            deleteCurrent();
                        }
                        scheduleAutoHide();
                    }
                });
    }

    private void deleteCurrent() {
        // Deletes just the video on screen, wrapped in a one-element list for the presenter's
        // list-based call.
        List<PrivacyVideo> list = new ArrayList<>();
        list.add(pagerAdapter.getVideo(currentPosition));
        presenter.deleteVideos(list);

    }

    private void showConfirmDialog(
            String title, String msg, DialogInterface.OnClickListener listener) {
        // The dialog cannot be cancelled by back or an outside tap, so the listener always
        // receives BUTTON_POSITIVE or BUTTON_NEGATIVE and the auto-hide is always re-armed.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create().show();
    }

    private void showDecryptConfirm() {
        showConfirmDialog(getString(R.string.title_confirm),
                getString(R.string.msg_confirm_decrypt),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            decryptCurrent();
                        }
                        scheduleAutoHide();
                    }
                });
    }

    private void scheduleAutoHide() {

        // With the bars showing, starts a 2000 ms timer on the computation scheduler and delivers
        // its tick on the main thread, where hideControls touches the views. With the bars hidden,
        // it only cancels any pending timer.
        if (controlsHidden) {
            cancelDelayedHide();
        } else {
            hideSubscription = Observable.timer(2000L, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            hideControls();
                        }
                    });
        }

    }

    private void cancelDelayedHide() {
        // Unsubscribing before the timer fires stops hideControls from running. A timer that has
        // already fired, or was never set, is left alone.
        if (hideSubscription != null && !hideSubscription.isUnsubscribed()) {
            Logger.debug("cancleDelayFullScreen");
            hideSubscription.unsubscribe();
        }
    }

    private void decryptCurrent() {
        // Decrypts only the video on screen, as a one-element list.
        List<PrivacyVideo> list = new ArrayList<>();
        list.add(pagerAdapter.getVideo(currentPosition));
        presenter.decryptVideos(list);
    }

    private void initPresenter() {
        presenter = new VideoPresenterImpl(this, this);
        // The same lists as the grid that opened this screen, so the position matches: the hidden
        // videos with no album (to onVideosChanged) or the album's (to onAlbumsLoaded).
        if (TextUtils.isEmpty(albumName)) {
            presenter.refreshVideos();
        } else {
            presenter.loadAlbums(albumPath, albumName);
        }
    }


    private void hideControls() {
        // Sets the immersive flags on the root view at once. The decor-view flags and the GONE
        // visibility wait for the last frame.
        setFullScreenFlags();
        if (barsAnimator != null) {
            barsAnimator.cancel();
        }
        // The ratio runs from 1 to 0 over 300 ms. The toolbar moves up by (ratio - 1) * height and
        // the bottom bar moves down by (1 - ratio) * height. For example, at ratio 0.25 with 120
        // px bars, the offsets are -90 px and +90 px.
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0f);
        barsAnimator = animator;
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (Float) animation.getAnimatedValue();
                toolbar.setAlpha(ratio);
                toolbar.setTranslationY((ratio - 1) * toolbar.getHeight());
                bottomBar.setAlpha(ratio);
                bottomBar.setTranslationY((1 - ratio) * bottomBar.getHeight());
                // Only the final value 0 removes the bars from layout and hides the system bars
                // and the view tagged StatusBarView. A hide cancelled midway by showControls never
                // reaches this branch.
                if (ratio == 0.0f) {
                    toolbar.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    View statusBarView = getWindow().getDecorView().findViewWithTag("StatusBarView");
                    if (statusBarView != null) {
                        statusBarView.setVisibility(View.GONE);
                    }
                }
            }
        });
        animator.start();
        // Set when the animation starts rather than when it ends, so a tap during the animation
        // shows the bars again.
        controlsHidden = true;
    }

    /**
     * The reverse of hideControls: the status bar comes back and the bars slide in over 300 ms;
     * then the two-second auto-hide is armed.
     */
    private void showControls() {
        if (barsAnimator != null) {
            barsAnimator.cancel();
        }
        // Dropping SYSTEM_UI_FLAG_FULLSCREEN on both the root and decor views brings the status
        // bar back, while the stable full-screen layout stays as it was.
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        View statusBarView = getWindow().getDecorView().findViewWithTag("StatusBarView");
        if (statusBarView != null) {
            statusBarView.setVisibility(View.VISIBLE);
        }
        // The bars are made visible before animating so the change from alpha 0 can be seen.
        toolbar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        // Ratio 0 to 1 mirrors hideControls: at 0 the toolbar sits one height above its place and
        // the bottom bar one height below.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        barsAnimator = animator;
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (Float) animation.getAnimatedValue();
                toolbar.setAlpha(ratio);
                toolbar.setTranslationY((ratio - 1) * toolbar.getHeight());
                bottomBar.setAlpha(ratio);
                bottomBar.setTranslationY((1 - ratio) * bottomBar.getHeight());
            }
        });
        animator.start();
        controlsHidden = false;
        // controlsHidden is already false at this point, so this call arms the two-second hide.
        scheduleAutoHide();
    }

    public void setFullScreenFlags() {
        // Sets flags on the root view only; hideControls adds the decor-view flags once its
        // animation ends.
        rootView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }


    private void shareCurrent() {
        LockStateHelper.startUnlockActivity(this);
        // The video on screen is read by currentPosition and passed to the presenter as a
        // one-element list.
        PrivacyVideo video = pagerAdapter.getVideo(currentPosition);
        List<PrivacyVideo> list = new ArrayList<>();
        list.add(video);
        presenter.shareVideos(this, list);

    }

    public void showOpenedVideo(Uri resultUri) {
        // Used for show_open_complete events. Like onPlayVideo, it plays only in the current
        // VideoPlayFragement and drops the URI otherwise.
        if (pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getCurrentFragment();
            if (fragment != null && fragment instanceof VideoPlayFragement) {
                ((VideoPlayFragement) fragment).playVideo(resultUri);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity directly; super.onBackPressed is not called.
        finish();
    }


}
