/*
 * Lists the hidden videos in a three-column grid, either every video or one album's videos.
 * Long-press selection supports deleting, decrypting and sharing them. The presenter is made in
 * onAttach, starts loading in onViewCreated, and answers through onVideosChanged or
 * onAlbumsLoaded, which both end in showVideos. showVideos compares the old and new item counts to
 * pick which adapter change to announce. getSelectedVideos records the chosen positions in
 * selectedPositions, so that a later, shorter list can animate exactly those removals.
 * ProgressEvent posts on EventBus drive the progress dialogs only while the fragment is resumed.
 */
package com.alsatec.galleryvault.media.video.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import com.alsatec.galleryvault.media.PrivacyMediaFragment;
import com.alsatec.galleryvault.media.SelectCoverActivity;
import com.alsatec.galleryvault.media.SelectMediaActivity;
import com.alsatec.galleryvault.media.callback.ItemClickListener;
import com.alsatec.galleryvault.media.utils.MediaUtils;
import com.alsatec.galleryvault.media.mvp.VideoOperations;
import com.alsatec.galleryvault.media.mvp.VideoView;
import com.alsatec.galleryvault.media.video.VideoPageActivity;
import com.alsatec.galleryvault.media.video.adapter.PrivacyVideoListAdapter;
import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.galleryvault.media.video.bean.VideoAlbum;
import com.alsatec.galleryvault.media.video.presenter.VideoPresenterImpl;
import com.alsatec.galleryvault.util.FileUtils;
import com.alsatec.galleryvault.util.ProgressEvent;
import com.alsatec.tools_privacyspacy.recyclerview.animator.FadeInItemAnimator;
import com.alsatec.tools_privacyspacy.widget.FixGridLayoutManager;
import com.alsatec.tools_privacyspacy.widget.GridSpacingItemDecoration;
import com.fortrust.privatespace.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PrivacyVideoFragment extends PrivacyMediaFragment implements VideoView, ItemClickListener {

    private PrivacyVideoListAdapter adapter;
    private VideoOperations presenter;

    /**
     * getSelectedVideos refills this list, and notifyRemovedItems uses it once and then empties
     * it.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    /** Narrows an album (albumName) to source paths containing this text; may be null. */
    private String albumPath;

    /**
     * Both values go into the arguments and are read back in onCreate. Passing null for both, as
     * PrivacyVideoMainFragment does, selects the all-videos view.
     */
    public static PrivacyVideoFragment newInstance(String albumPath, String albumName) {
        Bundle args = new Bundle();
        args.putString("album_name", albumName);
        args.putString("album_path", albumPath);

        PrivacyVideoFragment fragment = new PrivacyVideoFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void initViews(View root) {
        // The adapter and the inherited selectionBarController are wired to each other, so
        // selection state is shared between them.
        adapter = new PrivacyVideoListAdapter(getActivity());
        adapter.setClickListener(this);
        adapter.setSelectionHelper(selectionBarController);
        selectionBarController.setAdapter(adapter);

        FixGridLayoutManager layoutManager = new FixGridLayoutManager(getActivity(), 3);

        int padding = getResources().getDimensionPixelSize(R.dimen.ey);

        recyclerView = (RecyclerView) root.findViewById(R.id.kb);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(padding));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new FadeInItemAnimator(new DecelerateInterpolator()));
        // New items fade in over 120 ms.
        recyclerView.getItemAnimator().setAddDuration(120);
        initHeader();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Made on attach, which is earlier than onViewCreated where it is first used, and released
        // in onDetach.
        presenter = new VideoPresenterImpl(getActivity(), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is assumed to be present, so instances must come from newInstance, which
        // always sets a bundle.
        Bundle args = getArguments();
        albumName = args.getString("album_name");
        albumPath = args.getString("album_path");
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (presenter != null) {
            presenter.release();
            presenter = null;
        }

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
        // The action string picks the reaction. An action matching none of the branches is
        // ignored.
        String type = event.action;

        if (TextUtils.equals(type, "show_progress")) {
            showProgress(event.total, event.message);
        } else if (TextUtils.equals(type, "hide_progress")) {
            dismissProgress();
        } else if (TextUtils.equals(type, "update_progress")) {
            releaseProgressDialog();
        } else if (TextUtils.equals(type, "show_complete")) {
            // On completion the progress dialog is closed first, and then the message is reported.
            dismissProgress();
            onOperationComplete(event.message);
        } else if (TextUtils.equals(type, "show_error")) {
            onOperationError(event.message);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering on pause means progress events reach this fragment only while it is
        // resumed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // EventBus throws when an already registered subscriber registers again, so
            // registration happens only if it is missing.
            if (!(EventBus.getDefault().isRegistered(this))) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no album name, checkAndLoad loads everything. Otherwise the presenter loads the
        // named album, narrowed by albumPath.
        if (TextUtils.isEmpty(albumName)) {
            presenter.checkAndLoad();
        } else {
            presenter.loadAlbums(albumPath, albumName);
        }
    }

    @Override
    public void onVideosChanged(List<PrivacyVideo> videos) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        dismissProgress();

        // The add button returns only in the all-videos view and is never shown for a single
        // album.
        if (TextUtils.isEmpty(albumName)) {
            fab.setVisibility(View.VISIBLE);
        }

        showVideos(videos);
    }

    @Override
    public void onVideosLoaded(List<PrivacyVideo> videos) {
    }

    @Override
    public void onAlbumsLoaded(List<VideoAlbum> albums) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        dismissProgress();

        if (TextUtils.isEmpty(albumName)) {
            fab.setVisibility(View.VISIBLE);
        }

        // An empty result shows the empty view and leaves the adapter's contents as they were.
        if (albums == null || albums.isEmpty()) {
            actionView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            // Each album's videos are joined into one flat list, keeping the album order, and then
            // shown.
            List<PrivacyVideo> videos = new ArrayList<>();
            for (VideoAlbum album : albums) {
                videos.addAll(album.getVideos());
            }
            showVideos(videos);
        }
    }

    @Override
    public void onUrisReady(List<Uri> uris) {
        if (uris == null || uris.isEmpty()) {
            return;
        }

        // Only the first ready URI is shared; any others are ignored.
        FileUtils.shareFile(getContext(), null, null, uris.get(0).toString());
    }

    @Override
    public void showMessage(String message) {
        onOperationComplete(message);
    }

    @Override
    public void showError(String message) {
        onOperationError(message);
    }

    @Override
    protected void onLeftIconClick() {
        // Delete needs at least one selected position; with none, only a toast appears.
        if (selectionBarController.getSelectedPositions().size() <= 0) {
            Toast.makeText(getActivity(), getString(R.string.msg_empty_selected), Toast.LENGTH_SHORT).show();
            return;
        }

        showDeleteConfirm();
    }

    @Override
    protected void onRightIconClick() {
        // The selection is captured now, so the dialog acts on the videos chosen when it opened,
        // even if the selection changes later.
        final List<PrivacyVideo> videos = getSelectedVideos();
        if (videos.size() <= 0) {
            Toast.makeText(getActivity(), getString(R.string.msg_empty_selected), Toast.LENGTH_SHORT).show();
            return;
        }

        showConfirmDialog(getString(R.string.title_confirm), getString(R.string.msg_confirm_decrypt), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                decryptVideos(videos);
            }
        });
    }

    @Override
    protected void onFabClick() {
        Intent intent = new Intent();
        intent.putExtra("fragment_id", 2);
        intent.putExtra("enter_from", "enter_video");
        intent.setClass(getActivity(), SelectMediaActivity.class);
        startActivity(intent);
    }

    /**
     * The base runs this for the share icon (R.id.gw), so sharing follows the unlock request.
     */
    @Override
    protected void startUnlockActivity() {
        // The base handling runs first. When MediaUtils.consumeShareTip returns true, the tip
        // dialog comes before sharing, and sharing goes ahead only on its positive button;
        // otherwise sharing starts at once.
        super.startUnlockActivity();

        if (MediaUtils.consumeShareTip(getActivity())) {
            showConfirmDialog(null, getString(R.string.media_share_dialog_tip_msg), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // More than 10 selected videos are refused with the limit tip instead of
                        // exporting.
                        if (getSelectedVideos().size() > 10) {
                            showToast(getString(R.string.msg_max_share_count_tip));
                            return;
                        }

                        presenter.shareVideos(getContext(), getSelectedVideos());
                    }
                }
            });
        } else {
            // The same limit applies here: 11 selected videos give the tip, while 10 are shared.
            if (getSelectedVideos().size() > 10) {
                showToast(getString(R.string.msg_max_share_count_tip));
                return;
            }

            // getSelectedVideos runs again here, rebuilding the list and refilling
            // selectedPositions.
            presenter.shareVideos(getContext(), getSelectedVideos());
        }
    }

    /**
     * Runs from initViews, once the base class has bound the title (backButton) and the empty
     * view (actionView).
     */
    private void initHeader() {
        // A missing album name gives the generic title. Otherwise only the last path segment is
        // shown, so "x/y/Trips" becomes "Trips".
        if (TextUtils.isEmpty(albumName)) {
            backButton.setText(R.string.video_privacy_title);
        } else {
            backButton.setText(new File(albumName).getName());
        }

        actionView.setText(R.string.video_privacy_empty_tip);
        Drawable drawable = getResources().getDrawable(R.drawable.c5);
        actionView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    /**
     * Opens the cover picker for videos. When the adapter has a video at position 0, that video's
     * id is passed, and the extra is left out otherwise. PrivacyVideoMainFragment calls this from
     * its toolbar menu.
     */
    public void selectCover() {
        Intent intent = new Intent(getActivity(), SelectCoverActivity.class);

        PrivacyVideo video = adapter.getVideo(0);
        intent.putExtra("media_type", 1);
        if (video != null) {
            intent.putExtra("media_id", video.getId());
        }
        startActivity(intent);
    }

    /**
     * PrivacyVideoListAdapter reports a long press here. It only starts selection; while already
     * selecting it does nothing, and the add button is hidden for the duration.
     */
    @Override
    public void onItemLongClick(View view, int position) {
        if (!selectionBarController.isInSelectionMode()) {
            selectionBarController.enterSelectionMode(position);
            fab.setVisibility(View.GONE);
        }
    }

    /**
     * PrivacyVideoListAdapter reports a tap here: it toggles the item while selecting, and
     * otherwise opens the video full screen.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (selectionBarController.isInSelectionMode()) {
            toggleSelection(position);
        } else {
            openVideoPage(view, position);
        }
    }

    /**
     * Receives the new list from both loading callbacks. It picks one adapter notice by comparing
     * counts. For example, going from 5 to 8 items announces 3 inserted rows at the start and
     * scrolls to the top. Going from 8 to 5 goes through notifyRemovedItems, and equal counts
     * refresh all rows.
     */
    private void showVideos(List<PrivacyVideo> videos) {
        // A null list shows the empty view and leaves the adapter unchanged.
        if (videos == null) {
            actionView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }

        // The old count must be read before setVideos, because afterwards it would already equal
        // the new size.
        int itemCount = adapter.getItemCount();
        int newItems = videos.size();
        adapter.setVideos(videos);

        if (newItems > 0) {
            actionView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            if (itemCount < newItems) {
                int positionStart = 0;
                adapter.notifyItemRangeInserted(positionStart, newItems - itemCount);
                recyclerView.smoothScrollToPosition(positionStart);
            } else if (itemCount > newItems) {
                notifyRemovedItems();
            } else {
                adapter.notifyItemRangeChanged(0, newItems);
            }

            // The inherited check receives both the old and the new count.
            checkUpdateMedia(itemCount, newItems);
        } else {
            actionView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();  // Reset the view.
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds or removes the position from the selection.
     */
    protected void toggleSelection(int position) {
        if (selectionBarController.isSelected(position)) {
            selectionBarController.deselect(position);
        } else {
            selectionBarController.select(position);
        }

        // Check the selection count.
        if (selectionBarController.getSelectedPositions().isEmpty() && TextUtils.isEmpty(albumName)) {
            fab.setVisibility(View.VISIBLE);
        }
    }

    // Get video list of the selected positions.
    private List<PrivacyVideo> getSelectedVideos() {
        // As a side effect, this replaces selectedPositions with the current selection, keeping it
        // in the same order as the returned videos.
        selectedPositions.clear();
        List<PrivacyVideo> selections = new ArrayList<>();
        for (Integer position : selectionBarController.getSelectedPositions()) {
            PrivacyVideo video = adapter.getVideo(position);
            selections.add(video);
            selectedPositions.add(position);
        }
        return selections;
    }

    private void notifyRemovedItems() {
        // If no positions were recorded, the adapter cannot tell which rows went, so the whole
        // list is refreshed.
        if (selectedPositions.isEmpty()) {
            adapter.notifyDataSetChanged();
        } else {
            // Be sure that the last position is first in the list.
            Collections.sort(selectedPositions);
            // Removing the highest position first keeps the lower ones valid. With rows 2 and 5,
            // row 5 goes first, then row 2; in the other order, row 5 would already have moved to
            // 4.
            Collections.reverse(selectedPositions);

            for (Integer position : selectedPositions) {
                adapter.notifyItemRemoved(position);
            }
            // Cleared so that these positions are applied only once.
            selectedPositions.clear();
        }
    }


    private void deleteSelected() {
        // Delete acts only while selection mode is active.
        if (!selectionBarController.isInSelectionMode()) {
            return;
        }

        // The videos and their positions are captured before selection mode ends. If the list
        // shown next is shorter, notifyRemovedItems can then animate exactly these rows.
        List<PrivacyVideo> videos = getSelectedVideos();
        selectionBarController.exitSelection();
        presenter.deleteVideos(videos);
    }

    private void showDeleteConfirm() {
        // Not cancelable, so only OK, which deletes, or Cancel closes it.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(R.string.title_confirm)
                .setMessage(R.string.msg_confirm_delete)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelected();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
    }

    private void decryptVideos(List<PrivacyVideo> videos) {
        presenter.decryptVideos(videos);
    }

    private void openVideoPage(View view, int position) {
        Intent intent = new Intent(getActivity(), VideoPageActivity.class);
        // Passes the tapped position along with the album name and path this list was loaded with.
        intent.putExtra("position", position);
        intent.putExtra("album_name", albumName);
        intent.putExtra("album_path", albumPath);
        startActivity(intent);
    }
}
