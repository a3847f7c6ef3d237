/*
 * Hosts one album screen chosen by the launching intent: fragment_type 100 shows photos and 101
 * shows videos, each built from the intent's album path and name. The fragment replaces whatever
 * sits in the window's content container. Back presses are first offered to it when it is a
 * PrivacyMediaFragment.
 */
package com.alsatec.galleryvault.media;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alsatec.galleryvault.media.Photo.fragment.PrivacyPhotoFragment;
import com.alsatec.galleryvault.media.video.fragment.PrivacyVideoFragment;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.fortrust.privatespace.R;

public class PrivacyAlbumActivity extends BaseActivity {

    /**
     * Set to the window content id in showFragment; onBackPressed looks up the shown fragment by
     * it.
     */
    private int containerId;


    private Fragment createFragment() {
        Fragment fragment = null;
        Intent intent = getIntent();
        String title = intent.getStringExtra("album_name");
        String path = intent.getStringExtra("album_path");
        // A missing fragment_type defaults to photos; any value other than 100 or 101 leaves the
        // fragment null.
        int type = intent.getIntExtra("fragment_type", 100);



        switch (type) {
            case 100:
                fragment = PrivacyPhotoFragment.newInstance(path, title);
                break;
            case 101:
                fragment = PrivacyVideoFragment.newInstance(path, title);
                break;
            // 102 (media.blend.fragment.PrivacyGalleryFragment) is not in the build yet (issue 12):
            // case 102:
            //     fragment = PrivacyGalleryFragment.newInstance(path, title);
            //     break;
        }

        return fragment;
    }

    private void showFragment() {
        containerId = android.R.id.content;
        FragmentManager fm = getSupportFragmentManager();

        Fragment fragment = createFragment();
        // With a null fragment nothing is committed and only the a_ layout is shown.
        if (fragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(containerId, fragment);
            ft.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_);

        showFragment();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(containerId);
        // A PrivacyMediaFragment can block the back press, for example to leave a mode first, by
        // returning false from isBackHandled.
        if (fragment instanceof PrivacyMediaFragment) {
            PrivacyMediaFragment naviFragment = (PrivacyMediaFragment) fragment;
            if (!naviFragment.isBackHandled())
                return;
        }
        // Reached for any other fragment or for none, and for a PrivacyMediaFragment whose
        // isBackHandled returns true.
        super.onBackPressed();
    }
}
