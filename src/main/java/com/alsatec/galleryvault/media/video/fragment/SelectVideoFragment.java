/*
 * Shows the device videos as a pickable grid and hands the picked ones to the presenter. onAttach
 * creates the presenter, onCreate stores enter_from in currentPath and registers for EventBus, and
 * onViewCreated starts loadVideos, whose result comes back through onVideosLoaded. Taps toggle
 * selection in the adapter, and onConfirm passes the picked videos to the presenter.
 * ProgressEvents posted during hiding drive the loading dialogs until completion closes the
 * screen. onDestroy unregisters and releases the presenter and adapter, and later calls check for
 * null.
 */
package com.alsatec.galleryvault.media.video.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.bumptech.glide.Glide;

import com.alsatec.galleryvault.media.SelectMediaFragment;
import com.alsatec.galleryvault.media.callback.ItemClickListener;
import com.alsatec.galleryvault.media.mvp.VideoView;
import com.alsatec.galleryvault.media.video.adapter.SelectableVideoAdapter;
import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.galleryvault.media.video.bean.VideoAlbum;
import com.alsatec.galleryvault.media.video.presenter.VideoPresenterImpl;
import com.alsatec.galleryvault.util.ProgressEvent;
import com.alsatec.tools_privacyspacy.recyclerview.animator.FadeInItemAnimator;
import com.alsatec.tools_privacyspacy.widget.FixGridLayoutManager;
import com.alsatec.tools_privacyspacy.widget.GridSpacingItemDecoration;
import com.fortrust.privatespace.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The video picker that SelectMediaActivity hosts for fragment_id 2: the device gallery's videos
 * (the presenter's loadVideos) in a grid; tapping picks them, and confirm hides the picked ones
 * through FileProcesseService, directly ("enter_video") or into an album named after each video's
 * folder ("enter_album"). The screen closes when the service reports completion.
 */
public class SelectVideoFragment extends SelectMediaFragment implements VideoView, ItemClickListener {

    private SelectableVideoAdapter adapter;
    private VideoPresenterImpl presenter;

    /** enter_from is "enter_video" (the video grid) or "enter_album" (the albums tab). */
    public static SelectVideoFragment newInstance(String enterFrom) {
        Bundle args = new Bundle();
        // Kept in the arguments so onCreate can read it back, also after the fragment is
        // recreated.
        args.putString("enter_from", enterFrom);
        SelectVideoFragment fragment = new SelectVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initContentView(View contentView) {
        adapter = new SelectableVideoAdapter(getActivity());
        adapter.setClickListener(this);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.kb);
        recyclerView.setLayoutManager(new FixGridLayoutManager(getActivity(), 3));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.ey)));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new FadeInItemAnimator(new DecelerateInterpolator()));
    }

    @Override
    protected void setupViews(View view) {
        super.setupViews(view);
        backText.setText(R.string.video_select_title);
        // The photo picker's device-albums button has no video counterpart.
        actionIcon.setVisibility(View.GONE);
        actionText.setText(R.string.video_select_empty_tip);
        Drawable topDrawable = getResources().getDrawable(R.drawable.c5);
        actionText.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    /**
     * SelectableVideoAdapter reports a tap here: it picks or unpicks the video; the first pick
     * shows the confirm bar and unpicking the last one hides it.
     */
    @Override
    public void onItemClick(View view, int position) {
        // While the bar is hidden this tap starts a new selection, so resetSelection runs before
        // the toggle.
        if (!selectionBar.isShown()) {
            resetSelection();
        }
        if (adapter.isSelected(position)) {
            adapter.deselect(position);
        } else {
            adapter.select(position);
        }
        // Only the tapped cell is rebound to show its new state.
        adapter.notifyItemChanged(position);
        // Unpicking the last video ends selection mode.
        if (adapter.getSelectedVideos().isEmpty()) {
            cancelSelection();
        }
    }

    @Override
    protected void onConfirm() {
        // Nothing happens with no picks, or once onDestroy has released the adapter and presenter.
        if (adapter == null || adapter.getSelectedVideos().isEmpty() || presenter == null) {
            return;
        }
        ArrayList<PrivacyVideo> videos = new ArrayList<>(adapter.getSelectedVideos());
        // An album entry hides the videos into the folder's album.
        if (TextUtils.equals(currentPath, "enter_album")) {
            presenter.encryptVideosToAlbum(videos);
        } else {
            // Any other currentPath, including null, hides the videos directly.
            presenter.encryptVideos(videos);
        }
    }

    @Override
    protected void clearSelection() {
        adapter.clearSelection();
    }

    @Override
    public void onVideosLoaded(List<PrivacyVideo> videos) {
        // The dialogs close whether or not any videos were found.
        dismissDialogs();
        if (videos == null || videos.isEmpty()) {
            // An empty gallery shows the tip text in place of the grid.
            actionText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }
        actionText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setVideos(videos);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAlbumsLoaded(List<VideoAlbum> albums) {
    }

    @Override
    public void showMessage(String message) {
    }

    @Override
    public void onUrisReady(List<Uri> uris) {
    }

    @Override
    public void onVideosChanged(List<PrivacyVideo> updated) {
    }

    @Override
    public void showError(String message) {
        // Errors from the presenter only close the dialogs; the message is not shown.
        dismissDialogs();
    }

    @Subscribe
    public void onEventMainThread(ProgressEvent event) {
        // The action string picks the dialog step: show, hide, stop, complete or error.
        String type = event.action;
        if (TextUtils.equals(type, "show_progress")) {
            showLoading(event.total, event.message);
        } else if (TextUtils.equals(type, "hide_progress")) {
            dismissDialogs();
        } else if (TextUtils.equals(type, "update_progress")) {
            stopDialogs();
        } else if (TextUtils.equals(type, "show_complete")) {
            // The ripple dialog closes the picker when its exit animation ends.
            if (loadingDialog != null) {
                loadingDialog.setFinishOnComplete(true);
            }
            dismissDialogs();
        } else if (TextUtils.equals(type, "show_error")) {
            dismissDialogs();
            String msg = event.message;
            // Only the SD-card permission message gets a dialog; other errors just close the
            // dialogs.
            if (msg != null && msg.contains("Error access SD card, permission denied")) {
                showConfirmDialog("", getString(R.string.msg_sdcard_no_permission), null);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An existing presenter is kept when the fragment attaches again.
        if (presenter == null) {
            presenter = new VideoPresenterImpl(getActivity(), this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // currentPath holds enter_from, which onConfirm uses to choose the hiding call.
        currentPath = getArguments().getString("enter_from");
        // Registration lasts from onCreate to onDestroy, so progress events arrive even while the
        // view is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only once the views exist, because onVideosLoaded updates them.
        presenter.loadVideos();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Thumbnail loading pauses while the fragment is not in front and resumes in onResume.
        Glide.with(getActivity()).pauseRequests();
    }

    @Override
    public void onResume() {
        super.onResume();
        Glide.with(getActivity()).resumeRequests();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        dismissDialogs();
        // The presenter and adapter are set to null after release so later calls see them as gone.
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }
}
