/*
 * Lets the user pick device photos in a four-column grid and hands the chosen paths to a presenter
 * for encryption. The presenter is created on attach, and once the view exists it is asked for
 * photo paths, which come back through onPathsReady and fill the adapter. Taps toggle selection in
 * the adapter. Confirming, or a path list returned by the album screen, goes through
 * onItemsSelected, where the "enter_from" argument picks the presenter call. Progress of that work
 * arrives as ProgressEvent posts on the event bus and drives the inherited loading dialogs.
 */
package com.alsatec.galleryvault.media.Photo.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.bumptech.glide.Glide;

import com.alsatec.galleryvault.media.Photo.SelectAlbumActivity;
import com.alsatec.galleryvault.media.Photo.c.PhotoPickerAdapter;
import com.alsatec.galleryvault.media.Photo.bean.PhotoAlbum;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;
import com.alsatec.galleryvault.media.Photo.f.PrivacyPhotoPresenterImpl;
import com.alsatec.galleryvault.media.SelectMediaFragment;
import com.alsatec.galleryvault.media.callback.ItemClickListener;
import com.alsatec.galleryvault.media.mvp.PhotoOperations;
import com.alsatec.galleryvault.media.mvp.PhotoView;
import com.alsatec.galleryvault.ui.SpacingItemDecoration;
import com.alsatec.galleryvault.util.ProgressEvent;
import com.alsatec.tools_privacyspacy.recyclerview.animator.CoverItemAnimator;
import com.alsatec.tools_privacyspacy.widget.FixGridLayoutManager;
import com.fortrust.privatespace.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SelectPhotoFragment extends SelectMediaFragment implements PhotoView, ItemClickListener {
    /**
     * Holds the grid's paths and selection state; onDestroy releases it and drops the reference.
     */
    private PhotoPickerAdapter photoAdapter;
    /**
     * Created once in onAttach and dropped in onDestroy; onViewCreated relies on it already
     * existing.
     */
    private PhotoOperations presenter;

    /**
     * Stores the entry point under "enter_from"; onCreate reads the arguments without a null
     * check, so the fragment must be built through this factory.
     */
    public static SelectPhotoFragment newInstance(String enterFrom) {
        Bundle args = new Bundle();
        args.putString("enter_from", enterFrom);
        SelectPhotoFragment fragment = new SelectPhotoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens SelectAlbumActivity with request code 1; onActivityResult handles that code by reading
     * the returned path list.
     */
    private void applyTheme() {
        Intent intent = new Intent(getActivity(), SelectAlbumActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void initContentView(View contentView) {
        // Four spans, the spacing decoration and a cover-style add animation of 100 ms are set up
        // together; the adapter reports taps back to this fragment.
        FixGridLayoutManager layoutManager = new FixGridLayoutManager(getActivity(), 4);
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration();
        this.photoAdapter = new PhotoPickerAdapter(getActivity());
        this.photoAdapter.setListener(this);
        this.recyclerView = (RecyclerView) contentView.findViewById(R.id.kb);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.addItemDecoration(itemDecoration);
        this.recyclerView.setAdapter(this.photoAdapter);
        this.recyclerView.setItemAnimator(new CoverItemAnimator(new AccelerateInterpolator()));
        this.recyclerView.getItemAnimator().setAddDuration(100);
    }

    @Override
    public void onItemLongClick(View view, int pos) {
    }

    @Override
    public void onItemClick(View view, int pos) {
        // A tap while the selection bar is hidden starts a fresh selection before the tapped item
        // is toggled.
        if(!selectionBar.isShown()) {
            resetSelection();
        }

        // Toggles the tapped item and redraws only that cell.
        if (!this.photoAdapter.isSelected(pos)) {
            this.photoAdapter.select(pos);
        } else {
            this.photoAdapter.deselect(pos);
        }
        photoAdapter.notifyItemChanged(pos);

        // Deselecting the last item leaves selection mode.
        if (this.photoAdapter.getSelectedPaths().isEmpty()) {
            cancelSelection();
        }
    }

    @Override
    protected void setupViews(View view) {
        super.setupViews(view);
        backText.setText(R.string.photo_select_title);
        this.actionIcon.setVisibility(View.VISIBLE);
        this.actionIcon.setImageResource(R.drawable.c0);
        actionText.setText(R.string.photo_select_empty_tip);
        Drawable topDrawable = getResources().getDrawable(R.drawable.c2);
        actionText.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
    }

    @Override
    public void onPathsReady(List<String> paths) {
        // Every load result first closes the progress UI, whatever the list holds.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        dismissDialogs();
        // A null list shows the empty tip and hides the grid, the same as an empty list does.
        if (paths == null) {
            actionText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            // The old count is read before setPaths replaces the data so the right notify call can
            // be chosen: 10 to 12 reports 2 items inserted at the start, 12 to 12 reaches the
            // second branch (equal counts) and rebinds all 12, and 12 to 10 falls through to a
            // full refresh.
            int oldCount = photoAdapter.getItemCount();
            int newCount = paths.size();
            photoAdapter.setPaths(paths);
            if (newCount > 0) {
                actionText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                if (oldCount < newCount) {
                    photoAdapter.notifyItemRangeInserted(0, newCount - oldCount);
                } else if (oldCount <= newCount) {
                    photoAdapter.notifyItemRangeChanged(0, newCount);
                } else {
                    photoAdapter.notifyDataSetChanged();
                }
            } else {
                actionText.setVisibility(View.VISIBLE);
                photoAdapter.notifyDataSetChanged();
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onUrisReady(List<Uri> uris) {
    }

    @Override
    protected void onConfirm() {
        if (photoAdapter != null && photoAdapter.getSelectedPaths() != null) {
            selectedPaths.clear();
            for (String path : photoAdapter.getSelectedPaths()) {
                selectedPaths.add("file://" + path);
            }
            onItemsSelected(selectedPaths);
        }
    }

    @Override
    protected void onMoreClick() {
        applyTheme();
    }

    @Override
    protected void clearSelection() {
        // Uses a full refresh because any selected cell may need redrawing.
        photoAdapter.clearSelection();
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Only request code 1, from the album screen, is handled; a missing intent or a null or
        // empty "gallery_select_result" list does nothing.
        switch (requestCode) {
            case 1:
                if (imageReturnedIntent != null) {
                    ArrayList<String> selected = imageReturnedIntent.getStringArrayListExtra("gallery_select_result");
                    if (selected != null && !selected.isEmpty()) {
                        onItemsSelected(selected);
                    }
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    @Override
    protected void onItemsSelected(List<String> paths) {
        // Does nothing for null or empty paths or an unset entry point; an entry point other than
        // the two known values is also ignored.
        if (paths != null && !paths.isEmpty() && !TextUtils.isEmpty(currentPath)) {
            if (TextUtils.equals(currentPath, "enter_photo")) {
                // When selectedIndex is -1 the paths are hidden on their own; any other index
                // hides them into that view.
                if (selectedIndex == -1) {
                    this.presenter.encryptPhotos(paths);
                } else {
                    this.presenter.encryptPhotosToView(paths, selectedIndex);
                }
            } else if (TextUtils.equals(currentPath, "enter_album")) {
                // From the album entry point the paths go to the album call, which takes no index.
                this.presenter.encryptPhotosToAlbum(paths);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The null check keeps the existing presenter when the fragment is attached again.
        if (this.presenter == null) {
            this.presenter = new PrivacyPhotoPresenterImpl(getActivity(), this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        currentPath = bundle.getString("enter_from");
        // Registered here and unregistered in onDestroy, so ProgressEvent posts reach
        // onEventMainThread for the fragment's whole life.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Releases the presenter and the adapter and drops both references.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        dismissDialogs();
        if (this.presenter != null) {
            this.presenter.release();
            this.presenter = null;
        }
        if (this.photoAdapter != null) {
            this.photoAdapter.release();
            this.photoAdapter = null;
        }
    }

    @Subscribe
    public void onEventMainThread(ProgressEvent event) {
        // Maps each action string to a dialog call and ignores unknown actions; here
        // "update_progress" only stops the dialogs and does not update a count.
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
            // Any error closes the dialogs; a message about SD card permission also shows an
            // explanation dialog with no listener.
            String msg = event.message;
            onErrorMessage(msg);
            if (msg!=null && msg.contains("Error access SD card, permission denied")) {
                showConfirmDialog("", getString(R.string.msg_sdcard_no_permission), null);
            }
        }
    }

    public void onErrorMessage(String msg) {
        dismissDialogs();
    }

    @Override
    public void showMessage(String msg) {
        // Any presenter message ends the picker: the fragment's own teardown runs, then the host
        // activity finishes.
        onDestroy();
        getActivity().finish();
    }

    @Override
    public void onAlbumsLoaded(List<PhotoAlbum> albums) {
    }

    @Override
    public void onPhotosLoaded(List<PrivacyPhoto> photos) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Glide image loads pause while the fragment is paused and restart in onResume.
        Glide.with(getActivity()).pauseRequests();
    }

    @Override
    public void onResume() {
        super.onResume();
        Glide.with(getActivity()).resumeRequests();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the path load, whose results come back through onPathsReady.
        presenter.loadPhotoPaths();
    }

}
