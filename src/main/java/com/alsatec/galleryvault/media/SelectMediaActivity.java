/*
 * Reads the launch extras, fills in enter_from from fragment_id when it is missing, builds the
 * matching picker fragment and puts it in the content view. Unknown ids close the screen at once.
 * putLaunchArgs writes the same extras, so callers and this activity agree on keys and values.
 * Back presses are offered to the fragment before the activity handles them.
 */
package com.alsatec.galleryvault.media;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.alsatec.galleryvault.media.Photo.fragment.SelectPhotoFragment;
import com.alsatec.galleryvault.media.blend.fragment.SelectGalleryFragment;
import com.alsatec.galleryvault.media.video.fragment.SelectVideoFragment;
import com.alsatec.tools_privacyspacy.BaseActivity;

/**
 * Hosts the picker that adds media from the device gallery to the vault. Extras: fragment_id (1
 * photos, 2 videos, 3 photos and videos), enter_from (where the picker was opened, which decides
 * how the picked files are hidden) and view_id (the tile or album they go to).
 */
public class SelectMediaActivity extends BaseActivity {

    private Fragment fragment;

    /**
     * Writes the extras this activity and PrivacyMediaActivity read: fragment_id, view_id and
     * album_name, plus the enter_from that belongs to the fragment id.
     */
    public static void putLaunchArgs(Intent intent, int fragmentId, int viewId, String viewName) {
        intent.putExtra("fragment_id", fragmentId);
        intent.putExtra("view_id", viewId);
        intent.putExtra("album_name", viewName);
        // enter_from always follows from fragmentId here, for example 2 gives "enter_video".
        intent.putExtra("enter_from", getEnterFrom(fragmentId));
    }

    private static String getEnterFrom(int fragmentId) {
        switch (fragmentId) {
            case 1:
                return "enter_photo";
            case 2:
                return "enter_video";
            case 3:
                return "enter_photo_video";
            default:
                // Any other id gives null, and onCreate closes the screen for such ids.
                return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without the extra the photo picker is shown.
        int fragmentId = intent.getIntExtra("fragment_id", 1);
        String enterFrom = intent.getStringExtra("enter_from");
        // An explicit enter_from, such as "enter_album", wins over the one derived from the id.
        if (TextUtils.isEmpty(enterFrom)) {
            enterFrom = getEnterFrom(fragmentId);
        }
        int viewId = intent.getIntExtra("view_id", -1);

        switch (fragmentId) {
            case 1:
                SelectPhotoFragment photoFragment = SelectPhotoFragment.newInstance(enterFrom);
                // Only the photo and combined pickers receive view_id as their selected index; the
                // video picker is given only enter_from.
                photoFragment.setSelectedIndex(viewId);
                fragment = photoFragment;
                break;
            case 2:
                fragment = SelectVideoFragment.newInstance(enterFrom);
                break;
            case 3:
                SelectGalleryFragment galleryFragment = SelectGalleryFragment.newInstance(enterFrom);
                galleryFragment.setSelectedIndex(viewId);
                fragment = galleryFragment;
                break;
            default:
                break;
        }
        // An unknown fragment_id leaves fragment null and closes the screen.
        if (fragment == null) {
            finish();
            return;
        }
        // The fragment replaces the whole content view, and it is not added to the back stack, so
        // back leaves the activity.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // handleBackPressed returning false keeps the activity open; true lets the normal back
        // handling finish it.
        if (fragment instanceof SelectMediaFragment && !((SelectMediaFragment) fragment).handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
