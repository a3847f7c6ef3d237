/*
 * Shows PrivacyMedia items in a selectable RecyclerView grid, with a photo holder for media type
 * 100 and a video holder for every other type. Glide loads photos straight from their source path,
 * while video thumbnails come through a custom decoder that asks MediaStore first. Selection is
 * kept here as a list of the media objects themselves: selectItem and deselectItem change it, and
 * isSelected reads it back during binding. Clicks go to the ItemClickListener with the holder's
 * layout position, and release drops every reference so the adapter reports no items afterwards.
 */
package com.alsatec.galleryvault.media.blend.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import com.alsatec.galleryvault.media.blend.bean.PrivacyMedia;
import com.alsatec.galleryvault.media.callback.ItemClickListener;
import com.alsatec.galleryvault.media.utils.MediaUtils;
import com.fortrust.privatespace.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaGridAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Matched through contains and remove, so membership depends on PrivacyMedia equality rather
     * than on position; it becomes null only after release.
     */
    private List<PrivacyMedia> selectedMedias = new ArrayList<>();
    private ItemClickListener itemClickListener;
    private List<PrivacyMedia> mediaList;
    private RequestManager glideManager;

    public MediaGridAdapter(Context context) {
        this.context = context;
        glideManager = Glide.with(context);
    }

    @Override
    public int getItemCount() {
        return mediaList == null ? 0 : mediaList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The media type doubles as the view type. onCreateViewHolder turns 100 into a photo
        // holder and any other value into a video holder.
        PrivacyMedia media = mediaList.get(position);
        return media.getMediaType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PhotoViewHolder) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
            String url = mediaList.get(position).getSourcePath();
            BitmapRequestBuilder imageRequestBuilder = glideManager.load(url).asBitmap();
            imageRequestBuilder.error(R.drawable.gn);
            imageRequestBuilder.centerCrop();
            imageRequestBuilder.diskCacheStrategy(DiskCacheStrategy.RESULT);//只缓存最终处理后的结果
            imageRequestBuilder.into(photoViewHolder.photoView);
            // show check flag
            boolean checked = isSelected(position);
            // The check mark is set on every bind because a recycled holder may still show the
            // state of the item it held before.
            photoViewHolder.setChecked(checked);
        } else if (holder instanceof VideoViewHolder) {
            final VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            videoViewHolder.bind(mediaList.get(position));
            boolean checked = isSelected(position);
            videoViewHolder.setChecked(checked);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 100) {
            View view = layoutInflater.inflate(R.layout.dg, parent, false);
            viewHolder = new PhotoViewHolder(view);
        } else {
            View view = layoutInflater.inflate(R.layout.e2, parent, false);
            viewHolder = new VideoViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * Replaces the list without notifying the RecyclerView, so the caller must call a notify
     * method for the grid to redraw.
     */
    public void setMediaList(List<PrivacyMedia> mediaList) {
        this.mediaList = mediaList;
    }


    /**
     * Returns false at once for an empty or released selection, so mediaList is only read when
     * something is selected.
     */
    public boolean isSelected(int position) {
        return (selectedMedias != null && !selectedMedias.isEmpty()) ? selectedMedias.contains(mediaList.get(position)) : false;
    }


    /**
     * Neither this nor selectItem refreshes a view; the check mark changes only after the caller
     * notifies the item and onBindViewHolder runs again.
     */
    public void deselectItem(int position) {
        if (selectedMedias != null && isSelected(position))
            selectedMedias.remove(mediaList.get(position));
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void selectItem(int position) {
        // The isSelected guard keeps the same object from being added twice.
        if (selectedMedias != null && !isSelected(position))
            selectedMedias.add(mediaList.get(position));
    }

    public List<PrivacyMedia> getSelectedMedias() {
        return selectedMedias;
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView thumbnailView;
        TextView durationView;
        ImageView checkView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            // In this holder the whole item view takes clicks, not just the thumbnail.
            itemView.setOnClickListener(this);
            thumbnailView = (ImageView) itemView.findViewById(R.id.fm);
            durationView = (TextView) itemView.findViewById(R.id.fl);
            checkView = (ImageView) itemView.findViewById(R.id.cl);
            bindViews();
        }

        private void bindViews() {
        }

        public void bind(final PrivacyMedia media) {
            durationView.setText(formatDuration(media.getDurations()));
            //加载视频缩略图，同本地视频显示逻辑一致
            BitmapRequestBuilder imageRequestBuilder = glideManager.load(new File(media.getSourcePath())).asBitmap();
            // The decoder ignores the data Glide opened and the requested width and height, and
            // builds its bitmap from MediaStore or from the file itself.
            imageRequestBuilder.decoder(new ResourceDecoder<ImageVideoWrapper, Bitmap>() {
                @Override
                public Resource<Bitmap> decode(ImageVideoWrapper source, int width, int height) throws IOException {
                    // Tries the MediaStore thumbnail by the video's id (the list adds 2000000000 to
                    // it) first and decodes from the file only when that returns null.
                    Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), media.getId() - 2000000000, MediaStore.Video.Thumbnails.MINI_KIND, new BitmapFactory.Options());
                    // For an id of 2000000123 the MediaStore lookup uses 123; when that lookup
                    // gives nothing, a MINI_KIND frame is extracted from the file at the source
                    // path.
                    if (bitmap == null) {
                        bitmap = ThumbnailUtils.createVideoThumbnail(media.getSourcePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                    }
                    // Taking the bitmap pool from the shared Glide instance lets Glide reuse the
                    // bitmap once the view releases it.
                    return BitmapResource.obtain(bitmap, Glide.get(context).getBitmapPool());
                }

                @Override
                public String getId() {
                    // Path plus id forms the cache key, so the same file under another id is
                    // cached separately.
                    return media.getSourcePath() + media.getId();
                }
            });
            imageRequestBuilder.error(R.drawable.h5);
            imageRequestBuilder.into(thumbnailView);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getLayoutPosition());
            }
        }

        private String formatDuration(long duration) {
            return MediaUtils.formatDuration(duration);
        }

        public void setChecked(boolean checked) {
            if (checked) {
                checkView.setVisibility(View.VISIBLE);
            } else {
                checkView.setVisibility(View.GONE);
            }
        }
    }


    private class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView photoView;
        ImageView checkView;


        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.fo);
            checkView = (ImageView) itemView.findViewById(R.id.cl);

            // Only the image view is given a click listener here, so only taps that land on it
            // reach the ItemClickListener.
            photoView.setOnClickListener(this);
        }

        public void setChecked(boolean checked) {
            if (checked) {
                checkView.setVisibility(View.VISIBLE);
            } else {
                checkView.setVisibility(View.GONE);
            }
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
            return false;
        }
    }

    /**
     * After release, getItemCount returns 0, isSelected returns false, selectItem and
     * clearSelection do nothing, and getSelectedMedias returns null. onStop pauses the Glide
     * requests this adapter started.
     */
    public void release() {
        if (selectedMedias != null) {
            selectedMedias.clear();
            selectedMedias = null;
        }
        if (glideManager != null) {
            glideManager.onStop();
            glideManager = null;
        }
        mediaList = null;
        itemClickListener = null;
        context = null;
    }

    public void clearSelection() {
        // Keeps the same list object, so a list obtained earlier from getSelectedMedias is emptied
        // too.
        if (selectedMedias != null) {
            selectedMedias.clear();
        }
    }
}
