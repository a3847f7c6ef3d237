/*
 * Shows videos as a grid of thumbnails with durations and keeps its own selection as a list of
 * PrivacyVideo objects, independent of any SelectionBarController. select, deselect and isSelected
 * turn a position into its video and then look that video up, so a selection follows the object,
 * not the position, if the list is reordered. onBindViewHolder binds the thumbnail and duration
 * and then sets the mark from isSelected. Callers that change the selection must notify the
 * adapter themselves, except through clearSelection. Recycled holders have their Glide request
 * cleared, and release stops Glide and drops all state.
 */
package com.alsatec.galleryvault.media.video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import com.alsatec.galleryvault.media.callback.ItemClickListener;
import com.alsatec.galleryvault.media.utils.MediaUtils;
import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.fortrust.privatespace.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SelectableVideoAdapter extends RecyclerView.Adapter {
  private List<PrivacyVideo> videos;
  /**
   * Lookups use List.contains and remove, which depend on PrivacyVideo's equals; once release sets
   * this to null, select, deselect and isSelected return early.
   */
  private List<PrivacyVideo> selectedVideos = new ArrayList<>();
  private Context context;
  private ItemClickListener clickListener;

  private RequestManager requestManager;

  public SelectableVideoAdapter(Context context) {
    this.context = context;
    requestManager = Glide.with(context);
  }

  @Override public int getItemCount() {
    return videos == null ? 0 : videos.size();
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    SelectableViewHolder holder = (SelectableViewHolder) viewHolder;
    holder.bind(videos.get(position));
    updateSelection(holder, position);
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.e2, parent, false);
    return new SelectableViewHolder(v);
  }

  /**
   * Cancels the thumbnail load on the recycled holder's ImageView, so a slow load for the old item
   * cannot land in the reused cell.
   */
  @Override public void onViewRecycled(RecyclerView.ViewHolder holder) {
    super.onViewRecycled(holder);
    SelectableViewHolder viewHolder = (SelectableViewHolder) holder;
    Glide.clear(viewHolder.thumbnail);
  }

  public void setVideos(List<PrivacyVideo> videos) {
    this.videos = videos;
  }

  public void setClickListener(ItemClickListener clickListener) {
    this.clickListener = clickListener;
  }

  /**
   * Adding is skipped when the video is already present, so this method never adds duplicates; for
   * example, select(3) called twice leaves one entry.
   */
  public void select(int position) {
    if (null == selectedVideos || selectedVideos.contains(videos.get(position))) {
      return;
    }
    selectedVideos.add(videos.get(position));
  }

  /**
   * Whether the video at the given position is selected.
   *
   * @param position adapter position of the video
   * @return if selected,return true,or false
   */
  public boolean isSelected(int position) {
    // An empty selection answers false without reading the videos list.
    if (null == selectedVideos || selectedVideos.isEmpty()) {
      return false;
    }
    return selectedVideos.contains(videos.get(position));
  }

  public void deselect(int position) {
    if (null == selectedVideos || !selectedVideos.contains(videos.get(position))) {
      return;
    }
    selectedVideos.remove(videos.get(position));
  }

  private void updateSelection(SelectableViewHolder viewHolder, int position) {
    if (isSelected(position)) {
      viewHolder.selectedMark.setVisibility(View.VISIBLE);
    } else {
      viewHolder.selectedMark.setVisibility(View.GONE);
    }
  }

  /**
   * Returns the live list, not a copy, so changes made by the caller alter the adapter's
   * selection, and clearSelection also empties the list the caller holds.
   */
  public List<PrivacyVideo> getSelectedVideos() {
    return selectedVideos;
  }

  /**
   * Stops Glide, then empties and drops the selection, and clears the list, context and listener;
   * holders bound afterwards would fail on the null request manager.
   */
  public void release() {
    if (null != requestManager) {
      requestManager.onStop();
      requestManager = null;
    }
    if (null != selectedVideos) {
      selectedVideos.clear();
      selectedVideos = null;
    }
    videos = null;
    context = null;
    clickListener = null;
  }

  private class SelectableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    ImageView thumbnail, selectedMark;
    TextView durationView;

    public SelectableViewHolder(View itemView) {
      super(itemView);
      itemView.setOnClickListener(this);
      thumbnail = (ImageView) itemView.findViewById(R.id.fm);
      durationView = (TextView) itemView.findViewById(R.id.fl);
      selectedMark = (ImageView) itemView.findViewById(R.id.cl);
      init();
    }

    private void init() {
    }

    public void bind(final PrivacyVideo video) {
      durationView.setText(formatDuration(video.getDurations()));
      // The model here is a File rather than the path string, and the decoder below ignores the
      // source Glide opens, working only from the video's id and path.
      BitmapRequestBuilder requestBuilder=requestManager.load(new File(video.getSourcePath())).asBitmap();
      requestBuilder.decoder(new ResourceDecoder<ImageVideoWrapper, Bitmap>() {
        @Override public String getId() {
          return video.getSourcePath() + video.getId();
        }

        @Override
        public Resource<Bitmap> decode(ImageVideoWrapper source, int width, int height) throws IOException {
          // The MediaStore id is the id less the offset the repository adds.
          Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
              video.getId() - 2000000000,
              MediaStore.Video.Thumbnails.MINI_KIND,
              new BitmapFactory.Options());
          if (bitmap == null) {
            bitmap = ThumbnailUtils.createVideoThumbnail(video.getSourcePath(), MediaStore.Video.Thumbnails.MINI_KIND);
          }
          return BitmapResource.obtain(bitmap, Glide.get(context).getBitmapPool());
        }
      });
      requestBuilder.error(R.drawable.h5);
      requestBuilder.into(thumbnail);
    }

    @Override public void onClick(View view) {
      if (clickListener != null) {
        // A click is reported as onItemClick, as in the other adapters.
        clickListener.onItemClick(view, getLayoutPosition());
      }
    }

    /**
     * Formats the video duration for display.
     */
    private String formatDuration(long duration) {
      // Uses MediaUtils.formatDuration, whereas the two privacy adapters use formatDurationManual.
      return MediaUtils.formatDuration(duration);
    }
  }

  /**
   * Empties the selection and redraws every holder, so all marks hide.
   */
  public void clearSelection() {
    this.selectedVideos.clear();
    notifyDataSetChanged();
  }
}
