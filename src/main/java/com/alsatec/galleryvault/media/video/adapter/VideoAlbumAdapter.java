/*
 * Shows video albums as cards with a name, a video count and a cover taken from the album's first
 * video. Each bind starts a Glide load through a custom stream loader that hands a "video"+id key
 * to PrivacyThumbnailFetcher. A request listener then tints the whole card with the dominant
 * colour of the loaded bitmap. Only the cover image takes clicks, which go to the
 * ItemClickListener with the card's layout position. release pauses Glide, clears the album list
 * and drops the listener and context.
 */
package com.alsatec.galleryvault.media.video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.alsatec.galleryvault.media.callback.ItemClickListener;
import com.alsatec.galleryvault.media.utils.MediaUtils;
import com.alsatec.galleryvault.media.utils.PrivacyThumbnailFetcher;
import com.alsatec.galleryvault.media.video.bean.VideoAlbum;
import com.fortrust.privatespace.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class VideoAlbumAdapter extends RecyclerView.Adapter {

  /**
   * Replaced by reference in setAlbums, so release clearing it also empties the list the caller
   * passed in.
   */
  private List<VideoAlbum> albums = new ArrayList<>();
  private RequestManager requestManager;
  private ItemClickListener clickListener;
  private Context context;

  public VideoAlbumAdapter(Context context) {
    requestManager = Glide.with(context);
    this.context = context;
  }

  @Override public int getItemCount() {
    return albums == null ? 0 : albums.size();
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
    albumViewHolder.bind(albums.get(position));
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.df, parent, false);
    return new AlbumViewHolder(v);
  }

  public void setAlbums(List<VideoAlbum> albums) {
    // Does not notify the adapter, so the caller must do so after setting albums.
    this.albums = albums;
  }

  public void setClickListener(ItemClickListener clickListener) {
    this.clickListener = clickListener;
  }

  public VideoAlbum getAlbum(int position) {
    if (null == albums || albums.isEmpty()) {
      return null;
    }
    return albums.get(position);
  }

  public void release() {
    clickListener = null;
    if (null != requestManager) {
      requestManager.onStop();
      requestManager = null;
    }
    if (null != albums) {
      albums.clear();
      albums = null;
    }
    context = null;
  }

  private class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView coverView;
    private TextView nameView, countView;

    public AlbumViewHolder(View itemView) {
      super(itemView);
      coverView = (ImageView) itemView.findViewById(R.id.jq);
      // Only the cover is clickable; taps on the name or the count do nothing.
      coverView.setOnClickListener(this);
      nameView = (TextView) itemView.findViewById(R.id.jr);
      // Selected state is what lets a marquee-ellipsized TextView scroll a long name; whether it
      // scrolls depends on the layout's settings.
      nameView.setSelected(true);
      countView = (TextView) itemView.findViewById(R.id.jp);
    }

    public void bind(final VideoAlbum album) {
      nameView.setText(album.getName());
      // The count is the size of the album's video list, for example "12" for twelve videos.
      countView.setText(String.valueOf(album.getVideos().size()));
      try {
        // An album with no videos makes get(0) throw IndexOutOfBoundsException, which the catch
        // below prints, so no cover load starts for it.
        BitmapRequestBuilder bitmapRequestBuilder = requestManager.using(new StreamModelLoader<String>() {
          @Override
          public DataFetcher<InputStream> getResourceFetcher(String model, int width, int height) {
            return new PrivacyThumbnailFetcher(context, model, 101);
          }
        }).load("video"+String.valueOf(album.getVideos().get(0).getId())).asBitmap();
        bitmapRequestBuilder.listener(new RequestListener<String, Bitmap>() {
          @Override
          public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
            // Returning false leaves failure handling to Glide.
            return false;
          }

          @Override
          public boolean onResourceReady(Bitmap bitmap, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
            // A recycled card keeps its previous background colour until the new cover is ready,
            // since bind does not reset it.
            int color = MediaUtils.getDominantColor(bitmap);
            itemView.setBackgroundColor(color);
            // Returning false lets Glide still put the bitmap into coverView after the tint.
            return false;
          }
        });
        bitmapRequestBuilder.into(coverView);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Override public void onClick(View v) {
      if (clickListener != null) {
        // Click is reported as onItemClick, consistent with the other adapters.
        clickListener.onItemClick(v, getLayoutPosition());
      }
    }
  }
}
