/*
 * Hosts the video section as two pager tabs: all videos (a PrivacyVideoFragment with no album) and
 * the album grid (PrivVideoAlbumSetFragment). initViews sets the title, inflates the toolbar menu
 * and builds the pager. The menu listener can install a home-screen shortcut or start cover
 * selection on the first page. The first page's selection mode reaches onToggle and locks paging.
 * Back handling is passed to that first page.
 */
package com.alsatec.galleryvault.media.video.fragment;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import common.util.log.Logger;

import com.alsatec.galleryvault.media.PrivacyMediaFragment;
import com.alsatec.galleryvault.media.PrivacyMediaMainFragment;
import com.alsatec.galleryvault.media.callback.ToggleListener;
import com.alsatec.galleryvault.media.video.adapter.VideoTabPagerAdapter;
import com.alsatec.galleryvault.media.view.PrivacyViewPager;
import com.alsatec.galleryvault.util.ShortcutUtils;
import com.fortrust.privatespace.R;

import java.util.ArrayList;

public class PrivacyVideoMainFragment extends PrivacyMediaMainFragment implements ToggleListener {

    /**
     * title and selectedTab must be set through their setters before initViews to take effect.
     */
    private String title;
    private MenuItem selectMenuItem;
    private MenuItem addShortcutMenuItem;

    /**
     * Stays at -1 unless setSelectedTab is called, and while it is negative the select menu item
     * stays hidden.
     */
    private int selectedTab = -1;

    private ArrayList<Fragment> fragments;
    private VideoTabPagerAdapter pagerAdapter;

    /**
     * Returns true for every item, so each click is consumed, including ids not matched by a case.
     */
    private Toolbar.OnMenuItemClickListener menuListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int itemId = item.getItemId();
            switch (itemId) {
                case R.id.b2:
                    addShortcut();
                    break;
                case R.id.ch:
                    selectCoverOfFirstPage();
                    break;
            }
            return true;
        }
    };

    private void addShortcut() {
        // Any failure while creating or installing the shortcut is logged and swallowed.
        try {
            String name = getString(R.string.video_shortcut_name);
            Intent shortcutIntent = ShortcutUtils.createCategoryIntent(getActivity(), "com.alsatec.galleryvault.SHORTCUT_VIDEO");
            ShortcutUtils.installShortcut(getActivity(), name, R.mipmap.ic_video_launcher, shortcutIntent);
        } catch (Exception e) {
            Logger.log("addPhotoShortcut Exception " + e);
            e.printStackTrace();
        }
    }

    private void selectCoverOfFirstPage() {
        if (pagerAdapter != null) {
            // Page 0 is the all-videos fragment, so the cover is picked from the first video in
            // that list.
            Fragment fragment = pagerAdapter.getItem(0);
            if (fragment != null && fragment instanceof PrivacyVideoFragment) {
                ((PrivacyVideoFragment) fragment).selectCover();
            }
        }
    }

    public static PrivacyVideoMainFragment newInstance() {
        PrivacyVideoMainFragment fragment = new PrivacyVideoMainFragment();
        return fragment;
    }

    /**
     * The list is rebuilt on each call, so every view setup creates fresh page fragments.
     */
    private void initFragments() {
        if (fragments == null) {
            fragments = new ArrayList<Fragment>();
        }
        fragments.clear();
        PrivacyMediaFragment fragmentAll = PrivacyVideoFragment.newInstance(null, null);
        // Must be set before the page's views are bound, which hand it to the selection bar.
        fragmentAll.setToggleListener(this);
        fragments.add(fragmentAll);
        fragments.add(PrivVideoAlbumSetFragment.newInstance());
    }

    @Override
    protected void initViews(View root) {
        super.initViews(root);

        if (TextUtils.isEmpty(title)) {
            backButton.setText(R.string.video_privacy_title);
        } else {
            backButton.setText(title);
        }

        toolbar.inflateMenu(R.menu.d);
        toolbar.setOnMenuItemClickListener(menuListener);

        initViewPager(root);

        // Every TextView child of the toolbar, which includes its title view, is recolored.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                TextView tv_actionbar_title = (TextView) toolbar.getChildAt(i);
                tv_actionbar_title.setTextColor(getResources().getColor(R.color.fg));
            }
        }

        selectMenuItem = toolbar.getMenu().findItem(R.id.cz);
        addShortcutMenuItem = toolbar.getMenu().findItem(R.id.b2);

        if (selectMenuItem != null) {
            if (selectedTab < 0) {
                selectMenuItem.setVisible(false);
            } else {
                selectMenuItem.setVisible(true);
            }
        }

        if (addShortcutMenuItem != null) {
            // This item is always hidden here, although the menu listener still handles it.
            addShortcutMenuItem.setVisible(false);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelectedTab(int position) {
        selectedTab = position;
    }


    @Override
    protected boolean isBackHandled() {
        // With no pages, back counts as handled. Otherwise the first page decides.
        if (fragments == null || fragments.isEmpty()) {
            return true;
        }
        PrivacyVideoFragment fragment = (PrivacyVideoFragment) fragments.get(0);
        return fragment.isBackHandled();
    }


    private void initViewPager(View root) {
        initFragments();

        tabLayout = (TabLayout) root.findViewById(R.id.h9);
        // The child fragment manager keeps the pages nested inside this fragment.
        pagerAdapter = new VideoTabPagerAdapter(getChildFragmentManager(), getActivity(), fragments);
        viewPager = (PrivacyViewPager) root.findViewById(R.id.hj);
        viewPager.setAdapter(pagerAdapter);
        // Linked after setAdapter, so the tabs come from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onToggle(boolean isSelectionMode) {
        // While the first page is selecting, swiping to the other tab is blocked.
        viewPager.setPagingEnabled(!isSelectionMode);
    }
}
