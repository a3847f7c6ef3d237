/*
 * Serves fragments from a list the caller builds and orders. Tab titles are chosen by fragment
 * class: PrivacyPhotoFragment gets the photo tab string, PrivPhotoAlbumSetFragment gets the album
 * tab string, and any other page gets an empty title.
 */
package com.alsatec.galleryvault.media.Photo.c;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alsatec.galleryvault.media.Photo.fragment.PrivPhotoAlbumSetFragment;
import com.alsatec.galleryvault.media.Photo.fragment.PrivacyPhotoFragment;
import com.fortrust.privatespace.R;

import java.util.ArrayList;

/**
 * Pages of the photo main screen, over the caller's list of fragments; a page's tab title follows
 * its fragment's type.
 */
public class PhotoPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private ArrayList<Fragment> fragments;

    public PhotoPagerAdapter(FragmentManager fm, Context context, ArrayList<Fragment> fragments) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside the list gives null rather than an exception, and getPageTitle turns
        // that into an empty title.
        return fragments == null || position < 0 || position >= fragments.size() ? null : fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Fragment fragment = getItem(position);
        if (fragment instanceof PrivacyPhotoFragment) {
            return context.getString(R.string.photo_tab_photo);
        } else if (fragment instanceof PrivPhotoAlbumSetFragment) {
            return context.getString(R.string.photo_tab_album);
        }
        return "";
    }

    /** Drops the fragment list; the pager shows no page afterwards. */
    public void release() {
        // Afterwards getItem returns null for every position, so getPageTitle returns "" without
        // touching the dropped context.
        fragments = null;
        context = null;
    }
}
