/*
 * Feeds a ViewPager with one ImageView per hidden photo. instantiateItem builds the view, wires
 * its tap to the listener with the page's position, adds it to the container and asks the
 * presenter to fill it. destroyItem takes the view out again. The image is loaded only when the
 * presenter is a PrivacyPhotoPresenterImpl; with any other PhotoOperations the page stays blank.
 */
package com.alsatec.galleryvault.media.Photo.c;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;
import com.alsatec.galleryvault.media.Photo.f.PrivacyPhotoPresenterImpl;
import com.alsatec.galleryvault.media.mvp.PhotoOperations;

import java.util.List;

/**
 * Full-screen pages of hidden photos: each page is an ImageView that the presenter fills from the
 * vault file. A tap on a page goes to the listener.
 */
public class PhotoPageAdapter extends PagerAdapter {

    public interface PhotoPageAdapterListener {
        void onItemClick(View view, int position);
    }

    private Context context;
    private PhotoOperations presenter;
    private List<PrivacyPhoto> photos;
    private PhotoPageAdapterListener listener;

    public PhotoPageAdapter(Context context, PhotoOperations presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    public void setListener(PhotoPageAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the grid adapters, this setter tells the pager about the change itself.
     */
    public void setPhotos(List<PrivacyPhoto> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    /**
     * Null when the position is outside the list.
     */
    public PrivacyPhoto getItem(int position) {
        if (photos == null || position < 0 || position >= photos.size()) {
            return null;
        }
        return photos.get(position);
    }

    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    /** Pages are rebuilt on every data change, so a deleted photo's page goes away. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position captured when the page was built stays correct, because
                    // getItemPosition makes every data change rebuild all pages.
                    listener.onItemClick(v, position);
                }
            }
        });
        // The view has to be added to the container here; the pager expects instantiateItem to add
        // the page itself.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (presenter instanceof PrivacyPhotoPresenterImpl) {
            ((PrivacyPhotoPresenterImpl) presenter).displayPhoto(photos.get(position), imageView, position);
        }
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its ImageView, so comparing the two references is enough.
        return view == object;
    }

    /**
     * instantiateItem needs the context and the list that this clears, so no page may be created
     * after release.
     */
    public void release() {
        photos = null;
        listener = null;
        presenter = null;
        context = null;
    }
}
