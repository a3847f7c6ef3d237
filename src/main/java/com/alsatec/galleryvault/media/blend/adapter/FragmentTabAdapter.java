/*
 * Serves a caller-supplied list of fragments to a tab pager and titles their tabs. release empties
 * that list, so the count drops to zero.
 */
package com.alsatec.galleryvault.media.blend.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alsatec.galleryvault.media.blend.fragment.PrivacyGalleryFragment;
import com.fortrust.privatespace.R;

import java.util.ArrayList;

public class FragmentTabAdapter extends FragmentPagerAdapter {

    private Context context;
    private ArrayList<Fragment> fragments;

    public FragmentTabAdapter(FragmentManager fragmentManager, Context context, ArrayList<Fragment> fragments) {
        super(fragmentManager);
        this.context = context;
        this.fragments = fragments;
    }

    public void release() {
        // After release, getCount returns 0 and getPageTitle returns an empty string without
        // touching the cleared context.
        context = null;
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return (fragments == null || fragments.isEmpty()) ? null : fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (fragments != null && !fragments.isEmpty()) {
            Fragment f = fragments.get(position);
            // A PrivacyGalleryFragment gets the photo tab title; any other fragment, or any
            // position once the list is gone, gets an empty title.
            if (f instanceof PrivacyGalleryFragment) {
                return context.getString(R.string.photo_tab_photo);
            }
        }
        return "";
    }
}
