/*
 * Base for the tabbed photo, video and gallery main screens. onCreateView inflates the shared
 * layout, initViews finds the toolbar, back button and bottom bar, and applyTheme paints the
 * toolbar and tabs with the saved primary colour. Subclasses implement isBackHandled, which
 * PrivacyMediaActivity checks before letting a back press close the screen.
 */
package com.alsatec.galleryvault.media;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatec.galleryvault.media.view.PrivacyViewPager;
import com.alsatec.galleryvault.theme.ThemeInfo;
import com.alsatec.galleryvault.theme.ThemeManager;
import com.fortrust.privatespace.R;

/**
 * Base fragment for the photo, video and gallery-blend main screens
 */
public abstract class PrivacyMediaMainFragment extends Fragment implements View.OnClickListener {
    protected Toolbar toolbar;
    protected TextView backButton;
    protected TabLayout tabLayout;
    protected PrivacyViewPager viewPager;
    protected View bottomBar;

    /**
     * tabLayout and viewPager are not found here, so an override must assign tabLayout before
     * applyTheme reads it.
     */
    protected void initViews(View rootView) {

        toolbar = (Toolbar) rootView.findViewById(R.id.ml);
        backButton = (TextView) rootView.findViewById(R.id.mn);
        backButton.setOnClickListener(this);
        bottomBar = rootView.findViewById(R.id.g1);
    }

    protected abstract boolean isBackHandled();

    protected void applyTheme() {
        ThemeInfo themeInfo = ThemeManager.getSavedTheme(getActivity());
        toolbar.setBackgroundColor(themeInfo.getPrimaryColor());
        tabLayout.setBackgroundColor(themeInfo.getPrimaryColor());
    }

    @Override
    public void onClick(View v) {
        // Sends the toolbar back button through the activity, so isBackHandled gets its turn.
        if (v.getId() == R.id.mn)
            getActivity().onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.c0, container, false);
        initViews(root);
        applyTheme();
        return root;
    }


}
