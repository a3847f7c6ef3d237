/*
 * Shows one PrivacyMedia item as a full-size, touch-enabled image inside a media pager.
 * newInstance puts the item in the arguments and onCreate reads it back. onCreateView inflates the
 * page layout once, then wires the image's clicks to the listener from setClickListener. The image
 * is fetched by Glide through a custom stream loader, which passes a string key to
 * PrivacyThumbnailFetcher instead of loading from a file path or URL.
 */
package com.alsatec.galleryvault.media.blend.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import common.util.log.Logger;

import com.alsatec.galleryvault.media.Photo.view.TouchImageView;
import com.alsatec.galleryvault.media.blend.adapter.MediaPagerAdapter;
import com.alsatec.galleryvault.media.blend.bean.PrivacyMedia;
import com.alsatec.galleryvault.media.utils.PrivacyThumbnailFetcher;
import com.fortrust.privatespace.R;

import java.io.InputStream;

public class PhotoShowFragment extends Fragment implements View.OnClickListener {

  private PrivacyMedia media;
  /**
   * Null until setClickListener is called; until then onClick does nothing.
   */
  private MediaPagerAdapter.MediaListener clickListener;

  private ViewGroup rootView;

  /**
   * The media is kept in the arguments, so a fragment recreated by the system still shows it.
   */
  public static PhotoShowFragment newInstance(PrivacyMedia media) {
    PhotoShowFragment fragment = new PhotoShowFragment();
    Bundle args = new Bundle();
    args.putParcelable("media", media);
    fragment.setArguments(args);
    return fragment;
  }

  private void setMedia(PrivacyMedia media) {
    this.media = media;
  }

  public void notifyCurrentPageChanged() {
    Logger.error("notifyCurrentPageChanged, mUri:");
  }


  @Override
  public void onClick(View v) {
    if (clickListener != null) {
      clickListener.onMediaClick(media);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setMedia((PrivacyMedia) getArguments().getParcelable("media"));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The inflated tree is kept in rootView, so a later onCreateView returns the same views and
    // does not start a second image load.
    if (rootView == null) {
      rootView = (ViewGroup) inflater.inflate(com.fortrust.privatespace.R.layout.dd, container, false);
      initImageView(rootView);
    }
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  public void setClickListener(MediaPagerAdapter.MediaListener clickListener) {
    this.clickListener = clickListener;
  }

  private void initImageView(View view) {
    TouchImageView imageView = (TouchImageView) view.findViewById(com.fortrust.privatespace.R.id.fe);
    imageView.setOnClickListener(this);
    // When the arguments carried no media, the page stays blank but still reports clicks.
    if (media != null) {
      loadImage(imageView, media);
    }

  }

  /**
   * The image key is "photo_video" plus the item's row id in image_video.
   */
  private void loadImage(View view, PrivacyMedia target) {
    ImageView imageView = (ImageView) view;
    try {
      BitmapRequestBuilder request = Glide.with(getContext())
          .using(new StreamModelLoader<String>() {
                   @Override
                   public DataFetcher<InputStream> getResourceFetcher(String model, int width, int height) {
                     return new PrivacyThumbnailFetcher(getContext(), model, 102);
                   }
                 }
          )
          .load("photo_video" + String.valueOf(target.getId())).asBitmap();
      // Turns off Glide's appearance animation, so the bitmap is drawn as soon as it is ready.
      request.dontAnimate();
      request.into(imageView);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
