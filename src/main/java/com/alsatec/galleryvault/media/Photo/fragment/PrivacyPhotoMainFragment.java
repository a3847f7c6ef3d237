/*
 * Hosts a two-page pager: the photo grid on page 0 and the album set on page 1. setAlbumName and
 * setFromViewId must be called before the view is built, because initViews reads both values and
 * initFragments copies fromViewId into the grid. The toolbar menu routes to adding a shortcut,
 * changing the cover (delegated to the grid) and deleting the album. While the grid is in
 * selection mode, onToggle stops the pager from changing pages.
 */
package com.alsatec.galleryvault.media.Photo.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import common.util.log.Logger;

import com.alsatec.galleryvault.media.Photo.c.PhotoPagerAdapter;
import com.alsatec.galleryvault.media.PrivacyMediaMainFragment;
import com.alsatec.galleryvault.media.callback.ToggleListener;
import com.alsatec.galleryvault.media.view.PrivacyViewPager;
import com.alsatec.galleryvault.util.ProgressEvent;
import com.alsatec.galleryvault.util.ShortcutUtils;
import com.fortrust.privatespace.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Host screen for the photo list and the folder albums, in a two-page pager, with toolbar actions
 * for shortcut, cover and album deletion.
 */
public class PrivacyPhotoMainFragment extends PrivacyMediaMainFragment implements ToggleListener {

    private PhotoPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;
    private String albumName;
    private MenuItem delCoverItem;
    private MenuItem otherItem;
    private EventBus eventBus;
    /**
     * -1 means no tile. A negative value also hides the delete-album menu item.
     */
    private int fromViewId = -1;

    /**
     * Returns true for every id, including ids not listed here, so every menu click counts as
     * handled.
     */
    private Toolbar.OnMenuItemClickListener menuClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int id = item.getItemId();
            switch (id) {
                case R.id.b2:
                    addPhotoShortcut();
                    break;
                case R.id.ch:
                    changeCover();
                    break;
                case R.id.cz:
                    confirmDeleteAlbum();
                    break;
            }
            return true;
        }
    };

    private void addPhotoShortcut() {
        try {
            String shortcutLabel = getString(R.string.photo_shortcut_name);
            Intent shortcutIntent = ShortcutUtils.createCategoryIntent(getActivity(), "com.alsatec.galleryvault.SHORTCUT_PHOTO");
            ShortcutUtils.installShortcut(getActivity(), shortcutLabel, R.mipmap.ic_photo_launcher, shortcutIntent);
        } catch (Exception e) {
            // Shortcut failures are logged and then swallowed.
            Logger.error("addPhotoShortcut Exception " + e);
            e.printStackTrace();
        }
    }

    private void changeCover() {
        if (pagerAdapter != null) {
            // Index 0 is always the PrivacyPhotoFragment.
            Fragment fragment = pagerAdapter.getItem(0);
            // The grid receives fromViewId as the "view_id" for the cover picker.
            if (fragment != null && fragment instanceof PrivacyPhotoFragment) {
                ((PrivacyPhotoFragment) fragment).changeCover(fromViewId);
            }
        }
    }

    private void confirmDeleteAlbum() {
        showConfirmDialog(getString(R.string.title_confirm), getString(R.string.msg_confirm_delete_album),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the OK button carries this listener, because showConfirmDialog
                        // gives Cancel no listener.
                        deleteAlbum();
                    }
                });
    }

    private void initFragments() {
        if (fragments == null) {
            fragments = new ArrayList<>();
        }

        // Clearing the reused list stops a second init from adding duplicate pages.
        fragments.clear();

        // The grid gets no album name: this screen's albumName is the tile's title, and a name
        // would make the grid load a folder album instead of the tile's photos.
        PrivacyPhotoFragment phFragment = PrivacyPhotoFragment.newInstance(null, null);
        // Registering this host lets the grid's selection mode reach onToggle. fromViewId is
        // copied only here, so a later setFromViewId call does not reach an existing grid.
        phFragment.setToggleListener(this);
        phFragment.fromViewId = fromViewId;
        fragments.add(phFragment);
        // The folder albums (photos hidden with their folder), as the video screen has them.
        fragments.add(new PrivPhotoAlbumSetFragment());
    }

    public static PrivacyPhotoMainFragment newInstance() {
        return new PrivacyPhotoMainFragment();
    }

    private void deleteAlbum() {
        ProgressEvent event = new ProgressEvent();
        event.action = "delete_album_msg";
        // The tile id travels as the event's text message. eventBus is assigned in initViews,
        // which runs before any menu click can get here.
        event.message = String.valueOf(fromViewId);
        eventBus.post(event);

        // The host activity closes right after posting, without waiting for the deletion.
        getActivity().finish();
    }

    private void releasePagerAdapter() {
        if (pagerAdapter != null) {
            pagerAdapter.release();
            pagerAdapter = null;
        }

        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
    }

    public void setFromViewId(int fromViewId) {
        this.fromViewId = fromViewId;
    }

    @Override
    protected boolean isBackHandled() {
        if (pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getItem(0);
            if (fragment != null) {
                // Page 0 is always the PrivacyPhotoFragment. With no adapter, back is reported as
                // handled.
                return ((PrivacyPhotoFragment) fragment).isBackHandled();
            }
        }
        return true;
    }

    @Override
    public void onDetach() {
        releasePagerAdapter();

        super.onDetach();
    }

    private void initViewPager(View root) {
        // The fragment list has to exist before the adapter is built, because the adapter is given
        // that list. The child fragment manager ties the pages to this fragment.
        initFragments();

        tabLayout = (TabLayout) root.findViewById(R.id.h9);
        pagerAdapter = new PhotoPagerAdapter(getChildFragmentManager(), getActivity(), fragments);
        viewPager = (PrivacyViewPager) root.findViewById(R.id.hj);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        if (TextUtils.isEmpty(albumName)) {
            backButton.setText(R.string.photo_privacy_title);
        } else {
            backButton.setText(albumName);
        }

        // The menu is inflated before the delete and shortcut items are looked up below.
        toolbar.inflateMenu(R.menu.d);
        toolbar.setOnMenuItemClickListener(menuClickListener);

        initViewPager(view);

        eventBus = EventBus.getDefault();

        delCoverItem = toolbar.getMenu().findItem(R.id.cz);
        otherItem = toolbar.getMenu().findItem(R.id.b2);
        // Recolors every TextView child of the toolbar, including the title.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            Logger.debug("child i:" + toolbar.getChildAt(i));

            if (toolbar.getChildAt(i) instanceof TextView) {
                TextView textView = (TextView) toolbar.getChildAt(i);
                textView.setTextColor(getResources().getColor(R.color.fg));
            }
        }

        Logger.debug("initView,fromViewID:" + fromViewId + ",mDelCoverItem:" + delCoverItem);
        // The delete-album item shows only for a real tile id. With -1 it is hidden, with 3 it is
        // shown.
        if (delCoverItem != null) {
            if (fromViewId < 0) {
                delCoverItem.setVisible(false);
            } else {
                delCoverItem.setVisible(true);
            }
        }

        //隐藏快捷方式按钮
        if (otherItem != null) {
            otherItem.setVisible(false);
        }
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    @Override
    public void onToggle(boolean selection) {
        // Paging is disabled while selecting, so a swipe cannot leave the grid in the middle of a
        // selection.
        viewPager.setPagingEnabled(!selection);
    }

    /**
     * The dialog cannot be cancelled, so only OK or Cancel closes it, and Cancel does nothing
     * else.
     */
    protected void showConfirmDialog(String title, String msg, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }
}
