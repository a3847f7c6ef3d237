/*
 * Displays the vault's encrypted photos and videos in a RecyclerView grid, picking a photo holder
 * for media type 100 and a video holder for anything else. Every thumbnail, for both kinds, is
 * loaded by Glide through a StreamModelLoader that passes a string key to PrivacyThumbnailFetcher.
 * Selection state is not kept here. Each bind asks the SelectionBarController whether selection
 * mode is on and whether the position is selected, so the controller must be set before the first
 * bind. Taps and long presses on either holder are passed to the ItemClickListener with the layout
 * position.
 */
package com.alsatec.galleryvault.media.blend.adapter;

import common.util.log.Logger;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import com.alsatec.galleryvault.media.Photo.SelectionBarController;
import com.alsatec.galleryvault.media.blend.bean.PrivacyMedia;
import com.alsatec.galleryvault.media.callback.ItemClickListener;
import com.alsatec.galleryvault.media.utils.MediaUtils;
import com.alsatec.galleryvault.media.utils.PrivacyThumbnailFetcher;
import com.alsatec.galleryvault.theme.ThemeInfo;
import com.alsatec.galleryvault.theme.ThemeManager;
import com.fortrust.privatespace.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 加密后的照片列表适配器
 **/

public class PhotoGridAdapter extends RecyclerView.Adapter<ViewHolder> {

    private Context context;

    /**
     * Starts as an empty list. getItemCount reads it without a null check, so it has to stay
     * non-null while the adapter is attached, including whatever setMediaList passes in.
     */
    private List<PrivacyMedia> mediaList = new ArrayList<>();

    private SelectionBarController selectionBarController;

    private ItemClickListener itemClickListener;

    private RequestManager glideManager;

    public PhotoGridAdapter(Context context) {
        this.context = context;
        glideManager = Glide.with(context);
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id reported for a row is the item's album id, not its own id.
        return mediaList.get(position).getAlbumId();
    }

    @Override
    public int getItemViewType(int position) {
        return mediaList.get(position).getMediaType();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Logger.info("onBindViewHolder, holder:" + holder);
        if (holder instanceof PhotoViewHolder) {
            PrivacyMedia media = mediaList.get(position);
            bindPhoto((PhotoViewHolder) holder, media, position);
            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
            updateSelection(viewHolder, position);
        } else if (holder instanceof VideoViewHolder) {
            VideoViewHolder viewHolder = (VideoViewHolder) holder;
            PrivacyMedia media = mediaList.get(position);
            viewHolder.bind(media);
            viewHolder.updateCheckState(position);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        ViewHolder viewHolder;
        if (viewType == 100) {
            View view = layoutInflater.inflate(R.layout.dg, parent, false);
            viewHolder = new PhotoViewHolder(view);
        } else {
            View view = layoutInflater.inflate(R.layout.e2, parent, false);
            viewHolder = new PhotoGridAdapter.VideoViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * Does not notify the RecyclerView; the caller decides when the grid redraws.
     */
    public void setMediaList(List<PrivacyMedia> mediaList) {
        this.mediaList = mediaList;
    }

    private void updateSelection(PhotoViewHolder holder, int position) {
        // The check mark shows only when selection mode is on and the controller holds this
        // position. Every other case hides it, which also clears a mark left on a recycled holder.
        if (selectionBarController.isInSelectionMode() && selectionBarController.isSelected(position)) {
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            holder.checkView.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定图片
     */
    private void bindPhoto(PhotoViewHolder holder, PrivacyMedia media, int position) {
        // Thumbnails are loaded through PrivacyThumbnailFetcher using a "photo_video"+row id key;
        // the same key and fetcher type 102 are used for videos as well.
        glideManager.using(new StreamModelLoader<String>() {
            @Override
            public DataFetcher<InputStream> getResourceFetcher(String s, int width, int height) {
                // Glide passes the load model back as s, so the fetcher receives the photo_video
                // key built below.
                return new PrivacyThumbnailFetcher(context, s, 102);
            }
        }).load("photo_video" + String.valueOf(media.getId())).asBitmap().into(holder.photoView);
    }

    /**
     * 图片条目，处理点击事件
     */

    public class PhotoViewHolder extends ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView photoView;
        ImageView checkView;

        PhotoViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            // Both listeners sit on the whole item view, not only on the image.
            itemView.setOnLongClickListener(this);
            photoView = (ImageView) itemView.findViewById(R.id.fo);
            checkView = (ImageView) itemView.findViewById(R.id.cl);
        }

        /**
         * Plain tap is routed to onItemClick and long press to onItemLongClick, as in the video
         * holder.
         */
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemLongClick(v, getLayoutPosition());
            }
            // Returning true consumes the long press, so Android does not also deliver onClick for
            // the same gesture.
            return true;
        }
    }

    /**
     * 视频的显示处理
     */

    public class VideoViewHolder extends ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView thumbnailView;
        TextView durationView;
        ImageView checkView;

        VideoViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            thumbnailView = (ImageView) itemView.findViewById(R.id.fm);
            durationView = (TextView) itemView.findViewById(R.id.fl);
            checkView = (ImageView) itemView.findViewById(R.id.cl);
            applyTheme();
        }

        private void applyTheme() {
            // The saved theme is read once, when the holder is created, so a later theme change
            // only affects holders inflated after it.
            ThemeInfo themeInfo = ThemeManager.getSavedTheme(context);
            durationView.setTextColor(themeInfo.getButtonColor());
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemLongClick(v, getLayoutPosition());
            }
            return true;
        }

        public void bind(PrivacyMedia media) {
            loadThumbnail(media, thumbnailView);
            durationView.setText(MediaUtils.formatDurationManual(media.getDurations()));
        }

        public void updateCheckState(int position) {
            // Same rule as updateSelection uses for photos: marked only in selection mode and only
            // for a selected position.
            if (selectionBarController.isInSelectionMode() && selectionBarController.isSelected(position)) {
                checkView.setVisibility(View.VISIBLE);
            } else {
                checkView.setVisibility(View.GONE);
            }
        }


        /**
         * 绑定视频缩略图
         */
        private void loadThumbnail(PrivacyMedia media, ImageView imageView) {
            // An exception while setting up the load is printed, and the view keeps whatever it
            // showed before.
            try {
                glideManager.using(new StreamModelLoader<String>() {
                    @Override
                    public DataFetcher<InputStream> getResourceFetcher(String s, int width, int height) {
                        return new PrivacyThumbnailFetcher(context, s, 102);
                    }
                }).load("photo_video" + String.valueOf(media.getId())).asBitmap().into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setSelectionBarController(SelectionBarController selectionBarController) {
        this.selectionBarController = selectionBarController;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public PrivacyMedia getMedia(int position) {
        // Returns null for a null or empty list, but a position past the end of a non-empty list
        // still throws.
        return (mediaList == null || mediaList.isEmpty()) ? null : mediaList.get(position);
    }


    /**
     * release the resources references
     */
    public void release() {
        // Drops every reference the adapter holds and pauses its Glide requests through onStop, so
        // the adapter is not meant to be bound again afterwards.
        mediaList = null;
        context = null;
        itemClickListener = null;
        selectionBarController = null;

        if (glideManager != null) {
            glideManager.onStop();
            glideManager = null;
        }
    }

}
