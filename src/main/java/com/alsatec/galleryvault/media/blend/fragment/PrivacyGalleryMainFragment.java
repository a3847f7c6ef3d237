/*
 * Holds one PrivacyGalleryFragment in a tabbed pager and adds toolbar actions for deleting the
 * tile's album, changing its cover and adding a shortcut. The caller sets fromViewId and albumName
 * before initViews runs. initViews builds the menu and the pager, and initFragments copies
 * fromViewId into the child fragment as its viewId. The same value decides whether the delete
 * action is shown. When the child reports a toggle, paging is switched off until it is toggled
 * back.
 */
package com.alsatec.galleryvault.media.blend.fragment;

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

import com.alsatec.galleryvault.media.PrivacyMediaMainFragment;
import com.alsatec.galleryvault.media.blend.adapter.FragmentTabAdapter;
import com.alsatec.galleryvault.media.callback.ToggleListener;
import com.alsatec.galleryvault.media.view.PrivacyViewPager;
import com.alsatec.galleryvault.util.ProgressEvent;
import com.alsatec.galleryvault.util.ShortcutUtils;
import com.fortrust.privatespace.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class PrivacyGalleryMainFragment extends PrivacyMediaMainFragment implements ToggleListener {

  private ArrayList<Fragment> fragments;
  private FragmentTabAdapter pagerAdapter;
  private String albumName;
  private EventBus eventBus;
  /**
   * -1 means no tile: the grid then shows all media and the delete action is hidden; the value
   * must be set before initViews.
   */
  private int fromViewId = -1;
  private MenuItem deleteCoverItem;
  private MenuItem addShortcutItem;

  private Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
      switch (menuItem.getItemId()) {
        case R.id.cz:
          confirmDeleteAlbum();
          break;
        case R.id.ch:
          changeCover();
          break;
        case R.id.b2:
          addPhotoShortcut();
          break;
        default:
          break;
      }
      // Every menu click, including unknown ids, is reported as handled.
      return true;
    }
  };

  private void addPhotoShortcut() {
    try {
      String shortCutName = getString(R.string.photo_shortcut_name);
      // Any failure while creating or installing the shortcut is logged and swallowed.
      Intent shortcutIntent = ShortcutUtils.createCategoryIntent(getActivity(), "com.alsatec.galleryvault.SHORTCUT_PHOTO");
      ShortcutUtils.installShortcut(getActivity(), shortCutName, R.mipmap.ic_photo_launcher, shortcutIntent);
    } catch (Exception e) {
      Logger.debug("addPhotoShortcut Exception " + e);
      e.printStackTrace();
    }
  }

  private void changeCover() {

    if (pagerAdapter != null) {
      // Forwards fromViewId to the grid on page 0; nothing happens if that page is not a
      // PrivacyGalleryFragment.
      Fragment fragment = pagerAdapter.getItem(0);
      if (fragment != null && fragment instanceof PrivacyGalleryFragment) {
        ((PrivacyGalleryFragment) fragment).changeCover(fromViewId);
      }
    }
  }

  private void confirmDeleteAlbum() {
    showConfirmDialog(getString(R.string.title_confirm), getString(R.string.msg_confirm_delete_album),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            deleteAlbum();
          }
        });
  }

  private void initFragments() {
    if (fragments == null) {
      fragments = new ArrayList<>();
    }
    // The list is cleared so a repeated setup does not add a second page.
    fragments.clear();

    // Null path and name make the child load by viewId instead of by album.
    PrivacyGalleryFragment fragment = PrivacyGalleryFragment.newInstance(null, null);
    fragment.setToggleListener(this);
    fragment.viewId = fromViewId;
    fragments.add(fragment);
  }

  public static PrivacyGalleryMainFragment newInstance() {
    PrivacyGalleryMainFragment fragment = new PrivacyGalleryMainFragment();
    return fragment;
  }

  private void deleteAlbum() {
    ProgressEvent event = new ProgressEvent();
    event.action = "delete_album_msg";
    // The tile id goes out as the event message string, and the activity is finished right after
    // posting.
    event.message = String.valueOf(fromViewId);
    eventBus.post(event);
    getActivity().finish();
  }

  private void releaseResources() {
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
      if (fragment != null)

        return ((PrivacyGalleryFragment) fragment).isBackHandled();
    }
    // With no pager adapter, back counts as handled; otherwise the grid fragment decides.
    return true;
  }

  @Override
  public void onDetach() {
    releaseResources();
    super.onDetach();
  }

  private void setupViewPager(View contentView) {
    initFragments();
    tabLayout = (TabLayout) contentView.findViewById(com.fortrust.privatespace.R.id.h9);
    pagerAdapter = new FragmentTabAdapter(getChildFragmentManager(), getActivity(), fragments);
    viewPager = (PrivacyViewPager) contentView.findViewById(com.fortrust.privatespace.R.id.hj);
    viewPager.setAdapter(pagerAdapter);
    tabLayout.setupWithViewPager(viewPager);
  }

  @Override
  protected void initViews(View contentView) {
    super.initViews(contentView);
    if (TextUtils.isEmpty(albumName)) {
      backButton.setText(R.string.photo_privacy_title);
    } else {
      backButton.setText(albumName);
    }


    toolbar.inflateMenu(R.menu.d);
    toolbar.setOnMenuItemClickListener(menuItemClickListener);
    setupViewPager(contentView);
    // eventBus is assigned only here, so deleteAlbum needs initViews to have run first.
    eventBus = EventBus.getDefault();
    deleteCoverItem = toolbar.getMenu().findItem(R.id.cz);
    addShortcutItem = toolbar.getMenu().findItem(R.id.b2);

    // Recolors each TextView child of the toolbar, such as its title.
    for (int i = 0; i < toolbar.getChildCount(); i++) {
      Logger.log("child i:" + toolbar.getChildAt(i));
      if (toolbar.getChildAt(i) instanceof TextView) {
        ((TextView) toolbar.getChildAt(i)).setTextColor(getResources().getColor(R.color.fg));
      }
    }

    Logger.log("initView,fromViewID:" + fromViewId + ",mDelCoverItem:" + deleteCoverItem);
    if (deleteCoverItem != null) {
      // The delete action shows only for a tile id of 0 or above; the shortcut action is always
      // hidden here.
      if (fromViewId < 0) {
        deleteCoverItem.setVisible(false);
      } else {
        deleteCoverItem.setVisible(true);
      }
    }
    if (addShortcutItem != null) {
      addShortcutItem.setVisible(false);
    }
  }

  public void setAlbumName(String albumName) {
    this.albumName = albumName;
  }

  @Override
  public void onToggle(boolean toggleState) {
    // Needs initViews to have assigned viewPager; while the child is toggled on, swiping between
    // pages is off.
    viewPager.setPagingEnabled(!toggleState);
  }

  protected void showConfirmDialog(String title, String msg, DialogInterface.OnClickListener listener) {
    // The dialog cannot be dismissed by tapping outside it, and Cancel has no listener, so only OK
    // runs the action.
    new AlertDialog.Builder(getActivity())
        .setCancelable(false)
        .setTitle(title)
        .setMessage(msg)
        .setPositiveButton(android.R.string.ok, listener)
        .setNegativeButton(android.R.string.cancel, null)
        .create().show();
  }
}
