/*
 * A home-screen item view that inflates a layout holding two MediaViewImpl children, one for
 * photos and one for videos, and keeps a reference to each. reset runs the parent's reset and then
 * asks each child to reset its cover. The null checks skip any child the inflated layout does not
 * contain.
 */
package com.alsatec.galleryvault.media.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.alsatec.galleryvault.media.mvp.MediaViewImpl;
import com.alsatec.tools.home.item.HomeItemLayout;
import com.fortrust.privatespace.R;

public class MeidaLayout extends HomeItemLayout {

    private MediaViewImpl photoView;
    private MediaViewImpl videoView;

    public MeidaLayout(Context context) {
        super(context);
        initView();
    }

    public MeidaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MeidaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.co, this, true);
        photoView = (MediaViewImpl) findViewById(R.id.gy);
        videoView = (MediaViewImpl) findViewById(R.id.gz);
    }

    @Override
    public void reset() {
        super.reset();
        if (photoView != null) {
            photoView.resetCover();
        }
        if (videoView != null) {
            videoView.resetCover();
        }
    }
}
