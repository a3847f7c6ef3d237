/*
 * Shows hidden photos in a grid. setData supplies the list, and each bind asks Glide for the model
 * "photo" plus the row id through a loader backed by PrivacyThumbnailFetcher. The check mark
 * follows the shared SelectionBarController, and release stops Glide and clears every reference.
 */
package com.alsatec.galleryvault.media.Photo.c;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import com.alsatec.galleryvault.media.Photo.SelectionBarController;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;
import com.alsatec.galleryvault.media.callback.ItemClickListener;
import com.alsatec.galleryvault.media.utils.PrivacyThumbnailFetcher;
import com.fortrust.privatespace.R;

import java.io.InputStream;
import java.util.List;

/**
 * Grid of hidden photos, each shown by the thumbnail stored in its images row, with a check mark
 * on the selected ones. Like the other item adapters, a tap is reported as onItemClick and a
 * long press as onItemLongClick.
 */
public class PrivacyPhotoAdapter extends RecyclerView.Adapter<PrivacyPhotoAdapter.PhotoViewHolder> {

    private Context context;
    private RequestManager requestManager;
    private List<PrivacyPhoto> photos;
    private ItemClickListener listener;
    private SelectionBarController selection;

    public PrivacyPhotoAdapter(Context context) {
        this.context = context;
        requestManager = Glide.with(context);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelection(SelectionBarController selection) {
        this.selection = selection;
    }

    /**
     * The list is stored without notifying the RecyclerView, so the caller has to trigger the
     * refresh.
     */
    public void setData(List<PrivacyPhoto> photos) {
        this.photos = photos;
    }

    /**
     * Null when the position is outside the list (or there is no list).
     */
    public PrivacyPhoto getItem(int position) {
        if (photos == null || position < 0 || position >= photos.size()) {
            return null;
        }
        return photos.get(position);
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dg, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        PrivacyPhoto photo = photos.get(position);
        // A new loader is made on each bind. It passes the context, the model and 100 to the
        // fetcher, not the size Glide asks for; for example, id 12 gives the model "photo12".
        requestManager.using(new StreamModelLoader<String>() {
            @Override
            public DataFetcher<InputStream> getResourceFetcher(String model, int width, int height) {
                return new PrivacyThumbnailFetcher(context, model, 100);
            }
        }).load("photo" + photo.getId()).asBitmap().centerCrop().into(holder.thumbnail);

        // Selection mode is checked before the position, so no marks are left once the mode ends.
        // With no controller set, no check mark is ever shown.
        boolean selected = selection != null && selection.isInSelectionMode() && selection.isSelected(position);
        holder.checkMark.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    /**
     * Stops the image loads and drops the list and listener; the adapter is not used afterwards.
     */
    public void release() {
        if (requestManager != null) {
            requestManager.onStop();
            requestManager = null;
        }
        photos = null;
        listener = null;
        selection = null;
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView thumbnail;
        ImageView checkMark;

        PhotoViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.fo);
            checkMark = (ImageView) itemView.findViewById(R.id.cl);
            // The listeners are on the thumbnail, not on the whole item view.
            thumbnail.setOnClickListener(this);
            thumbnail.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) during a layout change,
                // and it reaches the listener as is.
                listener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onItemLongClick(v, getAdapterPosition());
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}
