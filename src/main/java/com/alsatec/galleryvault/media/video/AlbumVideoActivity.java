/*
 * Lists the videos of one folder, named by the "album_path" intent extra, and sends the ones the
 * user selects to FileProcesseService for encryption. onCreate builds the views in a fixed order,
 * themes them, then shows a loading dialog and asks VideoPresenterImpl for the folder.
 * onVideosLoaded fills the list and puts it into selection mode. One SelectionBarController is
 * shared by the adapter, the click handlers and the toolbar and bottom bar, and it holds the
 * selected positions. Progress of the service's work arrives as EventBus ProgressEvent posts,
 * which drive a ripple progress dialog until a completion or error event.
 */
package com.alsatec.galleryvault.media.video;

import common.util.log.Logger;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatec.galleryvault.media.FileProcesseService;
import com.alsatec.galleryvault.media.Photo.SelectionBarController;
import com.alsatec.galleryvault.media.callback.ItemClickListener;
import com.alsatec.galleryvault.media.mvp.VideoView;
import com.alsatec.galleryvault.media.video.adapter.PrivacyVideoGridAdapter;
import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.galleryvault.media.video.bean.VideoAlbum;
import com.alsatec.galleryvault.media.video.decoration.DividerItemDecoration;
import com.alsatec.galleryvault.media.video.presenter.VideoPresenterImpl;
import com.alsatec.galleryvault.theme.ThemeInfo;
import com.alsatec.galleryvault.theme.ThemeManager;
import com.alsatec.galleryvault.util.ProgressEvent;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.recyclerview.animator.FadeInItemAnimator;
import com.alsatec.tools_privacyspacy.recyclerview.helper.RecyclerViewHelper;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;
import com.alsatec.tools_privacyspacy.widget.LoadingDialog;
import com.alsatec.tools_privacyspacy.widget.RippleProgressDialog;
import com.fortrust.privatespace.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AlbumVideoActivity extends BaseActivity implements ItemClickListener, View.OnClickListener, VideoView {

    private TextView albumNameView;
    private PrivacyVideoGridAdapter adapter;
    private RecyclerView recyclerView;
    private String albumPath;
    private Toolbar toolbar;
    private View selectionBar;
    /**
     * Created in initViews from the selection bar, toolbar and bottom bar, then handed to the
     * adapter in initRecyclerView, so it must exist before the adapter is built.
     */
    private SelectionBarController selectionController;
    private TextView selectAllButton;
    private TextView encryptButton;
    private TextView backButton;
    private TextView cancelSelectionButton;
    private TextView emptyView;
    private View bottomBar;
    /**
     * 控件的文本颜色和背景颜色是 非主色调
     */
    private View contentBackground;
    /**
     * Built in loadAlbum and released and nulled in onDestroy; stays null if loadAlbum throws
     * before creating it.
     */
    private VideoPresenterImpl videoPresenter;
    /**
     * Created by the first showProgress call and reused afterwards; dismissDialogs closes it
     * through its exit animation, not a plain dismiss.
     */
    private RippleProgressDialog encryptProgress;
    /**
     * Loading dialog shown while the folder loads; showProgress dismisses it so it does not stay
     * under the ripple dialog.
     */
    private LoadingDialog progressDialog;

    /**
     * Needs the views found by setupViews, because each themed view is used here without a null
     * check.
     */
    private void applyTheme() {
        ThemeInfo themeInfo = ThemeManager.getSavedTheme(AlbumVideoActivity.this);
        int primaryColor = themeInfo.getPrimaryColor();
        int normalTextColor = themeInfo.getTextColor();
        int deepTextColor = themeInfo.getDialogColor();
        int sectionColor = themeInfo.getSectionColor();

        StatusBarUtils.setStatusBarColor2(this, primaryColor);
        toolbar.setBackgroundColor(primaryColor);
        recyclerView.setBackgroundColor(normalTextColor);
        bottomBar.setBackgroundColor(sectionColor);
        encryptButton.setTextColor(deepTextColor);
        backButton.setTextColor(deepTextColor);
        contentBackground.setBackgroundColor(normalTextColor);

        emptyView.setTextColor(themeInfo.getLinkColor());
        // Index 1 of the relative drawables is the top one, the icon setupViews placed there;
        // without that icon this would be null.
        Drawable drawable = emptyView.getCompoundDrawablesRelative()[1];
        // SRC_IN recolors the icon's opaque pixels to the list color while keeping its shape.
        drawable.setColorFilter(themeInfo.getListColor(), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Get list of selected videos
     *
     * @return list of selected PrivacyVideo items
     */
    private List<PrivacyVideo> getSelectedVideos() {
        // Returns an ArrayList, which the cast in encryptSelected needs; positions for which the
        // adapter returns null are skipped, and an empty selection gives an empty list.
        List<PrivacyVideo> selectedVideos = new ArrayList<>();
        for (Integer position : selectionController.getSelectedPositions()) {
            PrivacyVideo video = adapter.getVideo(position.intValue());
            if (video != null) {
                selectedVideos.add(video);
            }
        }
        return selectedVideos;
    }

    private void initViews() {
        bottomBar = findViewById(R.id.ba);
        encryptButton = (TextView) findViewById(R.id.gv);
        backButton = (TextView) findViewById(R.id.gt);

        encryptButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Uses selectionBar and toolbar, so initToolbar has to run first; before that both fields
        // are null.
        selectionController = new SelectionBarController(selectionBar);
        selectionController.setToolbar(toolbar);
        selectionController.setBottomBar(bottomBar);
    }

    private void loadAlbum() {
        try {
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(this);
            }
            progressDialog.show();

            albumPath = getIntent().getStringExtra("album_path");
            // A missing extra makes new File(null) throw NullPointerException; the catch then
            // skips the presenter and the EventBus registration, and the loading dialog stays
            // shown.
            File file = new File(albumPath);
            // The title is the last path segment, e.g. /sdcard/Movies/Trips gives Trips.
            albumNameView.setText(file.getName());

            // Create VideoPresenter and load videos
            videoPresenter = new VideoPresenterImpl(this, this);
            videoPresenter.loadVideosInFolder(albumPath);
            // Registered after the request is made; from here ProgressEvent posts reach
            // onEventMainThread until onDestroy unregisters.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initRecyclerView() {
        // Needs the controller made by initViews, since the adapter and the controller are linked
        // to each other both ways here.
        adapter = new PrivacyVideoGridAdapter(this);
        adapter.setClickListener(this);
        adapter.setSelectionHelper(selectionController);
        selectionController.setAdapter(adapter);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(AlbumVideoActivity.this);
        RecyclerView.ItemDecoration decoration = new DividerItemDecoration();
        // Dividers take the theme's card color.
        int savedColor = ThemeManager.getSavedTheme(this).getCardColor();
        ((DividerItemDecoration) decoration).setColor(savedColor);

        recyclerView = (RecyclerView) findViewById(R.id.kb);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setItemAnimator(new FadeInItemAnimator(new DecelerateInterpolator()));
        RecyclerViewHelper.setup(recyclerView, 0);
    }

    private void initToolbar() {
        selectionBar = findViewById(R.id.g1);

        selectAllButton = (TextView) findViewById(R.id.cb);
        selectAllButton.setOnClickListener(AlbumVideoActivity.this);

        cancelSelectionButton = (TextView) findViewById(R.id.ca);
        cancelSelectionButton.setOnClickListener(this);

        albumNameView = (TextView) findViewById(R.id.mn);
        toolbar = (Toolbar) findViewById(R.id.ml);

        // Tapping the title goes through onClick to onBackPressed.
        albumNameView.setOnClickListener(this);
        // Only direct TextView children of the toolbar are recolored; text nested deeper is not
        // touched by this loop.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                TextView tv = (TextView) toolbar.getChildAt(i);
                tv.setTextColor(getResources().getColor(R.color.fg));
            }
        }
    }

    private void setupViews() {
        emptyView = (TextView) findViewById(R.id.n3);
        // This top drawable is the icon applyTheme later tints.
        emptyView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                getResources().getDrawable(R.drawable.c5), null, null);
        emptyView.setText(R.string.video_select_empty_tip);

        contentBackground = findViewById(R.id.a4);

        // The order matters: initViews needs the selection bar and toolbar found by initToolbar,
        // and initRecyclerView needs the controller made by initViews.
        initToolbar();
        initViews();
        initRecyclerView();
    }

    public void dismissDialogs() {
        // Either dialog may be null or hidden; the loading dialog is dismissed at once, the ripple
        // dialog through its exit animation.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (encryptProgress != null && encryptProgress.isShowing()) {
            encryptProgress.startExitAnimation();
        }
    }

    /**
     * In selection mode toggles the item, otherwise starts selection at it.
     */
    @Override
    public void onItemClick(View itemView, int position) {
        if (selectionController.isInSelectionMode()) { // to change selected states
            toggleSelection(position);
        } else {
            selectionController.enterSelectionMode(position);
        }
    }

    protected void toggleSelection(int position) {
        if (selectionController.isSelected(position)) {
            selectionController.deselect(position);
        } else {
            selectionController.select(position);
        }
    }

    protected void clearSelection() {
        // Used by back, the cancel button and the bottom bar's back button.
        selectionController.exitSelection();
    }

    @Override
    public void onVideosLoaded(List<PrivacyVideo> videos) {
        // The loading dialog closes first, then the list is filled.
        dismissDialogs();
        refreshList(videos);
        // Enters selection mode at position 0 and then toggles select-all, even when the loaded
        // list is empty.
        selectionController.enterSelectionMode(0);
        selectionController.toggleSelectAll();
    }

    @Override
    public void onVideosChanged(List<PrivacyVideo> updated) {
    }

    @Override
    public void onBackPressed() {
        // While selecting, back only leaves selection mode; since each load enters selection mode,
        // the first back after loading clears it and only a further press reaches the default
        // handling.
        if (selectionController.isInSelectionMode()) {
            clearSelection();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // R.id.gt (the bottom bar's back button) and R.id.ca (cancel) both clear the selection
        // rather than leaving the screen.
        switch (v.getId()) {
            case R.id.mn:
                onBackPressed();
                break;
            case R.id.gt:
                clearSelection();
                break;
            case R.id.ca:
                clearSelection();
                break;
            case R.id.cb:
                selectionController.toggleSelectAll();
                break;
            case R.id.gv:
                // The work runs in FileProcesseService; its progress comes back only as
                // ProgressEvent posts.
                encryptSelected();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are found only after the layout is set, themed once they exist, and loading starts
        // last so its dialog and callbacks meet a finished screen.
        setContentView(R.layout.a0);

        setupViews();
        applyTheme();
        loadAlbum();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in loadAlbum.
        EventBus.getDefault().unregister(this);
        // Checked because loadAlbum can fail before creating the presenter.
        if (videoPresenter != null) {
            videoPresenter.release();
            videoPresenter = null;
        }
        encryptProgress = null;
        progressDialog = null;
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(ProgressEvent event) {
        // Dispatches on event.action; any other action string is ignored.
        String type = event.action;
        Logger.debug("onEventMainThread: " + type);
        if (TextUtils.equals(type, "show_progress")) {
            // event.total is passed as the progress value, and on the first call it also sizes the
            // new ripple dialog.
            showProgress(event.total, event.message);
        } else if (TextUtils.equals(type, "hide_progress")) {
            dismissDialogs();
        } else if (TextUtils.equals(type, "show_complete")) {
            // The ripple dialog that showProgress made closes this screen when its exit
            // animation ends.
            if (encryptProgress != null) {
                encryptProgress.setFinishOnComplete(true);
            }
            dismissDialogs();
        } else if (TextUtils.equals(type, "show_error")) {
            dismissDialogs();
            // Only the SD card permission message, matched by substring, gets a toast; other
            // errors just close the dialogs.
            if (event.message != null && event.message.contains("Error access SD card, permission denied")) {
                Toast.makeText(AlbumVideoActivity.this, R.string.msg_sdcard_no_permission, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onUrisReady(List<Uri> uris) {
    }

    @Override
    public void showError(String message) {
        // The message is not shown; only the dialogs close, so the screen is not left waiting.
        dismissDialogs();
    }

    private void encryptSelected() {
        List<PrivacyVideo> selectedVideos = getSelectedVideos();
        // Nothing is sent when no video is selected.
        if (selectedVideos != null && !selectedVideos.isEmpty()) {
            Intent intent = new Intent(this, FileProcesseService.class);
            intent.putExtra("process_type", 101);
            intent.putExtra("process_extra", "video_album");
            // The cast holds because getSelectedVideos builds an ArrayList; returning another List
            // type would throw ClassCastException here.
            intent.putParcelableArrayListExtra("data_list", (ArrayList<? extends Parcelable>) selectedVideos);
            intent.setAction("action_encrypt");
            startService(intent);
        }
    }

    @Override
    public void onItemLongClick(View itemView, int position) {
    }

    public void showProgress(int process, String message) {
        // Closes the loading dialog so only the ripple dialog shows progress.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (encryptProgress == null) {
            // Made once with the first progress value; later calls only update it, e.g. events
            // with 10 then 40 create it at 10 and then set 40.
            encryptProgress = new RippleProgressDialog(this, process);
        }
        if (encryptProgress != null) {
            encryptProgress.setProgress(process);
            encryptProgress.setMessage(message);
            // Shown once; repeated events only update its progress and message.
            if (!encryptProgress.isShowing()) {
                encryptProgress.show();
            }
        }
    }

    private void refreshList(List<PrivacyVideo> videos) {
        // A null or empty result shows the empty view and returns before setVideos, so the adapter
        // keeps whatever rows it held.
        if (videos == null || videos.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }

        // Read before setVideos so the notifications compare the old size with the new one.
        int oldCount = adapter.getItemCount();
        int newCount = videos.size();
        adapter.setVideos(videos);

        if (newCount > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // A larger list is signalled as rows inserted at the top, e.g. 3 to 5 videos inserts 2
            // at position 0, then changes nothing else; a same-size or smaller list marks the first
            // newCount rows changed and the rows beyond removed.
            if (oldCount < newCount) {
                // Scrolls to the top, where the new rows are announced as inserted.
                recyclerView.smoothScrollToPosition(0);
                adapter.notifyItemRangeInserted(0, newCount - oldCount);
            } else {
                // For 5 to 3 videos, rows 0 to 2 are marked changed and then 2 rows are removed
                // starting at position 3.
                adapter.notifyItemRangeChanged(0, newCount);
                if (oldCount > newCount) {
                    adapter.notifyItemRangeRemoved(newCount, oldCount - newCount);
                }
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAlbumsLoaded(List<VideoAlbum> albums) {
        // Not used in album video activity
    }

    @Override
    public void showMessage(String message) {
    }
}
