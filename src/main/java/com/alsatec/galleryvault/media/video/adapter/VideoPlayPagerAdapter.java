/*
 * Pages through videos with one playback fragment per video and tells fragments when the shown
 * page changes. setVideos swaps the list and notifies the pager. Because getItemPosition answers
 * POSITION_NONE for every page, the pager rebuilds pages instead of reusing old ones.
 * setPrimaryItem remembers the current and previous page fragments and calls onPrimary on both
 * when the shown page changes.
 */
package com.alsatec.galleryvault.media.video.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;

import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.galleryvault.media.video.videoplayer.VideoPlayFragement;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayPagerAdapter extends FragmentStatePagerAdapter {
  private List<PrivacyVideo> videos = new ArrayList<>();
  private Fragment previousFragment;
  private Fragment currentFragment;
  private VideoPlayFragement.PlaybackListener listener;

  private RequestManager requestManager;

  public VideoPlayPagerAdapter(FragmentManager fm) {
    super(fm);
  }

  public void setVideos(List<PrivacyVideo> videos) {
    this.videos = videos;
    notifyDataSetChanged();
  }

  public void release() {
    videos = null;
    if (null != requestManager) {
      requestManager.onStop();
      requestManager = null;
    }
  }

  @Override public int getCount() {
    return videos == null ? 0 : videos.size();
  }

  @Override public Fragment getItem(int position) {
    // The playback listener is set only if setListener ran before this page was created; pages
    // made earlier keep whatever listener they already had.
    VideoPlayFragement playFragement = VideoPlayFragement.newInstance(videos.get(position));
    if (null != listener) {
      playFragement.setPlaybackListener(listener);
    }
    return playFragement;
  }

  @Override public void setPrimaryItem(ViewGroup container, int position, Object object) {
    super.setPrimaryItem(container, position, object);

    // The pager calls this repeatedly for the same page, and the early return below keeps
    // onPrimary to one round per actual page change.
    previousFragment = currentFragment;
    currentFragment = (Fragment) object;

    if (previousFragment != null && currentFragment == previousFragment) return;

    if (object instanceof VideoPlayFragement) {
      ((VideoPlayFragement) currentFragment).onPrimary();
    }

    // The page just left also receives onPrimary, so on each change both fragments are notified.
    if (previousFragment != null && previousFragment instanceof VideoPlayFragement) {
      ((VideoPlayFragement) previousFragment).onPrimary();
    }
  }

  /**
   * Every page is made again after setVideos, so the page of a deleted or unhidden video does not
   * stay in the pager.
   */
  @Override public int getItemPosition(Object object) {
    return POSITION_NONE;
  }

  public void setListener(VideoPlayFragement.PlaybackListener listener) {
    this.listener = listener;
  }

  public Fragment getCurrentFragment() {
    return currentFragment;
  }

  public PrivacyVideo getVideo(int position) {
    // Throws if the list was nulled by release or the position is out of range.
    return videos.get(position);
  }
}
