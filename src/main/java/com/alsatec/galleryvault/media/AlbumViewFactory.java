/*
 * Implements HomeViewFactory by inflating R.layout.ak against the parent without attaching it,
 * then casting the root to AlbumLayout, so that layout's root must be an AlbumLayout.
 */
package com.alsatec.galleryvault.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatec.galleryvault.media.view.AlbumLayout;
import com.alsatec.tools.home.HomeViewFactory;
import com.fortrust.privatespace.R;

public class AlbumViewFactory implements HomeViewFactory {
    @Override
    public AlbumLayout createView(Context cxt, ViewGroup parent) {
        View view = LayoutInflater.from(cxt).inflate(R.layout.ak,
                parent, false);
        return (AlbumLayout) view;
    }
}
