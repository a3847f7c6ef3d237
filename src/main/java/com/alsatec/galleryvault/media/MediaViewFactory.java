/*
 * Implements HomeViewFactory by inflating R.layout.al detached from the parent and casting the
 * root to MediaViewImpl; AlbumAdapter uses it for every row.
 */
package com.alsatec.galleryvault.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatec.galleryvault.media.mvp.MediaViewImpl;
import com.alsatec.tools.home.HomeViewFactory;
import com.fortrust.privatespace.R;

public class MediaViewFactory implements HomeViewFactory {


    @Override
    public MediaViewImpl createView(Context cxt, ViewGroup parent) {
        View view = LayoutInflater.from(cxt).inflate(R.layout.al,
                parent, false);
        return (MediaViewImpl) view;
    }
}
