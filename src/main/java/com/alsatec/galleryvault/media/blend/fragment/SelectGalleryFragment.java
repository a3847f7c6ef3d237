/*
 * Shows a three-column grid of media for picking, lets the user toggle items, and hands the chosen
 * items to a presenter for encryption. The presenter is created on attach and asked to load media
 * once the view exists. It reports back through onMediaLoaded, which fills the adapter and
 * switches between the grid and an empty-state text. On confirm, the selection goes to one of
 * three presenter calls, chosen by the "enter_from" argument read in onCreate and, for photo/video
 * entry, by selectedIndex. Progress during that work arrives as EventBus ProgressEvents that show,
 * stop or dismiss dialogs; registration in onCreate pairs with unregistration and release of
 * presenter and adapter in onDestroy.
 */
package com.alsatec.galleryvault.media.blend.fragment;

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
import common.util.log.Logger;

import com.alsatec.galleryvault.media.SelectMediaFragment;
import com.alsatec.galleryvault.media.blend.adapter.MediaGridAdapter;
import com.alsatec.galleryvault.media.blend.bean.PrivacyMedia;
import com.alsatec.galleryvault.media.blend.bean.PrivacyMediaList;
import com.alsatec.galleryvault.media.blend.presenter.MediaPresenterImpl;
import com.alsatec.galleryvault.media.callback.ItemClickListener;
import com.alsatec.galleryvault.media.mvp.MediaListView;
import com.alsatec.galleryvault.media.mvp.MediaPickerView;
import com.alsatec.galleryvault.ui.SpacingItemDecoration;
import com.alsatec.galleryvault.util.ProgressEvent;
import com.alsatec.tools_privacyspacy.recyclerview.animator.CoverItemAnimator;
import com.alsatec.tools_privacyspacy.widget.FixGridLayoutManager;
import com.fortrust.privatespace.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SelectGalleryFragment extends SelectMediaFragment implements MediaListView, ItemClickListener {

    private MediaGridAdapter adapter;
    private MediaPickerView presenter;

    public SelectGalleryFragment() {
    }

    /**
     * Stores the entry point under "enter_from"; onCreate copies it into currentPath, which
     * addMediaToPrivacy compares against "enter_photo_video" and "enter_album".
     */
    public static SelectGalleryFragment newInstance(String enterFrom) {
        Bundle bundle = new Bundle();
        bundle.putString("enter_from", enterFrom);
        SelectGalleryFragment selectMediaFragment = new SelectGalleryFragment();
        selectMediaFragment.setArguments(bundle);
        return selectMediaFragment;
    }

    /**
     * Does nothing for a null or empty list, an empty currentPath, or a currentPath matching
     * neither known value. For "enter_photo_video", a selectedIndex of -1 picks plain
     * encryptMedia, and any other index is passed with the list to encryptMediaToView.
     * "enter_album" always goes to encryptMediaToAlbum.
     */
    private void addMediaToPrivacy(List<PrivacyMedia> list) {
        if(list != null && !list.isEmpty() && !TextUtils.isEmpty(currentPath)) {
            Logger.warn("addMediaToPrivacy, enterFrom:" + currentPath);
            if (TextUtils.equals(currentPath, "enter_photo_video")) {
                if (selectedIndex == -1) {
                    presenter.encryptMedia(list);
                } else {
                    presenter.encryptMediaToView(list, selectedIndex);
                }
            } else if (TextUtils.equals(currentPath, "enter_album")) {
                presenter.encryptMediaToAlbum(list);
            }
        }
    }

    @Override
    protected void initContentView(View view) {
        // Three columns per row; the item animator set below plays add animations over 100 ms with
        // an accelerating curve, which is what the front inserts in onMediaLoaded use.
        FixGridLayoutManager manager = new FixGridLayoutManager(this.getActivity(), 3);
        SpacingItemDecoration decoration = new SpacingItemDecoration();
        this.adapter = new MediaGridAdapter(this.getActivity());
        this.adapter.setItemClickListener(this);
        this.recyclerView = (RecyclerView)view.findViewById(R.id.kb);
        this.recyclerView.setLayoutManager(manager);
        this.recyclerView.addItemDecoration(decoration);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setItemAnimator(new CoverItemAnimator(new AccelerateInterpolator()));
        this.recyclerView.getItemAnimator().setAddDuration(100L);
    }

    @Override
    public void onAlbumsLoaded(List<PrivacyMediaList> albums) {
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    @Override
    public void onItemClick(View view, int position) {
        // A tap while the selection bar is hidden starts a fresh selection, so resetSelection runs
        // before the toggle.
        if(!selectionBar.isShown()) {
            this.resetSelection();
        }

        if(!this.adapter.isSelected(position)) {
            this.adapter.selectItem(position);
        } else {
            this.adapter.deselectItem(position);
        }

        // Only the tapped cell is redrawn, so its selected look matches the adapter's state.
        this.adapter.notifyItemChanged(position);
        // Deselecting the last item, for example tapping the only selected cell a second time,
        // leaves selection mode through cancelSelection.
        if(this.adapter.getSelectedMedias().isEmpty()) {
            this.cancelSelection();
        }
    }

    @Override
    public void onMediaLoaded(List<PrivacyMedia> list) {
        // Every dialog is closed before the result is shown. A null list only shows the
        // empty-state text and hides the grid, leaving the adapter's previous list in place.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        dismissDialogs();
        if(list == null) {
            actionText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            // The count is read before setMediaList replaces the list, so the branches below
            // compare the old size with the new one.
            int oldSize = adapter.getItemCount();
            int newSize = list.size();
            adapter.setMediaList(list);
            if (newSize > 0) {
                actionText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // Growth is announced as an insert at the front. For example, going from 4 to 7
                // items inserts 3 at position 0. A shrink to a non-zero size removes the
                // trailing items and refreshes the rest.
                if (oldSize < newSize) {
                    adapter.notifyItemRangeInserted(0, newSize - oldSize);
                } else if (oldSize <= newSize) {
                    adapter.notifyItemRangeChanged(0, newSize);
                } else {
                    // Example: going from 7 items to 4 removes positions 4 to 6, then refreshes
                    // positions 0 to 3.
                    adapter.notifyItemRangeRemoved(newSize, oldSize - newSize);
                    adapter.notifyItemRangeChanged(0, newSize);
                }
            } else {
                // An empty list shows the empty-state tip, drops all old rows with a single
                // notifyDataSetChanged, and hides the grid.
                actionText.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onMediaFiltered(List<PrivacyMedia> list) {
    }

    @Override
    protected void setupViews(View view) {
        // Runs the base setup first, then fills in the inherited header and empty-state views;
        // actionIcon stays hidden even though an image is assigned.
        super.setupViews(view);
        backText.setText(R.string.media_select_title);
        actionIcon.setVisibility(View.GONE);
        actionIcon.setImageResource(R.drawable.c0);
        actionText.setText(R.string.photo_select_empty_tip);
        Drawable drawable = this.getResources().getDrawable(R.drawable.c2);

        // The drawable goes in the top slot, so it sits above the empty-state tip; the other three
        // sides stay empty.
        actionText.setCompoundDrawablesWithIntrinsicBounds((Drawable)null, drawable, (Drawable)null, (Drawable)null);
    }

    @Override
    protected void onConfirm() {
        // Nothing happens once onDestroy has cleared the adapter or when it has no selection list.
        if(this.adapter != null && this.adapter.getSelectedMedias() != null) {
            this.addMediaToPrivacy(this.adapter.getSelectedMedias());
        }
    }

    @Override
    protected void onMoreClick() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with a non-empty "gallery_select_result" string list is handled, and
        // those strings go to the inherited onItemsSelected. Any other request code, a null intent
        // or an empty list is ignored after the base call.
        if(requestCode == 1 && data != null) {
            ArrayList<String> galleryResultList = data.getStringArrayListExtra("gallery_select_result");
            if(galleryResultList != null && !galleryResultList.isEmpty()) {
                this.onItemsSelected(galleryResultList);
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenter is created once and kept across reattachment; it must exist before
        // onViewCreated calls loadMedia.
        if(this.presenter == null) {
            this.presenter = new MediaPresenterImpl(this.getActivity(), this);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must not be null here, so the fragment has to come from newInstance or
        // carry equivalent arguments.
        currentPath = this.getArguments().getString("enter_from");
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering before the releases below stops further ProgressEvents from reaching this
        // fragment.
        EventBus.getDefault().unregister(this);
        dismissDialogs();
        if(this.presenter != null) {
            this.presenter.release();
            this.presenter = null;
        }

        if(this.adapter != null) {
            this.adapter.release();
            this.adapter = null;
        }

    }

    @Subscribe
    public void onEventMainThread(ProgressEvent event) {
        // Each action string maps to one dialog call, and an unknown action is ignored.
        String action = event.action;
        if(TextUtils.equals(action, "show_progress")) {
            showLoading(event.total, event.message);
        } else if (TextUtils.equals(action, "hide_progress")) {
            dismissDialogs();
        } else if (TextUtils.equals(action, "update_progress")) {
            stopDialogs();
        } else if (TextUtils.equals(action, "show_complete")) {
            // The ripple dialog closes the picker when its exit animation ends.
            if (loadingDialog != null) {
                // Set before dismissDialogs; when loadingDialog is null, the dialogs are still
                // dismissed but nothing is flagged.
                loadingDialog.setFinishOnComplete(true);
            }
            dismissDialogs();
        } else if (TextUtils.equals(action, "show_error")) {
            String message = event.message;
            dismissLoadingOnError(message);
            // Only messages containing this exact text get the extra confirm dialog; any other
            // error just closes the dialogs.
            if (message != null && message.contains("Error access SD card, permission denied")) {
                showConfirmDialog("", getString(R.string.msg_sdcard_no_permission), null);
            }
        }
    }

    @Override
    public void showMessage(String message) {
        // The message text is never displayed. The call runs onDestroy's cleanup (unregister,
        // release presenter and adapter) and then finishes the host activity.
        this.onDestroy();
        this.getActivity().finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Glide requests bound to the activity stay paused while the fragment is paused and
        // restart in onResume.
        Glide.with(this.getActivity()).pauseRequests();
    }

    @Override
    public void onResume() {
        super.onResume();
        Glide.with(this.getActivity()).resumeRequests();
    }

    @Override
    protected void clearSelection() {
        this.adapter.clearSelection();
        // Any number of cells may have lost their selected state, so every cell is redrawn.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onUrisLoaded(List<Uri> uris) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts after the base view setup; its result arrives in onMediaLoaded.
        presenter.loadMedia();
    }

    public void dismissLoadingOnError(String msg) {
        // The message is not used; onEventMainThread decides separately whether the SD-card dialog
        // appears.
        dismissDialogs();
    }
}
