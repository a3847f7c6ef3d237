/*
 * Base fragment for an album-set screen: onCreateView inflates a layout holding a grid list, an
 * empty-state label and an add button, finds those views, and then colours them from the saved
 * theme. Subclasses supply the list content and decide what the add button does through
 * onAddClicked.
 */
package com.alsatec.galleryvault.media;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatec.galleryvault.theme.ThemeInfo;
import com.alsatec.galleryvault.theme.ThemeManager;
import com.alsatec.tools_privacyspacy.widget.GridSpacingItemDecoration;
import com.fortrust.privatespace.R;

public abstract class PrivMediaAlbumSetFragment extends Fragment implements View.OnClickListener {
    protected FloatingActionButton addButton;
    protected RecyclerView recyclerView;
    protected TextView emptyView;

    protected View rootView;

    /**
     * Must run before applyTheme, which reads every field set here.
     */
    protected void initViews(View view) {
        this.rootView = view;
        recyclerView = (RecyclerView) view.findViewById(R.id.kk);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(10));

        emptyView = (TextView) view.findViewById(R.id.dl);
        addButton = (FloatingActionButton) view.findViewById(R.id.du);
        addButton.setOnClickListener(this);
    }

    protected void applyTheme() {
        ThemeInfo info = ThemeManager.getSavedTheme(getActivity());

        // The root and the list both take the theme's text colour as their background.
        rootView.setBackgroundColor(info.getTextColor());
        recyclerView.setBackgroundColor(info.getTextColor());
        addButton.setBackgroundTintList(ColorStateList.valueOf(info.getCheckColor()));
        emptyView.setTextColor(info.getLinkColor());
        // Index 1 of the relative compound drawables is the top one; it may be absent, hence the
        // null check, and SRC_IN recolours its shape while keeping its transparency.
        Drawable drawables = emptyView.getCompoundDrawablesRelative()[1];
        if(drawables!=null){
            drawables.setColorFilter(info.getListColor(), PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the add button is registered with this listener, so other ids fall through
        // unhandled.
        switch (v.getId()) {
            case R.id.du:
                onAddClicked();
                break;
        }
    }

    protected abstract void onAddClicked();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.by, container, false);

        initViews(view);
        applyTheme();

        return view;
    }
}
