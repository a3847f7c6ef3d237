/*
 * Shows hidden media full screen in a swipeable pager and acts on the item now on screen. onCreate
 * reads the intent extras, asks the presenter to load media, builds the views and starts with the
 * bars hidden; loaded lists come back through onMediaFiltered or onAlbumsLoaded into showMedia.
 * Tapping a page toggles the toolbar and bottom bar with a 300 ms slide and fade, and a 2 second
 * timer hides them again; button clicks cancel that timer until their confirm dialog closes.
 * Delete, decrypt and share send the presenter a one-item list built from currentPosition, and
 * progress comes back as ProgressEvent posts that drive a ripple progress dialog.
 */
package com.alsatec.galleryvault.media.blend;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.galleryvault.media.blend.adapter.MediaPagerAdapter;
import com.alsatec.galleryvault.media.blend.bean.PrivacyMedia;
import com.alsatec.galleryvault.media.blend.bean.PrivacyMediaList;
import com.alsatec.galleryvault.media.blend.fragment.VideoShowFragment;
import com.alsatec.galleryvault.media.blend.presenter.MediaPresenterImpl;
import com.alsatec.galleryvault.media.mvp.MediaListView;
import com.alsatec.galleryvault.media.mvp.MediaPickerView;
import com.alsatec.galleryvault.theme.ThemeInfo;
import com.alsatec.galleryvault.theme.ThemeManager;
import com.alsatec.galleryvault.util.AnalyticsUtils;
import com.alsatec.galleryvault.util.FileUtils;
import com.alsatec.galleryvault.util.ProgressEvent;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.utils.LockStateHelper;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;
import com.alsatec.tools_privacyspacy.recyclerview.helper.RecyclerViewHelper;
import com.alsatec.tools_privacyspacy.widget.RippleProgressDialog;
import com.fortrust.privatespace.R;

import common.util.log.Logger;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MediaPageActivity extends BaseActivity implements MediaListView, View.OnClickListener, MediaPagerAdapter.MediaListener {
    /**
     * Album name from the intent; when set, the named album is loaded, and the name is also logged
     * with delete and share.
     */
    private String albumName;
    private String albumPath;
    /**
     * Tile view id from the intent; -1 means none was given.
     */
    private int viewId = -1;
    private View bottomBar;
    /**
     * True while the bars are hidden: hideBars sets it and showBars clears it, so onMediaClick
     * shows the bars when it is true.
     */
    private boolean barsVisible = true;
    /**
     * Index of the page on screen, updated on page selection and by showMedia; delete, decrypt and
     * share all read it.
     */
    private int currentPosition = 0;
    private ImageView deleteButton;
    private View decorView;
    /**
     * Stays true until the first non-empty list arrives, so only that load jumps to
     * initialPosition.
     */
    private boolean firstLoad = true;
    /**
     * Pending auto-hide timer; cancelDelayedFullScreen unsubscribes it.
     */
    private Subscription fullScreenTimer;
    /**
     * Page to open first, taken from the "position" extra.
     */
    private int initialPosition = 0;
    private MediaPagerAdapter pagerAdapter;
    private TextView pageIndicator;
    private RippleProgressDialog progressDialog;
    private MediaPickerView presenter;
    private ImageView restoreButton;
    private ImageView shareButton;
    private Toolbar toolbar;
    private ViewPager viewPager;

    private void initPresenter() {
        this.presenter = new MediaPresenterImpl(this, this);
        // The same list as the grid's: a tile's view id loads that tile's media; without one and
        // without an album name all media are reloaded; otherwise only the named album at
        // albumPath is shown.
        if (TextUtils.isEmpty(this.albumName) && this.viewId >= 0) {
            this.presenter.checkAndLoadById(this.viewId);
        } else if (TextUtils.isEmpty(this.albumName)) {
            this.presenter.loadPrivacyMedia();
        } else {
            this.presenter.loadAlbums(this.albumPath, this.albumName);
        }
    }

    private void initViews() {
        this.decorView = findViewById(R.id.g2);
        this.toolbar = (Toolbar) findViewById(R.id.je);
        // Recolors every TextView child of the toolbar.
        for (int i = 0; i < this.toolbar.getChildCount(); i++) {
            if (this.toolbar.getChildAt(i) instanceof TextView) {
                ((TextView) this.toolbar.getChildAt(i)).setTextColor(getResources().getColor(R.color.fg));
            }
        }
        this.pageIndicator = (TextView) findViewById(R.id.mn);
        // Tapping the page counter closes the screen, through onClick.
        this.pageIndicator.setOnClickListener(this);
        this.viewPager = (ViewPager) findViewById(R.id.nu);
        this.pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager());
        this.pagerAdapter.setListener(this);
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                MediaPageActivity.this.currentPosition = position;
                // The counter is one-based over the adapter count and joined with File.separator,
                // so page index 2 of 5 reads "3/5" (the separator is "/" on Android).
                String indicator = (position + 1) + File.separator + MediaPageActivity.this.pagerAdapter.getCount();
                MediaPageActivity.this.pageIndicator.setText(indicator);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        this.viewPager.setOffscreenPageLimit(0);
        this.viewPager.addOnPageChangeListener(pageChangeListener);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.bottomBar = findViewById(R.id.jd);
        this.bottomBar.setVisibility(View.VISIBLE);
        this.deleteButton = (ImageView) findViewById(R.id.gu);
        this.deleteButton.setOnClickListener(this);
        this.shareButton = (ImageView) findViewById(R.id.gw);
        this.shareButton.setOnClickListener(this);
        this.restoreButton = (ImageView) findViewById(R.id.gx);
        this.restoreButton.setOnClickListener(this);
        // Both bars start gone, and onCreate's hideBars keeps them hidden until the first tap.
        this.bottomBar.setVisibility(View.GONE);
        this.toolbar.setVisibility(View.GONE);
    }

    private void applyTheme() {
        // The pager backdrop is opaque black; the toolbar and status bar take the saved theme's
        // primary color, and the bottom bar and icons take its divider and dialog colors.
        getWindow().getDecorView().setBackgroundColor(ViewCompat.MEASURED_STATE_MASK);
        ThemeInfo info = ThemeManager.getSavedTheme(this);
        int primaryColor = info.getPrimaryColor();
        StatusBarUtils.setStatusBarColor2(this, primaryColor);
        this.toolbar.setBackgroundColor(primaryColor);
        this.bottomBar.setBackgroundColor(info.getDividerColor());
        this.deleteButton.setColorFilter(info.getDialogColor());
        this.restoreButton.setColorFilter(info.getDialogColor());
        this.shareButton.setColorFilter(info.getDialogColor());
        RecyclerViewHelper.setup(this.viewPager, info.getTintColor());
    }

    @Override
    public void onClick(View view) {
        // Any click stops a pending auto-hide so the bars stay up while a dialog is open; the
        // dialog listeners schedule it again.
        cancelDelayedFullScreen();
        switch (view.getId()) {
            case R.id.gu:
                confirmDelete();
                AnalyticsUtils.logDeleteFile(this, this.albumName);
                break;
            case R.id.gw:
                shareCurrent();
                AnalyticsUtils.logShareFile(this, this.albumName);
                break;
            case R.id.gx:
                confirmDecrypt();
                break;
            case R.id.mn:
                finish();
                break;
        }
    }

    private void cancelDelayedFullScreen() {
        if (this.fullScreenTimer != null && !this.fullScreenTimer.isUnsubscribed()) {
            Logger.debug("cancleDelayFullScreen");
            this.fullScreenTimer.unsubscribe();
        }
    }

    private void confirmDecrypt() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons share this listener: only the positive one runs the action, and
                // either one schedules the auto-hide again.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    MediaPageActivity.this.decryptCurrent();
                }
                MediaPageActivity.this.scheduleFullScreen();
            }
        };
        showConfirmDialog(getString(R.string.title_confirm), getString(R.string.msg_confirm_decrypt), listener);
    }

    private void confirmDelete() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    MediaPageActivity.this.deleteCurrent();
                }
                MediaPageActivity.this.scheduleFullScreen();
            }
        };
        showConfirmDialog(getString(R.string.title_confirm), getString(R.string.msg_confirm_delete), listener);
    }

    private void showConfirmDialog(String title, String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog can't be cancelled, so it closes only through a button and the listener runs.
        builder.setCancelable(false).setTitle(title).setMessage(message).setPositiveButton(17039370, listener).setNegativeButton(17039360, listener);
        builder.create().show();
    }

    private void deleteCurrent() {
        List<PrivacyMedia> medias = new ArrayList();
        // Acts only on the item at currentPosition, wrapped in a one-element list.
        medias.add(this.pagerAdapter.getMedia(this.currentPosition));
        this.presenter.deleteMedia(medias);
    }

    private void decryptCurrent() {
        List<PrivacyMedia> medias = new ArrayList();
        medias.add(this.pagerAdapter.getMedia(this.currentPosition));
        this.presenter.decryptMedia(medias);
    }

    private void shareCurrent() {
        LockStateHelper.startUnlockActivity(this);
        PrivacyMedia media = this.pagerAdapter.getMedia(this.currentPosition);
        List<PrivacyMedia> medias = new ArrayList();
        medias.add(media);
        // Sharing goes through the presenter; onUrisLoaded receives the resulting URIs.
        presenter.shareMedia(this, medias);
    }

    @Override
    public void onUrisLoaded(List<Uri> uris) {
        // Shares only the first URI and ignores a null or empty list.
        if (uris != null && !uris.isEmpty()) {
            Logger.debug("shareMedia " + uris.get(0));
            FileUtils.shareFile(this, null, null, uris.get(0).toString());
        }
    }

    private void showMedia(List<PrivacyMedia> medias) {
        // A null or empty list closes the viewer.
        if (medias != null && !medias.isEmpty()) {
            this.pagerAdapter.setMedias(medias);
            // The first load jumps to the intent position; later loads stay at currentPosition.
            if (this.firstLoad) {
                this.viewPager.setCurrentItem(this.initialPosition, false);
                this.currentPosition = this.initialPosition;
                this.firstLoad = false;
            } else {
                this.viewPager.setCurrentItem(this.currentPosition, false);
            }
            // For example, currentPosition 0 with 5 items shows "1/5".
            String pageIndicatorText = (this.currentPosition + 1) + File.separator + medias.size();
            this.pageIndicator.setText(pageIndicatorText);
            return;
        }
        finish();
    }

    private void readIntentExtras(Intent intent) {
        if (intent != null) {
            // Missing extras default to position 0 and view id -1; a null intent leaves the field
            // defaults in place.
            this.initialPosition = intent.getIntExtra("position", 0);
            this.albumName = intent.getStringExtra("album_name");
            this.albumPath = intent.getStringExtra("album_path");
            this.viewId = intent.getIntExtra("view_id", -1);
        }
    }

    @Override
    public void onMediaClick(PrivacyMedia media) {
        if (this.pagerAdapter != null) {
            // On a video page a tap plays the video from its privacy path instead of toggling the
            // bars.
            Fragment fragment = this.pagerAdapter.getPrimaryFragment();
            if (fragment != null && (fragment instanceof VideoShowFragment)) {
                Uri uri = Uri.fromFile(new File(media.getPrivacyPath()));
                ((VideoShowFragment) fragment).playVideo(uri);
                return;
            }
        }
        // A true barsVisible means the bars are hidden, so this branch shows them and the other
        // hides them.
        if (this.barsVisible) {
            showBars();
        } else {
            hideBars();
        }
        scheduleFullScreen();
    }

    private void scheduleFullScreen() {
        // While the bars are hidden there is nothing to hide, so any pending timer is cancelled;
        // otherwise a 2000 ms timer on the computation scheduler hides the bars on the main
        // thread.
        if (this.barsVisible) {
            cancelDelayedFullScreen();
            return;
        }
        this.fullScreenTimer = Observable.timer(2000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                MediaPageActivity.this.hideBars();
            }
        });
    }
    private void showBars() {
        showSystemUi();

        this.bottomBar.setVisibility(View.VISIBLE);
        this.toolbar.setVisibility(View.VISIBLE);
        getWindow().getDecorView().setSystemUiVisibility(1536);
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = ((Float) animation.getAnimatedValue()).floatValue();
                MediaPageActivity.this.toolbar.setAlpha(animatedValue);
                // The value runs from 0 to 1, so the toolbar slides down from one height above its
                // place and the bottom bar slides up from one height below; at 0.5 a 56 px toolbar
                // sits 28 px up.
                MediaPageActivity.this.toolbar.setTranslationY((animatedValue - 1.0f) * ((float) MediaPageActivity.this.toolbar.getHeight()));
                MediaPageActivity.this.bottomBar.setAlpha(animatedValue);
                MediaPageActivity.this.bottomBar.setTranslationY((1.0f - animatedValue) * ((float) MediaPageActivity.this.bottomBar.getHeight()));

                View statusBarView = getWindow().getDecorView().findViewWithTag("StatusBarView");
                if (statusBarView != null) {
                    statusBarView.setVisibility(View.VISIBLE);
                }

            }
        });
        animator.start();
        // Cleared when the animation starts, not when it ends.
        this.barsVisible = false;
    }

    private void hideBars() {
        hideSystemUi();
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = ((Float) animation.getAnimatedValue()).floatValue();
                MediaPageActivity.this.toolbar.setAlpha(animatedValue);
                MediaPageActivity.this.toolbar.setTranslationY((animatedValue - 1.0f) * ((float) MediaPageActivity.this.toolbar.getHeight()));
                MediaPageActivity.this.bottomBar.setAlpha(animatedValue);
                MediaPageActivity.this.bottomBar.setTranslationY((1.0f - animatedValue) * ((float) MediaPageActivity.this.bottomBar.getHeight()));
                // The bars go GONE only on the last frame, so they stay laid out while they fade;
                // the tagged status bar view is hidden at the same time.
                if (animatedValue == 0.0f) {
                    MediaPageActivity.this.toolbar.setVisibility(View.GONE);
                    MediaPageActivity.this.bottomBar.setVisibility(View.GONE);
                    getWindow().getDecorView().setSystemUiVisibility(5380);

                    View statusBarView = MediaPageActivity.this.getWindow().getDecorView().findViewWithTag("StatusBarView");
                    if (statusBarView != null) {
                        statusBarView.setVisibility(View.GONE);
                    }
                }
            }
        });
        animator.start();
        // Set at once, before the fade finishes, so a tap during the fade shows the bars again.
        this.barsVisible = true;
    }

    // Sticky immersive full screen: hides status and navigation bars
    public void hideSystemUi() {
        this.decorView.setSystemUiVisibility(5380);
    }

    private void showSystemUi() {
        // A value of 0 clears every system UI flag, which brings the status and navigation bars
        // back.
        this.decorView.setSystemUiVisibility(0);
    }

    @Override
    public void showLoading(int progress, String message) {
        // Starts the exit animation of any current dialog, then replaces the reference with a new
        // dialog for the given total.
        dismissDialogs();
        this.progressDialog = new RippleProgressDialog(this, progress);
        this.progressDialog.setMessage(message);
        this.progressDialog.show();
        Logger.debug("-----showProgress: ");
    }

    public void updateProgress() {

        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            // Here "update_progress" releases the dialog rather than advancing it.
            this.progressDialog.release();
        }
    }

    @Override
    public void dismissDialogs() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            // Closes the dialog through its exit animation instead of dismissing it directly.
            this.progressDialog.startExitAnimation();
        }
    }

    @Override
    public void showMessage(String msg) {
    }

    @Override
    public void onMediaLoaded(List<PrivacyMedia> medias) {
    }

    @Override
    public void onMediaFiltered(List<PrivacyMedia> medias) {
        showMedia(medias);
    }

    @Override
    public void onAlbumsLoaded(List<PrivacyMediaList> albums) {
        // Joins all returned albums into one list in album order; a null or empty result closes
        // the viewer.
        if (albums != null && !albums.isEmpty()) {
            List<PrivacyMedia> medias = new ArrayList();
            for (PrivacyMediaList one : albums) {
                medias.addAll(one.getMedias());
            }
            showMedia(medias);
            return;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a8);
        EventBus.getDefault().register(this);
        // The extras are read first because initPresenter picks its load from them; the views are
        // built before applyTheme and hideBars, which use the toolbar and bottom bar.
        readIntentExtras(getIntent());
        initPresenter();
        initViews();
        applyTheme();
        hideBars();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops the adapter's media and the pager, closes any dialog and releases the presenter.
        if (this.pagerAdapter != null) {
            this.pagerAdapter.clearMedias();
            this.pagerAdapter = null;
        }
        this.viewPager = null;
        dismissDialogs();
        if(this.presenter != null) {
            this.presenter.release();
        }
        this.progressDialog = null;
    }

    @Subscribe
    public void onEventMainThread(ProgressEvent event) {
        String type = event.action;
        if (TextUtils.equals(type, "show_progress")) {
            showLoading(event.total, event.message);
        } else if (TextUtils.equals(type, "hide_progress")) {
            dismissDialogs();
        } else if (TextUtils.equals(type, "update_progress")) {
            updateProgress();
        } else if (TextUtils.equals(type, "show_complete")) {
            dismissDialogs();
            showMessage(event.message);
        }
    }

    @Override
    protected void onResume() {
        // Coming back to the screen restarts the auto-hide timer when the bars are showing.
        scheduleFullScreen();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
