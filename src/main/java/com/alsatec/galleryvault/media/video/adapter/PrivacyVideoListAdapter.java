/*
 * Shows private videos as list rows, each with a thumbnail, a duration label and a selection mark
 * driven by a shared SelectionBarController. The owner sets the list, click listener and selection
 * helper before the first bind, and onBindViewHolder binds a row and then refreshes its mark.
 * Thumbnails come through Glide with a custom stream loader that hands a "video"+id key to
 * PrivacyThumbnailFetcher instead of opening the file path. release drops every reference and
 * pauses Glide's requests, after which the adapter cannot bind again.
 */
package com.alsatec.galleryvault.media.video.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import com.alsatec.galleryvault.media.Photo.SelectionBarController;
import com.alsatec.galleryvault.media.callback.ItemClickListener;
import com.alsatec.galleryvault.media.utils.MediaUtils;
import com.alsatec.galleryvault.media.utils.PrivacyThumbnailFetcher;
import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.galleryvault.theme.ThemeInfo;
import com.alsatec.galleryvault.theme.ThemeManager;
import com.fortrust.privatespace.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PrivacyVideoListAdapter extends RecyclerView.Adapter {
  /**
   * Starts empty, but setVideos may replace it with null, which getItemCount reports as 0 items.
   */
  private List<PrivacyVideo> videos = new ArrayList<>();
  private Context context;
  private ItemClickListener clickListener;

  private RequestManager requestManager;

  private SelectionBarController selectionHelper;

  public PrivacyVideoListAdapter(Context context) {
    this.context = context;
    requestManager = Glide.with(context);
  }

  @Override public int getItemCount() {
    return videos == null ? 0 : videos.size();
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    VideoListViewHolder holder = (VideoListViewHolder) viewHolder;
    holder.bind(videos.get(position));
    holder.updateSelection(position);
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Inflates with the stored context rather than the parent's, so this only works before release
    // clears that context.
    View v = LayoutInflater.from(context)
        .inflate(R.layout.e2, parent, false);
    return new VideoListViewHolder(v);
  }

  public void setVideos(List<PrivacyVideo> videos) {
    this.videos = videos;
  }

  public void setSelectionHelper(SelectionBarController selectionHelper) {
    this.selectionHelper = selectionHelper;
  }

  public void setClickListener(ItemClickListener clickListener) {
    this.clickListener = clickListener;
  }

  public PrivacyVideo getVideo(int position) {
    if (null == videos || videos.isEmpty()) {
      return null;
    }
    return videos.get(position);
  }

  /**
   * Clears the context, helper, listener and list, and stops and drops the request manager; any
   * later bind or create would hit these null fields, so the owner should detach the adapter
   * first.
   */
  public void release() {
    context = null;
    selectionHelper = null;
    clickListener = null;
    videos = null;
    if (null != requestManager) {
      requestManager.onStop();
      requestManager = null;
    }
  }

  public class VideoListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    ImageView thumbnail, selectedMark;
    TextView titleView;

    VideoListViewHolder(View itemView) {
      super(itemView);
      itemView.setOnClickListener(this);
      itemView.setOnLongClickListener(this);
      thumbnail = (ImageView) itemView.findViewById(R.id.fm);
      titleView = (TextView) itemView.findViewById(R.id.fl);
      selectedMark = (ImageView) itemView.findViewById(R.id.cl);

      applyTheme();
    }

    private void applyTheme() {
      ThemeInfo themeInfo = ThemeManager.getSavedTheme(context);
      // Titles here take the theme's button colour, while the grid adapter uses the icon colour
      // for its titles.
      titleView.setTextColor(themeInfo.getButtonColor());
    }

    @Override public void onClick(View view) {
      if (clickListener != null) {
        // Click is reported as onItemClick and long click as onItemLongClick, matching the grid
        // adapter.
        clickListener.onItemClick(view, getLayoutPosition());
      }
    }

    @Override public boolean onLongClick(View view) {
      if (clickListener != null) {
        clickListener.onItemLongClick(view, getLayoutPosition());
      }
      return true;
    }

    public void bind(final PrivacyVideo video) {
      loadThumbnail(video, thumbnail);
      // The row's only text is the formatted duration; the display name and size are not shown in
      // this layout.
      titleView.setText(MediaUtils.formatDurationManual(video.getDurations()));
    }

    public void updateSelection(int position) {
      if (selectionHelper.isInSelectionMode() && selectionHelper.isSelected(position)) {
        selectedMark.setVisibility(View.VISIBLE);
      } else {
        selectedMark.setVisibility(View.GONE);
      }
    }

    /**
     * A new loader is built on each bind, and the String that reaches getResourceFetcher is the
     * "video"+id key, for example "video42" for id 42. That key is passed to
     * PrivacyThumbnailFetcher with the context and 101.
     */
    private void loadThumbnail(final PrivacyVideo video, ImageView imageView) {
      try {
        requestManager.using(new StreamModelLoader<String>() {
          @Override
          public DataFetcher<InputStream> getResourceFetcher(String model, int width, int height) {
            return new PrivacyThumbnailFetcher(context, model, 101);
          }
        }).load("video" + String.valueOf(video.getId())).asBitmap().into(imageView);
      } catch (Exception e) {
        // Failures while setting up the request are only printed, and the row keeps no new
        // thumbnail request.
        e.printStackTrace();
      }
    }
  }
}
