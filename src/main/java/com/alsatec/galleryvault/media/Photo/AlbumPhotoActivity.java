/*
 * Shows an album's photos in a four-column grid and lets the user pick some to submit. The photo
 * paths either come ready-made in the launching intent or, when none are passed, are loaded from
 * the album folder by AlbumPhotoPresenter, which calls back onPathsLoaded. That callback shows the
 * grid, turns on selection mode and toggles select-all. Selection state lives in
 * SelectionBarController, which is shared with the adapter, and getSelectedPaths maps its
 * positions back to paths. Submitting either returns file URIs to the caller as the activity
 * result or hands them to FileProcesseService, whose progress arrives as ProgressEvent posts on
 * EventBus.
 */
package com.alsatec.galleryvault.media.Photo;

import common.util.log.Logger;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatec.galleryvault.media.FileProcesseService;
import com.alsatec.galleryvault.media.Photo.c.AlbumPhotoAdapter;
import com.alsatec.galleryvault.media.Photo.bean.Album;
import com.alsatec.galleryvault.media.Photo.f.AlbumPhotoPresenter;
import com.alsatec.galleryvault.media.callback.ItemClickListener;
import com.alsatec.galleryvault.media.mvp.PhotoListView;
import com.alsatec.galleryvault.theme.ThemeInfo;
import com.alsatec.galleryvault.theme.ThemeManager;
import com.alsatec.galleryvault.ui.SpacingItemDecoration;
import com.alsatec.galleryvault.util.ProgressEvent;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.recyclerview.animator.CoverItemAnimator;
import com.alsatec.tools_privacyspacy.recyclerview.helper.RecyclerViewHelper;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;
import com.alsatec.tools_privacyspacy.widget.FixGridLayoutManager;
import com.alsatec.tools_privacyspacy.widget.LoadingDialog;
import com.alsatec.tools_privacyspacy.widget.RippleProgressDialog;
import com.fortrust.privatespace.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AlbumPhotoActivity extends BaseActivity implements ItemClickListener, View.OnClickListener, PhotoListView {

    private View containerView;
    private RecyclerView photoRecycler;
    private TextView emptyView;
    private TextView titleView;
    private RippleProgressDialog progressDialog;
    private LoadingDialog loadingDialog;
    private Toolbar toolbar;
    private TextView selectAllButton;
    private TextView cancelButton;

    private View bottomBar;
    private View footerView;

    private TextView confirmButton;
    private TextView closeButton;

    private SelectionBarController selectionManager;
    private AlbumPhotoPresenter photoPresenter;
    private AlbumPhotoAdapter photoAdapter;
    private String albumPath;

    /**
     * Hides the loading dialog at once but lets the progress dialog leave through its exit
     * animation. Both are null-checked because each is created lazily and may never exist.
     */
    private void dismissDialogs() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.startExitAnimation();
        }
    }

    /**
     * Reads fields that setupViews fills, so onCreate must call it after setupViews or these calls
     * hit null views.
     */
    private void applyTheme() {
        ThemeInfo savedTheme = ThemeManager.getSavedTheme(this);
        int primaryColor = savedTheme.getPrimaryColor();
        StatusBarUtils.setStatusBarColor2(this, primaryColor);
        toolbar.setBackgroundColor(primaryColor);
        containerView.setBackgroundColor(primaryColor);
        photoRecycler.setBackgroundColor(savedTheme.getTextColor());

        bottomBar.setBackgroundColor(savedTheme.getSectionColor());
        confirmButton.setTextColor(savedTheme.getDialogColor());
        closeButton.setTextColor(savedTheme.getDialogColor());

        footerView.setBackgroundColor(savedTheme.getTextColor());
        emptyView.setTextColor(savedTheme.getLinkColor());
        // Index 1 of the relative compound drawables is the top drawable, which setupViews
        // installs. It is tinted to the theme's list color.
        emptyView.getCompoundDrawablesRelative()[1].setColorFilter(savedTheme.getListColor(), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Positions whose adapter path is null or empty are skipped, so the result can be shorter than
     * the number of selected positions.
     */
    private List<String> getSelectedPaths() {
        List<String> paths = new ArrayList<>();
        for (int pos : selectionManager.getSelectedPositions()) {
            String path = photoAdapter.getPath(pos);
            if (!TextUtils.isEmpty(path)) {
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * The controller is given the container, toolbar and bottom bar it switches between modes.
     * initViews must already have set containerView and toolbar.
     */
    private void initSelectionViews() {
        bottomBar = findViewById(R.id.ba);
        confirmButton = (TextView) findViewById(R.id.gv);
        closeButton = (TextView) findViewById(R.id.gt);
        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        selectionManager = new SelectionBarController(containerView);
        selectionManager.setToolbar(toolbar);
        selectionManager.setBottomBar(bottomBar);
    }

    /**
     * With a non-empty path list in the intent, the title is the album_name extra and the grid
     * fills at once. Otherwise a loading dialog shows, the title becomes the last segment of
     * album_path, and the presenter loads paths asynchronously.
     */
    private void initData() {
        Intent intent = getIntent();
        albumPath = getIntent().getStringExtra("album_path");
        ArrayList<String> paths = intent.getStringArrayListExtra("photos_in_album");
        if (paths != null && !paths.isEmpty()) {
            String albumName = intent.getStringExtra("album_name");
            titleView.setText(albumName);
            showPhotos(paths);
        } else {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();

            File file = new File(albumPath);
            titleView.setText(file.getName());
            photoPresenter = new AlbumPhotoPresenter(this, this);
            photoPresenter.loadPhotoPaths(albumPath);
            // Only this branch registers for EventBus, so progress events reach this screen only
            // when the album was loaded from its folder.
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The adapter and the selection controller are linked in both directions, so selectionManager
     * must already exist when this runs.
     */
    private void initRecycler() {
        photoAdapter = new AlbumPhotoAdapter(this);
        photoAdapter.setItemClickListener(this);
        photoAdapter.setSelectionManager(selectionManager);
        selectionManager.setAdapter(photoAdapter);

        // Four columns per row.
        RecyclerView.LayoutManager layoutManager = new FixGridLayoutManager(this, 4);
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration();

        photoRecycler = (RecyclerView) findViewById(R.id.kb);
        photoRecycler.setAdapter(photoAdapter);
        photoRecycler.setLayoutManager(layoutManager);
        photoRecycler.addItemDecoration(itemDecoration);
        photoRecycler.setItemAnimator(new CoverItemAnimator(new DecelerateInterpolator()));
        RecyclerViewHelper.setup(photoRecycler, 0);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.mn);
        toolbar = (Toolbar) findViewById(R.id.ml);

        containerView = findViewById(R.id.g1);
        selectAllButton = (TextView) findViewById(R.id.cb);
        cancelButton = (TextView) findViewById(R.id.ca);
        selectAllButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        // Gives every TextView that is a direct child of the toolbar, such as its title, one fixed
        // color resource.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                ((TextView) toolbar.getChildAt(i)).setTextColor(getResources().getColor(R.color.fg));
            }
        }
    }

    /**
     * The order matters: initViews sets containerView and toolbar for initSelectionViews, which
     * creates selectionManager for initRecycler.
     */
    private void setupViews() {
        emptyView = (TextView) findViewById(R.id.n3);
        Drawable drawable = getResources().getDrawable(R.drawable.c2);
        emptyView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);

        footerView = findViewById(R.id.a4);
        initViews();
        initSelectionViews();
        initRecycler();
    }

    private void submitSelection() {
        List<String> paths = getSelectedPaths();
        if (paths == null || paths.isEmpty()) {
            Toast.makeText(AlbumPhotoActivity.this, R.string.msg_empty_selected, Toast.LENGTH_SHORT).show();
        } else {
            ArrayList<String> uris = new ArrayList<>();
            for (String path : paths) {
                uris.add("file://" + path);
            }
            if (TextUtils.isEmpty(albumPath)) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("gallery_select_result", uris);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Intent intent = new Intent(this, FileProcesseService.class);
                intent.putExtra("process_type", 100);
                intent.putExtra("process_extra", "photo_album");
                intent.putParcelableArrayListExtra("data_list", (ArrayList) uris);
                intent.setAction("action_encrypt");
                startService(intent);
            }

        }
    }

    @Override
    public void onItemLongClick(View v, int position) {
    }

    /**
     * Outside selection mode, a tap starts selection mode at that position. Inside it, each tap
     * flips that one item.
     */
    @Override
    public void onItemClick(View v, int position) {
        if (selectionManager.isInSelectionMode()) {
            toggleItemSelection(position);
        } else {
            selectionManager.enterSelectionMode(position);
        }
    }

    protected void toggleItemSelection(int pos) {
        if (selectionManager.isSelected(pos)) {
            selectionManager.deselect(pos);
        } else {
            selectionManager.select(pos);
        }
    }

    protected void clearSelection() {
        selectionManager.exitSelection();
    }

    /**
     * In selection mode, back only leaves selection mode, so closing the screen takes a second
     * press.
     */
    @Override
    public void onBackPressed() {
        if (selectionManager.isInSelectionMode()) {
            clearSelection();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb: // selection - "select all"
                selectionManager.toggleSelectAll();
                break;
            case R.id.ca: // selection - "close selection mode"
                clearSelection();
                break;
            case R.id.gv: //confirm
                submitSelection();
                break;
            case R.id.gt: // cancel
                clearSelection();
                break;
            case R.id.mn: // back
                onBackPressed();
                break;
        }
    }

    /**
     * Views are found and themed before initData, which writes the title and may fill the adapter
     * right away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a0);

        setupViews();
        applyTheme();
        initData();
    }

    /**
     * Stops the presenter and frees the adapter before unregistering from EventBus.
     */
    @Override
    protected void onDestroy() {
        if (photoPresenter != null) {
            photoPresenter.onDestroy();
            photoPresenter = null;
        }
        if (photoAdapter != null) {
            photoAdapter.release();
            photoAdapter = null;
        }
        progressDialog = null;
        loadingDialog = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * show_progress reuses a single progress dialog, and hide_progress closes whichever dialog is
     * showing. show_error closes the dialogs and shows a toast only when the message reports a
     * denied SD card permission; other errors pass silently.
     */
    @Subscribe
    public void onEventMainThread(ProgressEvent event) {
        String action = event.action;
        Logger.debug("onEventMainThread: " + action);
        if (TextUtils.equals(action, "show_progress")) {
            showProgressDialog(event.total, event.message);
        } else if (TextUtils.equals(action, "hide_progress")) {
            dismissDialogs();
        } else if (TextUtils.equals(action, "show_complete")) {
            // The dialog closes this screen when its exit animation ends.
            if (progressDialog != null) {
                progressDialog.setFinishOnComplete(true);
            }
            dismissDialogs();
        } else if (TextUtils.equals(action, "show_error")) {
            dismissDialogs();
            String message = event.message;
            if (message != null && message.contains("Error access SD card, permission denied")) {
                Toast.makeText(AlbumPhotoActivity.this, R.string.msg_sdcard_no_permission, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The event's total is used both to build the dialog and as its progress. The loading dialog
     * is dropped first, then one progress dialog is created and reused, and later calls only
     * update its progress and message.
     */
    private void showProgressDialog(int mode, String message) {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (progressDialog == null) {
            progressDialog = new RippleProgressDialog(this, mode);
        }
        if (progressDialog != null) {
            progressDialog.setProgress(mode);
            progressDialog.setMessage(message);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * A null or empty list shows the empty view and hides the grid, and the adapter is left
     * untouched.
     */
    private void showPhotos(List<String> paths) {
        if (paths != null && !paths.isEmpty()) {
            // If the list grew from preCount to count, the new rows are announced as inserted at
            // the top. For example, going from 3 to 10 inserts 7 at position 0. Otherwise all
            // count rows are marked changed, and rows past count are reported removed.
            int preCount = photoAdapter.getItemCount();
            int count = paths.size();
            photoAdapter.setPaths(paths);
            if (count > 0) {
                emptyView.setVisibility(View.GONE);
                photoRecycler.setVisibility(View.VISIBLE);
                if (preCount < count) {
                    // Scrolling to the top brings the rows inserted at position 0 into view.
                    photoRecycler.smoothScrollToPosition(0);
                    photoAdapter.notifyItemRangeInserted(0, count - preCount);
                } else {
                    photoAdapter.notifyItemRangeChanged(0, count);
                    if (preCount > count) {
                        photoAdapter.notifyItemRangeRemoved(count, preCount - count);
                    }
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
                photoRecycler.setVisibility(View.GONE);
                photoAdapter.notifyDataSetChanged();
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            photoRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Called once folder loading ends. It closes the loading dialog, fills the grid, then enters
     * selection mode at the first item and toggles select-all, so the user starts from a bulk
     * selection ready to confirm.
     */
    @Override
    public void onPathsLoaded(List<String> paths) {
        dismissDialogs();
        showPhotos(paths);
        selectionManager.enterSelectionMode(0);
        selectionManager.toggleSelectAll();
    }

    /**
     * Album lists are not used on this screen; only the path callback drives it.
     */
    @Override
    public void onPhotosLoaded(ArrayList<Album> albums) {
    }
}
