/*
 * Implements HomeViewFactory by inflating R.layout.ci detached from the parent; the root is cast
 * to MeidaLayout but returned as HomeItemLayout, so it must be a MeidaLayout.
 */
package com.alsatec.galleryvault.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatec.galleryvault.media.view.MeidaLayout;
import com.alsatec.tools.home.HomeViewFactory;
import com.alsatec.tools.home.item.HomeItemLayout;
import com.fortrust.privatespace.R;

public class MediaLayoutFactory  implements HomeViewFactory {


    @Override
    public HomeItemLayout createView(Context cxt, ViewGroup parent) {
        View view = LayoutInflater.from(cxt).inflate(R.layout.ci,
                parent, false);
        return (MeidaLayout) view;
    }
}
