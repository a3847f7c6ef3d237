/*
 * Feeds a ViewPager with one fragment per PrivacyMedia: a PhotoShowFragment for type 100 and a
 * VideoShowFragment for any other type. Fragments are created on demand, and
 * FragmentStatePagerAdapter saves and restores them. setPrimaryItem remembers the current and
 * previous page fragments and calls notifyCurrentPageChanged on both whenever the current page
 * changes.
 */
package com.alsatec.galleryvault.media.blend.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.alsatec.galleryvault.media.blend.bean.PrivacyMedia;
import com.alsatec.galleryvault.media.blend.fragment.PhotoShowFragment;
import com.alsatec.galleryvault.media.blend.fragment.VideoShowFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览界面和视频播放界面的适配器
 *
 **/

public class MediaPagerAdapter extends FragmentStatePagerAdapter {

    private List<PrivacyMedia> mediaList = new ArrayList<>();
    private Fragment primaryFragment;
    private Fragment lastPrimaryFragment;
    /**
     * Read only in getItem, so fragments created before setListener is called never receive it.
     */
    private MediaListener listener;

    public MediaPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * 设置数据源
     */
    public void setMedias(List<PrivacyMedia> medias) {
        mediaList = medias;
        notifyDataSetChanged();
    }

    /**
     * 清空数据
     */
    public void clearMedias() {
        // getCount then returns 0, and getMedia must not be called until setMedias supplies a new
        // list.
        mediaList = null;
    }

    /**
     * 获取数量
     */
    @Override
    public int getCount() {
        return mediaList == null ? 0 : mediaList.size();
    }

    /**
     * 根据数据创建 Fragment
     */
    @Override
    public Fragment getItem(int position) {
        PrivacyMedia media = mediaList.get(position);
        Fragment fragment;
        if (media.getMediaType() == 100) {
            // 创建图片浏览界面
            PhotoShowFragment photoShowFragment = PhotoShowFragment.newInstance(media);
            if (listener != null) {//如果有点击事件回调据，设置点击事件
                photoShowFragment.setClickListener(listener);
            }
            fragment = photoShowFragment;
        } else {//视频播放界面
            VideoShowFragment videoShowFragment = VideoShowFragment.newInstance(media);
            if (listener != null) {//如果有点击事件回调据，设置点击事件
                videoShowFragment.setListener(listener);
            }
            fragment = videoShowFragment;
        }
        return fragment;
    }


    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        lastPrimaryFragment = primaryFragment;
        primaryFragment = (Fragment) object;
        // The pager calls setPrimaryItem repeatedly with the same object, so object identity
        // decides. Moving from page A to B notifies both B and A, while a later call with B again
        // finds the last and current fragments equal and does nothing.
        if ((lastPrimaryFragment == null) || (primaryFragment != lastPrimaryFragment)) {
            if (object instanceof PhotoShowFragment) {
                ((PhotoShowFragment) primaryFragment).notifyCurrentPageChanged();
            }

            if (lastPrimaryFragment instanceof PhotoShowFragment) {
                ((PhotoShowFragment) lastPrimaryFragment).notifyCurrentPageChanged();
            }

            if (object instanceof VideoShowFragment) {
                ((VideoShowFragment) primaryFragment).notifyCurrentPageChanged();
            }

            if (lastPrimaryFragment instanceof VideoShowFragment) {
                ((VideoShowFragment) lastPrimaryFragment).notifyCurrentPageChanged();
            }
        }
    }

    /**
     * 根据给定的索引从数据源里面获取Media对象
     */
    public PrivacyMedia getMedia(int currentPosition) {
        return mediaList.get(currentPosition);
    }


    /**
     * 设置点击事件回调监听
     */
    public void setListener(MediaListener listener) {
        this.listener = listener;
    }


    /**
     * Null until the pager first sets a primary item.
     */
    public Fragment getPrimaryFragment() {
        return primaryFragment;
    }

    public interface MediaListener {
        void onMediaClick(PrivacyMedia media);
    }
}
