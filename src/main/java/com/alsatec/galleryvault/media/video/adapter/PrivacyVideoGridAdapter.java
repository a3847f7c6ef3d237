/*
 * Shows private videos as a grid of cells with a title, a formatted file size, a duration and a
 * thumbnail, plus a check mark when the shared SelectionBarController reports that position as
 * selected. The owner supplies the list, the click listener and the selection helper through
 * setters. onBindViewHolder then fills each holder and sets its mark. Thumbnails go through Glide
 * with a custom decoder that asks the media store first and otherwise extracts a frame from the
 * file. Clicks and long clicks reach the ItemClickListener with the holder's layout position.
 */
package com.alsatec.galleryvault.media.video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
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

import com.alsatec.galleryvault.media.Photo.SelectionBarController;
import com.alsatec.galleryvault.media.callback.ItemClickListener;
import com.alsatec.galleryvault.media.utils.MediaUtils;
import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.galleryvault.theme.ThemeInfo;
import com.alsatec.galleryvault.theme.ThemeManager;
import com.fortrust.privatespace.R;

import java.io.IOException;
import java.util.List;

public class PrivacyVideoGridAdapter extends RecyclerView.Adapter<PrivacyVideoGridAdapter.VideoGridViewHolder> {
  /**
   * Held by reference, not copied, and null until setVideos runs, in which case getItemCount
   * reports 0. setVideos does not notify the adapter, so the caller must do that after changing
   * the list.
   */
  private List<PrivacyVideo> videos;
  private Context context;
  private ItemClickListener clickListener;
  /**
   * Obtained once from the constructor's context and shared by every holder's thumbnail load.
   */
  private RequestManager requestManager;
  private SelectionBarController selectionHelper;

  public PrivacyVideoGridAdapter(Context context) {
    requestManager = Glide.with(context);
    this.context = context;
  }

  @Override public int getItemCount() {
    return videos == null ? 0 : videos.size();
  }

  @Override public void onBindViewHolder(final VideoGridViewHolder holder, int position) {
    holder.bind(videos.get(position));
    // Needs setSelectionHelper to have run before the first bind, because updateSelection reads
    // the helper without a null check.
    holder.updateSelection(position);
  }

  @Override public VideoGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.e1, parent, false);
    return new VideoGridViewHolder(v);
  }

  public void setVideos(List<PrivacyVideo> videos) {
    this.videos = videos;
  }

  /**
   * Returns null for a null or empty list; for a non-empty list, an out-of-range position still
   * throws from List.get.
   */
  public PrivacyVideo getVideo(int position) {
    if (null == videos || videos.isEmpty()) {
      return null;
    }
    return videos.get(position);
  }

  public void setClickListener(ItemClickListener clickListener) {
    this.clickListener = clickListener;
  }

  public void setSelectionHelper(SelectionBarController selectionHelper) {
    this.selectionHelper = selectionHelper;
  }

  public class VideoGridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    ImageView thumbnail, selectedMark;
    TextView titleView, sizeView,durationView;

    VideoGridViewHolder(View itemView) {
      super(itemView);
      itemView.setOnClickListener(this);
      itemView.setOnLongClickListener(this);
      thumbnail = (ImageView) itemView.findViewById(R.id.fm);
      titleView = (TextView) itemView.findViewById(R.id.fr);
      sizeView = (TextView) itemView.findViewById(R.id.fj);
      durationView=(TextView) itemView.findViewById(R.id.fl);
      selectedMark = (ImageView) itemView.findViewById(R.id.cl);

      // Colours are read from the saved theme once per holder, at creation, so a later theme
      // change only shows on holders created afterwards.
      applyTheme();
    }

    private void applyTheme() {
      ThemeInfo themeInfo = ThemeManager.getSavedTheme(context);
      titleView.setTextColor(themeInfo.getIconColor());
      sizeView.setTextColor(themeInfo.getButtonColor());
      durationView.setTextColor(themeInfo.getButtonColor());
    }

    @Override public void onClick(View view) {
      if (clickListener != null) {
        clickListener.onItemClick(view, getLayoutPosition());
      }
    }

    @Override public boolean onLongClick(View view) {
      if (clickListener != null) {
        // A long click is passed on as onItemLongClick, and returning true consumes it so no plain
        // click follows.
        clickListener.onItemLongClick(view, getLayoutPosition());
      }
      return true;
    }

    public void bind(final PrivacyVideo video) {
      titleView.setText(video.getDisplayName());
      String size = Formatter.formatFileSize(context, video.getSize());
      sizeView.setText(size);
      String duration = MediaUtils.formatDurationManual(video.getDurations());
      durationView.setText(duration);
      try {
        // The source path string is the Glide model, and the decoder set below replaces Glide's
        // usual decoding for this request.
        BitmapRequestBuilder requestBuilder=requestManager.load(video.getSourcePath()).asBitmap();
        requestBuilder.decoder(new ResourceDecoder<ImageVideoWrapper, Bitmap>() {
          @Override public String getId() {
            // Cache key for the decoded result is the path followed by the id, so two entries with
            // the same path but different ids are cached separately.
            return video.getSourcePath() + video.getId();
          }

          @Override
          public Resource<Bitmap> decode(ImageVideoWrapper source, int width, int height) throws IOException {
            // The media store thumbnail (by the MediaStore id: the id less the repository's
            // offset) is tried first; when it returns null, one is extracted from the file.
            Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), video.getId() - 2000000000,
                MediaStore.Video.Thumbnails.MINI_KIND,
                new BitmapFactory.Options());
            if (bitmap == null) {
              bitmap = ThumbnailUtils.createVideoThumbnail(video.getSourcePath(), MediaStore.Video.Thumbnails.MINI_KIND);
            }
            // Wrapping the bitmap in a BitmapResource tied to Glide's pool lets Glide recycle it
            // when it is no longer shown.
            return BitmapResource.obtain(bitmap, Glide.get(context).getBitmapPool());
          }
        });
        // Shown in place of the thumbnail when the load fails.
        requestBuilder.error(R.drawable.h5);
        requestBuilder.into(thumbnail);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    public void updateSelection(int position) {
      // The mark shows only while selection mode is on; outside selection mode every cell hides
      // it, even if the helper still lists the position.
      if (selectionHelper.isInSelectionMode() && selectionHelper.isSelected(position)) {
        selectedMark.setVisibility(View.VISIBLE);
      } else {
        selectedMark.setVisibility(View.GONE);
      }
    }
  }
}
