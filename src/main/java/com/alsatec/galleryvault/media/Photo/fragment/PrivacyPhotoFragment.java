/*
 * Lists hidden photos in a three-column grid and routes multi-select actions to the presenter. The
 * "album_name" and "album_path" arguments are read in onCreate and the presenter is built in
 * onAttach; onViewCreated then picks one load: all photos, the photos for fromViewId, or one
 * album. Results arrive in onAlbumsLoaded or onPhotosLoaded, and both feed updateData, which
 * chooses an adapter notification by comparing item counts. getSelectedPhotos snapshots the
 * selected positions into selectedPositions, and notifySelectionRemoved uses that snapshot after a
 * delete to animate the removals. ProgressEvents on the default EventBus drive the progress
 * dialog, but only between onResume and onPause.
 */
package com.alsatec.galleryvault.media.Photo.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import common.util.log.Logger;

import com.alsatec.galleryvault.media.Photo.PhotoPageActivity;
import com.alsatec.galleryvault.media.Photo.bean.PhotoAlbum;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;
import com.alsatec.galleryvault.media.Photo.c.PrivacyPhotoAdapter;
import com.alsatec.galleryvault.media.Photo.f.PrivacyPhotoPresenterImpl;
import com.alsatec.galleryvault.media.PrivacyMediaFragment;
import com.alsatec.galleryvault.media.SelectCoverActivity;
import com.alsatec.galleryvault.media.SelectMediaActivity;
import com.alsatec.galleryvault.media.callback.ItemClickListener;
import com.alsatec.galleryvault.media.utils.MediaUtils;
import com.alsatec.galleryvault.media.mvp.PhotoOperations;
import com.alsatec.galleryvault.media.mvp.PhotoView;
import com.alsatec.galleryvault.util.FileUtils;
import com.alsatec.galleryvault.util.ProgressEvent;
import com.alsatec.tools_privacyspacy.recyclerview.animator.CoverItemAnimator;
import com.alsatec.tools_privacyspacy.widget.FixGridLayoutManager;
import com.alsatec.tools_privacyspacy.widget.GridSpacingItemDecoration;
import com.fortrust.privatespace.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Grid of hidden photos, either all of them or one album's, with multi-select for decrypt, delete
 * and share. Selection state lives in the inherited selectionBarController.
 */
public class PrivacyPhotoFragment extends PrivacyMediaFragment implements PhotoView, ItemClickListener {

    private PrivacyPhotoAdapter adapter;
    private PhotoOperations presenter;
    /**
     * Snapshot of the positions behind the last getSelectedPhotos call. notifySelectionRemoved
     * empties it after using it, and onDetach sets it to null.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    /**
     * -1 means no tile was chosen. PrivacyPhotoMainFragment sets this before the view is created,
     * and onViewCreated uses it to decide what to load.
     */
    public int fromViewId = -1;
    /** Narrows an album (albumName) to source paths containing this text; may be null. */
    private String albumPath;
    /** The "long-press to select" hint, shown in the all-photos view. */
    private View hintView;

    /**
     * Picks the adapter notification by comparing counts, and assumes new items sit at the front
     * of the list. With 5 old and 8 new items it scrolls to the top and reports 3 inserted at 0.
     * With 8 old and 5 new it animates the snapshotted removals. Equal counts refresh every row. A
     * null list only shows the empty view and leaves the adapter untouched.
     */
    private void updateData(List<PrivacyPhoto> photos) {

        if (photos == null) {
            actionView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }

        if (adapter == null) {
            Logger.warn("updateData mAdapter null!");
            return;
        }

        int oldNum = adapter.getItemCount();
        int newNum = photos.size();
        adapter.setData(photos);
        if (newNum > 0) {
            actionView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            if (oldNum < newNum) {
                recyclerView.smoothScrollToPosition(0);
                adapter.notifyItemRangeInserted(0, newNum - oldNum);
            } else if (oldNum > newNum) {
                notifySelectionRemoved();
            } else {
                adapter.notifyItemRangeChanged(0, newNum);
            }

            checkUpdateMedia(oldNum, newNum);

        } else {
            actionView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.GONE);
        }
    }

    private boolean hasSelection() {
        // getSelectedPhotos also refreshes the selectedPositions snapshot, so this check doubles
        // as a snapshot update.
        if (getSelectedPhotos().isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.msg_empty_selected), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Reads each item from the adapter at its current position, so it must run before the adapter
     * receives new data. Each call rebuilds selectedPositions in the controller's order.
     */
    private List<PrivacyPhoto> getSelectedPhotos() {
        selectedPositions.clear();
        List<PrivacyPhoto> result = new ArrayList<>();

        for (Integer position : selectionBarController.getSelectedPositions()) {
            PrivacyPhoto photo = adapter.getItem(position);
            result.add(photo);
            selectedPositions.add(position);
        }
        return result;
    }

    /**
     * Removals are notified from the highest position down, so earlier notifications do not shift
     * the positions still to come. A snapshot of {2, 7, 4} is notified as 7, 4, 2. With no
     * snapshot the whole list is refreshed instead.
     */
    private void notifySelectionRemoved() {
        if (selectedPositions.isEmpty()) {
            adapter.notifyDataSetChanged();
        } else {
            Collections.sort(selectedPositions);
            Collections.reverse(selectedPositions);
            for (Integer sel : selectedPositions) {
                adapter.notifyItemRemoved(sel);
            }
            selectedPositions.clear();
        }
    }

    /**
     * Receives the list captured when the icon was clicked. Nothing happens if selection mode has
     * already ended by the time the dialog is confirmed.
     */
    private void decryptPhotos(final List<PrivacyPhoto> photos) {
        if (!selectionBarController.isInSelectionMode()) {
            return;
        }

        selectionBarController.exitSelection();
        presenter.decryptPhotos(photos);
    }

    // 从相册删除照片
    private void deleteSelected() {
        if (!selectionBarController.isInSelectionMode()) {
            return;
        }
        // The selection is re-read at confirm time, before exitSelection, so that the snapshot
        // used by notifySelectionRemoved matches the photos passed to deletePhotos.
        List<PrivacyPhoto> photos = getSelectedPhotos();
        selectionBarController.exitSelection();
        presenter.deletePhotos(photos);
    }

    /**
     * The grid's first item supplies the current media id. "media_id" is added only when that item
     * is non-null.
     */
    public void changeCover(int viewId) {
        Logger.debug("changeCover,fromViewID :" + viewId);
        PrivacyPhoto photo = adapter.getItem(0);
        Intent intent = new Intent(getActivity(), SelectCoverActivity.class);
        intent.putExtra("media_type", 0);
        intent.putExtra("view_id", viewId);
        if (photo != null) {
            intent.putExtra("media_id", photo.getId());
        }

        startActivity(intent);
    }

    protected void toggleSelection(int position) {
        if (selectionBarController.isSelected(position)) {
            selectionBarController.deselect(position);
        } else {
            selectionBarController.select(position);
        }
        // The hint comes back when the last selection is removed, but only in the all-photos view,
        // where albumName is empty.
        if (selectionBarController.getSelectedPositions().isEmpty() && TextUtils.isEmpty(albumName)) {
            hintView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化更新UI元素
     */
    @Override
    protected void initViews(View view) {
        // The adapter and the selection controller are linked both ways: the adapter reads
        // selection state, and the controller refreshes the adapter.
        adapter = new PrivacyPhotoAdapter(getActivity());
        adapter.setListener(this);
        adapter.setSelection(selectionBarController);
        selectionBarController.setAdapter(adapter);
        int spanCount = 3;
        FixGridLayoutManager layoutManager = new FixGridLayoutManager(getActivity(), spanCount);

        int spaceWidth = getResources().getDimensionPixelSize(R.dimen.ey);

        recyclerView = (RecyclerView) view.findViewById(R.id.kb);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spaceWidth));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new CoverItemAnimator(new DecelerateInterpolator()));
        hintView = view.findViewById(R.id.photo_hint);
        initHeader(view);
    }

    /**
     * Runs from initViews, once the base class has bound the title (backButton) and the empty
     * view (actionView).
     */
    private void initHeader(View view) {
        // An album name is treated as a path, so the title shows only its last segment. For
        // example, "/sd/Trips" is shown as "Trips".
        if (TextUtils.isEmpty(albumName)) {
            backButton.setText(R.string.photo_privacy_title);
        } else {
            File dir = new File(albumName);
            backButton.setText(dir.getName());
        }

        actionView.setText(R.string.photo_privacy_empty_tip);
        actionView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.c2, 0, 0);
    }

    @Override
    public void onAlbumsLoaded(List<PhotoAlbum> albums) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        dismissDialogs();

        if (TextUtils.isEmpty(albumName)) {
            hintView.setVisibility(View.VISIBLE);
        }

        // Flattens the photos of all albums into one list, in album order. Two albums with 2 and 3
        // photos give a grid of 5.
        if (albums != null && !albums.isEmpty()) {
            List<PrivacyPhoto> items = new ArrayList<>();
            for (PhotoAlbum album : albums) {
                items.addAll(album.getPhotos());
            }
            updateData(items);
        } else {
            actionView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPhotosLoaded(List<PrivacyPhoto> photos) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        dismissDialogs();

        // Like onAlbumsLoaded, this closes the dialogs and shows the hint in the all-photos view,
        // then passes the list on unchanged.
        if (TextUtils.isEmpty(albumName)) {
            hintView.setVisibility(View.VISIBLE);
        }

        updateData(photos);
    }

    @Override
    public void onPathsReady(List<String> paths) {

    }

    @Override
    public void showLoading(int total, String message) {
        showProgress(total, message);
    }

    @Override
    public void showMessage(String message) {
        onOperationComplete(message);
    }

    @Override
    public void dismissDialogs() {
        dismissProgress();
    }

    @Override
    public void onUrisReady(List<Uri> uris) {
        // A null or empty list does nothing. Share failures are only printed.
        if (uris == null || uris.isEmpty())
            return;

        try {
            // Only the first URI is shared.
            FileUtils.shareFile(getContext(), null, null, uris.get(0).toString());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * From PrivacyMediaFragment
     */
    @Override
    protected void onRightIconClick() {
        // The selection is captured before the dialog opens, so decryption uses the photos
        // selected at the time of the click.
        final List<PrivacyPhoto> photos = getSelectedPhotos();
        if (!hasSelection()) {
            return;
        }

        showConfirmDialog(getString(R.string.title_confirm), getString(R.string.msg_confirm_decrypt),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        decryptPhotos(photos);
                    }
                });
    }

    @Override
    protected void onLeftIconClick() {
        if (!hasSelection()) {
            return;
        }
        // Unlike decrypt, the photos are read only after confirmation, inside deleteSelected.
        showConfirmDialog(getString(R.string.title_confirm), getString(R.string.msg_confirm_delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelected();
                    }
                });
    }

    @Override
    protected void onFabClick() {
        // Opens the picker for a result with request code 105, and passes fromViewId along as
        // "view_id".
        Intent intent = new Intent();
        intent.putExtra("fragment_id", 1);
        intent.putExtra("enter_from", "enter_photo");
        intent.putExtra("view_id", fromViewId);
        intent.setClass(getActivity(), SelectMediaActivity.class);
        startActivityForResult(intent, 105);
    }

    @Override
    protected void startUnlockActivity() {
        super.startUnlockActivity();

        // When consumeShareTip returns true, sharing waits for the tip dialog and runs only on the
        // positive button. Otherwise it runs at once. Both paths cap the share at 10 photos:
        // selecting 11 shows a toast and shares nothing.
        if (MediaUtils.consumeShareTip(getActivity())) {
            // Show dialog if needed.
            showConfirmDialog(null, getString(R.string.media_share_dialog_tip_msg), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        List<PrivacyPhoto> photos = getSelectedPhotos();
                        if (photos.size() > 10) {
                            showToast(getString(R.string.msg_max_share_count_tip));
                        } else {
                            presenter.sharePhotos(getContext(), photos);
                        }
                    }
                }
            });
        } else {
            List<PrivacyPhoto> photos = getSelectedPhotos();
            if (photos.size() > 10) {
                showToast(getString(R.string.msg_max_share_count_tip));
                return;
            }
            presenter.sharePhotos(getContext(), photos);
        }
    }

    @Override
    public void onItemLongClick(View view, final int position) {
        // The long-pressed item becomes the first selection. After 500 ms the grid jumps back to
        // the top, but only when that position is below 24.
        selectionBarController.enterSelectionMode(position);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (position < 24) {
                    recyclerView.scrollToPosition(0);
                }
            }
        }, 500);

        hintView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(View view, int position) {
        // In selection mode a tap toggles the item. Otherwise it opens the photo pager at that
        // position.
        if (selectionBarController.isInSelectionMode()) {
            toggleSelection(position);
        } else {
            openPhotoPage(view, position);
        }
    }

    private void openPhotoPage(View view, int position) {
        Intent intent = new Intent(getActivity(), PhotoPageActivity.class);
        // The position is an index into the list currently shown, and the album name, album path
        // and fromViewId travel with it.
        intent.putExtra("position", position);
        intent.putExtra("album_name", albumName);
        intent.putExtra("album_path", albumPath);
        intent.putExtra("view_id", fromViewId);
        startActivity(intent);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A new presenter is built on each attach, and onDetach releases it again.
        presenter = new PrivacyPhotoPresenterImpl(getActivity(), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments, so the fragment must be created through newInstance. Without them,
        // data is null and this line throws.
        Bundle data = getArguments();
        albumName = data.getString("album_name");
        albumPath = data.getString("album_path");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.warn("onDetach, mAdapter release");
        dismissDialogs();

        if (presenter != null) {
            presenter.release();
            presenter = null;
        }


        // Dialogs, presenter, selection snapshot and adapter are released in turn, and each is
        // nulled.
        if (selectedPositions != null) {
            selectedPositions.clear();
            selectedPositions = null;
        }

        if (adapter != null) {
            adapter.release();
            adapter = null;
        }

    }

    @Subscribe
    public void onEventMainThread(ProgressEvent event) {
        // Action strings select the reaction, and any other action is ignored. "update_progress"
        // releases the progress dialog rather than updating it.
        String type = event.action;
        if (TextUtils.equals(type, "show_progress")) {
            showProgress(event.total, event.message);
        } else if (TextUtils.equals(type, "hide_progress")) {
            dismissDialogs();
        } else if (TextUtils.equals(type, "update_progress")) {

            releaseProgressDialog();
        } else if (TextUtils.equals(type, "show_complete")) {
            dismissDialogs();
            showMessage(event.message);
        } else if (TextUtils.equals(type, "show_error")) {
            onOperationError(event.message);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The check avoids a second register call, which EventBus rejects with an exception
            // for a subscriber that is already registered.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // No album name means the all-photos screen: everything loads when fromViewId is -1,
        // otherwise the photos for that id. With a name, only that album loads, narrowed by
        // albumPath.
        if (TextUtils.isEmpty(albumName)) {
            Logger.debug("fromViewID :" + fromViewId);
            if (fromViewId == -1) {
                presenter.checkAndLoadAll();
            } else {
                presenter.checkAndLoadById(fromViewId);
            }
        } else {
            presenter.loadAlbums(albumPath, albumName);
        }
    }

    /**
     * Passing null for both gives the all-photos mode.
     */
    public static PrivacyPhotoFragment newInstance(String path, String name) {
        Bundle data = new Bundle();
        data.putString("album_name", name);
        data.putString("album_path", path);

        PrivacyPhotoFragment inst = new PrivacyPhotoFragment();
        inst.setArguments(data);

        return inst;
    }
}
