/*
 * Hosts one of three media main fragments, chosen from the extras of the launching intent.
 * onCreate sets the layout. initViews then picks the container, reads the view id and album name
 * extras, builds the fragment through createFragment and commits it with a replace. Back presses
 * first go to a PrivacyMediaMainFragment in that container, which can consume them by returning
 * false from isBackHandled.
 */
package com.alsatec.galleryvault.media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alsatec.galleryvault.media.Photo.fragment.PrivacyPhotoMainFragment;
import com.alsatec.galleryvault.media.blend.fragment.PrivacyGalleryMainFragment;
import com.alsatec.galleryvault.media.video.fragment.PrivacyVideoMainFragment;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.fortrust.privatespace.R;
import common.util.log.Logger;

/**
 * Privacy media activity
 */
public class PrivacyMediaActivity extends BaseActivity {

    /**
     * Defaults to the window's content root. onBackPressed also reads it to find the current
     * fragment, so it must match the id used when committing.
     */
    private int containerId;
    private int fromViewId = -1;
    private String albumName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa);
        initViews();
    }

    private void initViews() {

        initWindow();
        setStatusBarColor(getResources().getColor(android.R.color.transparent));
        containerId = android.R.id.content;
        // When the layout has a view with id R.id.ec, fragments are placed there instead.
        if (findViewById(R.id.ec) != null) {
            containerId = R.id.ec;
        }

        fromViewId = getFromViewId();
        albumName = getAlbumName();
        Logger.d("fromViewID :" + fromViewId + ", albumName:" + albumName);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // This is null for an unknown fragment_id; then no transaction is committed and only the
        // layout shows.
        Fragment currentFragment = createFragment();

        if (currentFragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(containerId, currentFragment);
            fragmentTransaction.commit();
        }
    }

    private Fragment createFragment() {
        Fragment fragment = null;
        int fragmentId = getFragmentId();

        // Example: fragment_id 2 with view_id 1 and album_name "Trips" gives a video fragment with
        // tab 1 selected and title "Trips". The photo and gallery fragments get the same two
        // values through their own setters.
        switch (fragmentId) {

            case 1:
                PrivacyPhotoMainFragment imageFragment = PrivacyPhotoMainFragment.newInstance();
                imageFragment.setFromViewId(fromViewId);
                imageFragment.setAlbumName(albumName);

                fragment = imageFragment;
                break;

            case 2:
                PrivacyVideoMainFragment videoFragment = PrivacyVideoMainFragment.newInstance();
                videoFragment.setSelectedTab(fromViewId);
                videoFragment.setTitle(albumName);
                fragment = videoFragment;
                break;

            case 3:
                PrivacyGalleryMainFragment galleryFragment = PrivacyGalleryMainFragment.newInstance();
                galleryFragment.setFromViewId(fromViewId);
                galleryFragment.setAlbumName(albumName);
                fragment = galleryFragment;
                break;

            default:
                break;
        }

        return fragment;

    }

    private int getFragmentId() {
        // A missing extra falls back to 1, the photo fragment.
        return getIntent().getIntExtra("fragment_id", 1);
    }

    public String getAlbumName() {
        return getIntent().getStringExtra("album_name");
    }

    public int getFromViewId() {
        // Returns -1 when the intent carries no view_id.
        return getIntent().getIntExtra("view_id", -1);
    }

    @Override
    public void onBackPressed() {

        Fragment fragment = getSupportFragmentManager().findFragmentById(containerId);
        // Returning here swallows the back press, so the activity stays open while the fragment
        // leaves its own state. Any other fragment type, or a true result, falls through to
        // default handling.
        if (fragment instanceof PrivacyMediaMainFragment && !((PrivacyMediaMainFragment) fragment).isBackHandled()) {
            return;
        }
        super.onBackPressed();
    }
}
