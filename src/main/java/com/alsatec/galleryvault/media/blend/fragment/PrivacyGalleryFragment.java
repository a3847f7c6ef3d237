/*
 * Shows PrivacyMedia in a three-column grid and runs delete, decrypt and share on the user's
 * selection. onViewCreated asks the presenter, created in onAttach, to load all media, one tile's
 * media or one album. The presenter answers through onMediaFiltered or onAlbumsLoaded, and both
 * hand the list to updateData, which swaps the adapter list and picks the item animation.
 * Selection lives in the base class's selectionBarController. getSelectedMedia also copies the
 * chosen positions into selectedPositions, so the removals can be animated after the presenter
 * reloads. Progress events from EventBus arrive only between onResume and onPause.
 */
package com.alsatec.galleryvault.media.blend.fragment;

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

import com.alsatec.galleryvault.media.PrivacyMediaFragment;
import com.alsatec.galleryvault.media.SelectCoverActivity;
import com.alsatec.galleryvault.media.SelectMediaActivity;
import com.alsatec.galleryvault.media.blend.MediaPageActivity;
import com.alsatec.galleryvault.media.blend.adapter.PhotoGridAdapter;
import com.alsatec.galleryvault.media.blend.bean.PrivacyMedia;
import com.alsatec.galleryvault.media.blend.bean.PrivacyMediaList;
import com.alsatec.galleryvault.media.blend.presenter.MediaPresenterImpl;
import com.alsatec.galleryvault.media.callback.ItemClickListener;
import com.alsatec.galleryvault.media.utils.MediaUtils;
import com.alsatec.galleryvault.media.mvp.MediaListView;
import com.alsatec.galleryvault.media.mvp.MediaPickerView;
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

public class PrivacyGalleryFragment extends PrivacyMediaFragment implements MediaListView, ItemClickListener {
  private MediaPickerView presenter;
  private PhotoGridAdapter adapter;
  /**
   * Positions from the latest getSelectedMedia call; refreshRemovedItems uses them after a delete
   * and then clears them.
   */
  private List<Integer> selectedPositions = new ArrayList<>();
  /**
   * A tile id, or -1 to show every item; the owning fragment sets it before the view is created.
   */
  public int viewId = -1;
  private String albumPath;

  private void updateData(List<PrivacyMedia> medias) {
    // With a null list the empty view is shown but the adapter keeps its old items.
    if (medias == null) {
      actionView.setVisibility(View.VISIBLE);
      recyclerView.setVisibility(View.GONE);
      return;
    }

    if (adapter == null) {
      Logger.error("updateData mAdapter null!");
      return;
    }

    // The old size must be read before setMediaList, because the comparison below picks the
    // animation.
    int oldSize = adapter.getItemCount();
    int newSize = medias.size();
    adapter.setMediaList(medias);
    if (newSize > 0) {
      actionView.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);

      // Growth is treated as new items at the front: going from 5 to 8 items scrolls to the top
      // and reports 3 inserts at positions 0 to 2.
      if (oldSize < newSize) {
        recyclerView.smoothScrollToPosition(0);
        adapter.notifyItemRangeInserted(0, newSize - oldSize);
      } else if (oldSize > newSize) {
        refreshRemovedItems();
      } else {
        adapter.notifyItemRangeChanged(0, newSize);
      }
      checkUpdateMedia(oldSize, newSize);
    } else  {
      actionView.setVisibility(View.VISIBLE);
      adapter.notifyDataSetChanged();
      recyclerView.setVisibility(View.GONE);
    }
  }

  private boolean checkSelectionNotEmpty() {
    if (getSelectedMedia().isEmpty()) {
      Toast.makeText(getActivity(), getString(R.string.msg_empty_selected), Toast.LENGTH_SHORT).show();
      return false;
    }
    return true;
  }

  /**
   * Each call rebuilds selectedPositions in the controller's order, so the last caller
   * (checkSelectionNotEmpty included) decides which positions are animated out.
   */
  private List<PrivacyMedia> getSelectedMedia() {
    selectedPositions.clear();
    List<PrivacyMedia> selectedMedia = new ArrayList<>();
    for (Integer position : selectionBarController.getSelectedPositions()) {
      selectedMedia.add(adapter.getMedia(position));
      selectedPositions.add(position);
    }
    return selectedMedia;
  }

  private void refreshRemovedItems() {
    // If the shrink did not come from a tracked selection, the whole grid is refreshed.
    if (selectedPositions.isEmpty()) {
      adapter.notifyDataSetChanged();
    } else {
      // Removals are reported from the highest position down, so each index is still correct when
      // it is reported: for positions 2 and 5, reporting 5 first keeps 2 valid, while reporting 2
      // first would shift 5 to 4.
      Collections.sort(selectedPositions);
      Collections.reverse(selectedPositions);
      for (Integer position : selectedPositions) {
        adapter.notifyItemRemoved(position);
      }
      selectedPositions.clear();
    }
  }

  /**
   * Positions must be captured before exitSelection, because afterwards the selection has nothing
   * to read.
   */
  private void doDelete() {
    // Does nothing if selection mode has already ended.
    if (!selectionBarController.isInSelectionMode()) return;
    List<PrivacyMedia> selectedMedia = getSelectedMedia();
    selectionBarController.exitSelection();
    presenter.deleteMedia(selectedMedia);
  }

  @Override
  public void onAlbumsLoaded(List<PrivacyMediaList> albums) {
    // The dialog is dismissed directly as well as through dismissProgress.
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }

    dismissProgress();
    // The add button is shown only in the all-media view, never inside a named album.
    if (TextUtils.isEmpty(albumName)) {
      fab.setVisibility(View.VISIBLE);
    }

    if (albums == null || albums.isEmpty()) {
      actionView.setVisibility(View.VISIBLE);
      recyclerView.setVisibility(View.GONE);
    } else {
      // Every album's items are joined into one list, in album order.
      ArrayList<PrivacyMedia> list = new ArrayList<>();
      for (PrivacyMediaList mediaList : albums) {
        list.addAll(mediaList.getMedias());
      }
      updateData(list);
    }

  }

  protected void toggleSelection(int position) {
    if (selectionBarController.isSelected(position)) {
      selectionBarController.deselect(position);
    } else {
      selectionBarController.select(position);
    }
    // Removing the last selection brings the add button back, but selection mode itself stays on.
    if (selectionBarController.getSelectedPositions().isEmpty() && TextUtils.isEmpty(albumName)) {
      fab.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onUrisLoaded(List<Uri> uris) {
    // Only the first URI is passed to FileUtils.shareFile; any exception is printed and ignored.
    if (uris != null && !uris.isEmpty()) {
      try {
        FileUtils.shareFile(this.getContext(), null, null, uris.get(0).toString());
      } catch (IllegalStateException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  protected void onLeftIconClick() {
    if (!checkSelectionNotEmpty()) return;
    showConfirmDialog(getString(R.string.title_confirm),
        getString(R.string.msg_confirm_delete),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            doDelete();
          }
        });
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The presenter is created at attach time, so it already exists when onViewCreated starts
    // loading.
    presenter = new MediaPresenterImpl(getActivity(), this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    albumName = getArguments().getString("album_name");
    albumPath = getArguments().getString("album_path");
  }

  @Override
  public void onDetach() {
    super.onDetach();
    Logger.error("onDetach, mAdapter release");
    // Progress is dismissed and the presenter, selection list and adapter are released and set to
    // null.
    dismissProgress();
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
    String type = event.action;
    // Actions are matched by exact string, and unknown actions are ignored; "show_complete" closes
    // the progress before reporting the result.
    if (TextUtils.equals(type, "show_progress")) {
      showLoading(event.total, event.message);
    } else if (TextUtils.equals(type, "hide_progress")) {
      dismissProgress();
    } else if (TextUtils.equals(type, "update_progress")) {
      releaseProgressDialog();
    } else if (TextUtils.equals(type, "show_complete")) {
      dismissProgress();
      onOperationComplete(event.message);
    } else if (TextUtils.equals(type, "show_error")) {
      onOperationError(event.message);
    }
  }

  @Override
  public void onMediaLoaded(List<PrivacyMedia> medias) {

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
      // EventBus throws if a subscriber registers twice, so registration is checked first.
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
    // With albumName empty, a viewId of -1 loads everything and any other id loads that tile only;
    // for example, viewId 7 calls checkAndLoadById(7). A non-empty albumName loads that album by
    // path and name.
    if (TextUtils.isEmpty(albumName)) {
      Logger.log("fromViewID :" + viewId);
      if(viewId == -1) {
        presenter.checkAndLoad();
      } else {
        presenter.checkAndLoadById(viewId);
      }
    } else {
      presenter.loadAlbums(albumPath, albumName);
    }

  }

  @Override
  protected void onRightIconClick() {
    // The selection is captured before the dialog opens, so decryption works on what was selected
    // at that moment.
    final List<PrivacyMedia> selected = getSelectedMedia();
    if (!checkSelectionNotEmpty()) return;
    showConfirmDialog(getString(R.string.title_confirm),
        getString(R.string.msg_confirm_decrypt),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            decryptSelected(selected);
          }
        });
  }

  @Override
  protected void onFabClick() {
    Intent intent = new Intent();
    // Request code 105; the extras tell SelectMediaActivity where the request came from and which
    // tile to add to.
    intent.putExtra("fragment_id", 3);
    intent.putExtra("enter_from", "enter_photo_video");
    intent.putExtra("view_id", viewId);
    intent.setClass(getActivity(), SelectMediaActivity.class);
    startActivityForResult(intent, 105);
  }

  /**
   * The share button (R.id.gw): the base starts the unlock service, then the selection is shared.
   */
  @Override
  protected void startUnlockActivity() {
    super.startUnlockActivity();
    // The dialog shows only while the share tip has not been used; in both paths more than 10
    // selected items are refused with a toast.
    if (MediaUtils.consumeShareTip(getActivity())) {
      showConfirmDialog(null,
          getString(R.string.media_share_dialog_tip_msg),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // In this path the selection is read when OK is pressed, not when the dialog opens;
              // other buttons do nothing.
              if (which == DialogInterface.BUTTON_POSITIVE) {
                List<PrivacyMedia> list = getSelectedMedia();
                if (list.size() > 10) {
                  showToast(getString(R.string.msg_max_share_count_tip));
                }else {
                  presenter.shareMedia(getContext(), list);
                }
              }
            }
          });
    } else {
      List<PrivacyMedia> list = getSelectedMedia();
      // The limit allows 10 items and refuses 11 or more.
      if (list.size() > 10) {
        showToast(getString(R.string.msg_max_share_count_tip));
        return;
      }
      presenter.shareMedia(getContext(), list);
    }
  }

  @Override
  public void onItemClick(View v, int position) {
    // In selection mode a tap toggles the item instead of opening the pager.
    if (selectionBarController.isInSelectionMode()) {
      toggleSelection(position);
    } else {
      openMediaPage(v, position);
    }
  }

  @Override
  protected void initViews(View rootView) {
    if (TextUtils.isEmpty(albumName)) {
      backButton.setText(R.string.photo_privacy_title);
    } else {
      // Only the last path segment of the album name is shown, e.g. "a/b/Trip" becomes "Trip".
      backButton.setText(new File(albumName).getName());
    }
    actionView.setText(R.string.media_privacy_empty_tip);
    actionView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.c2, 0, 0);
    initRecyclerView(rootView);
  }

  @Override
  public void showLoading(int progress, String message) {
    showProgress(progress, message);
  }

  @Override
  public void dismissDialogs() {
    dismissProgress();
  }

  /**
   * The presenter reports the end of a share ("restore_share_complete") here.
   */
  @Override
  public void showMessage(String message) {
    onOperationComplete(message);
  }

  public static PrivacyGalleryFragment newInstance(String albumPath, String albumName) {
    Bundle args = new Bundle();
    args.putString("album_name", albumName);
    args.putString("album_path", albumPath);
    PrivacyGalleryFragment fragment = new PrivacyGalleryFragment();
    fragment.setArguments(args);
    return fragment;
  }

  private void decryptSelected(List<PrivacyMedia> selectedMedia) {
    if (!selectionBarController.isInSelectionMode()) return;
    selectionBarController.exitSelection();
    presenter.decryptMedia(selectedMedia);
  }

  private void initRecyclerView(View emptyView) {

    adapter = new PhotoGridAdapter(getActivity());
    adapter.setItemClickListener(this);
    // The adapter and the selection controller refer to each other, so selection changes can
    // redraw the tiles.
    adapter.setSelectionBarController(selectionBarController);
    selectionBarController.setAdapter(adapter);
    FixGridLayoutManager layoutManager = new FixGridLayoutManager(getActivity(), 3);
    int spacing = getResources().getDimensionPixelSize(R.dimen.ey);
    //设置RecyclerView
    recyclerView = (RecyclerView) emptyView.findViewById(R.id.kb);
    recyclerView.setLayoutManager(layoutManager);
    // The same pixel spacing is applied between all grid cells.
    recyclerView.addItemDecoration(new GridSpacingItemDecoration(spacing));
    recyclerView.setAdapter(adapter);
    recyclerView.setItemAnimator(new CoverItemAnimator(new DecelerateInterpolator()));
  }

  @Override
  public void onMediaFiltered(List<PrivacyMedia> medias) {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
    dismissProgress();
    // Does the same housekeeping as onAlbumsLoaded, but a null list goes on to updateData, which
    // then shows the empty view.
    if (TextUtils.isEmpty(albumName)) {
      fab.setVisibility(View.VISIBLE);
    }
    Logger.error("setPrivacyMediaData" + medias);
    updateData(medias);
  }


  public void changeCover(int fromViewId) {
    Logger.log("changeCover,fromViewID :" + fromViewId);
    // The cover picker receives the album id of the first grid item; if there is no item, the
    // media_id extra is left out.
    PrivacyMedia pMedia = adapter.getMedia(0);
    Intent intent = new Intent(getActivity(), SelectCoverActivity.class);
    intent.putExtra("media_type", 0);
    intent.putExtra("view_id", fromViewId);
    if (pMedia != null) {
      intent.putExtra("media_id", pMedia.getAlbumId());
    }
    startActivity(intent);

  }

  private void openMediaPage(View v, int position) {
    Intent intent = new Intent(getActivity(), MediaPageActivity.class);
    // The position is the grid index, and the album extras let the pager load the same list as
    // this grid.
    intent.putExtra("position", position);
    intent.putExtra("album_name", albumName);
    intent.putExtra("album_path", albumPath);
    // The pager loads the same list as this grid: the tile's media when a tile id is set.
    intent.putExtra("view_id", viewId);
    startActivity(intent);
  }

  @Override
  public void onItemLongClick(View v, final int position) {
    // A long press starts selection mode with that item selected and hides the add button until
    // the selection is emptied.
    selectionBarController.enterSelectionMode(position);
    final Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // After half a second, the grid jumps to the top, but only if the pressed position is
        // below 24.
        if (position < 24) {
          recyclerView.scrollToPosition(0);
        }
      }
    }, 500);
    fab.setVisibility(View.GONE);
  }
}
