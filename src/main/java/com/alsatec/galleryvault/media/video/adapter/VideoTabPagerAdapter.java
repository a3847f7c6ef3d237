/*
 * Feeds a tab pager from the fixed fragment list given at construction and titles each tab by the
 * fragment's type.
 */
package com.alsatec.galleryvault.media.video.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alsatec.galleryvault.media.video.fragment.PrivVideoAlbumSetFragment;
import com.alsatec.galleryvault.media.video.fragment.PrivacyVideoFragment;
import com.fortrust.privatespace.R;

import java.util.ArrayList;

public class VideoTabPagerAdapter extends FragmentPagerAdapter {

  private Context context;
  private ArrayList<Fragment> fragments;

  public VideoTabPagerAdapter(FragmentManager fm, Context context, ArrayList<Fragment> fragments) {
    super(fm);
    this.context = context;
    this.fragments = fragments;
  }

  @Override public int getCount() {
    return fragments == null ? 0 : fragments.size();
  }

  @Override public Fragment getItem(int position) {
    // Returns null for a null or empty list; otherwise an out-of-range position throws from get.
    return fragments == null || fragments.isEmpty() ? null : fragments.get(position);
  }

  @Override public CharSequence getPageTitle(int position) {
    if (fragments == null || fragments.isEmpty()) {
      return "";
    }
    // A PrivacyVideoFragment gets the video tab title, a PrivVideoAlbumSetFragment gets the album
    // title, and any other fragment gets an empty title.
    if (fragments.get(position) instanceof PrivacyVideoFragment) {
      return context.getString(R.string.video_tab_video);
    } else if (fragments.get(position) instanceof PrivVideoAlbumSetFragment) {
      return context.getString(R.string.video_tab_album);
    }
    return "";
  }
}
