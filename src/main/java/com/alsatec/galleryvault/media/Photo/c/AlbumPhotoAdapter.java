/*
 * Shows one device album's images as a grid. setPaths supplies the paths, and each bind loads one
 * path through Glide into the thumbnail. The check mark appears only while the shared
 * SelectionBarController is in selection mode and holds that position. release stops Glide and
 * drops every reference, so the adapter must not be bound after it.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.alsatec.galleryvault.media.Photo.SelectionBarController;
import com.alsatec.galleryvault.media.callback.ItemClickListener;
import com.fortrust.privatespace.R;

import java.util.List;

/**
 * Grid of one device album's image paths with the selection kept by a SelectionBarController. A
 * tap is reported as onItemClick and a long press as onItemLongClick.
 */
public class AlbumPhotoAdapter extends RecyclerView.Adapter<AlbumPhotoAdapter.PhotoViewHolder> {

    private RequestManager requestManager;
    private List<String> paths;
    private ItemClickListener listener;
    private SelectionBarController selectionManager;

    public AlbumPhotoAdapter(Context context) {
        requestManager = Glide.with(context);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectionManager(SelectionBarController selectionManager) {
        this.selectionManager = selectionManager;
    }

    /**
     * The list is stored without notifying the RecyclerView, so the caller has to trigger the
     * refresh.
     */
    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    /**
     * Null when the position is outside the list.
     */
    public String getPath(int position) {
        // Any index outside 0 to size-1, including -1, returns null instead of throwing.
        if (paths == null || position < 0 || position >= paths.size()) {
            return null;
        }
        return paths.get(position);
    }

    @Override
    public int getItemCount() {
        return paths == null ? 0 : paths.size();
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dg, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        // Glide caches the decoded, centre-cropped result on disk rather than the source file, and
        // shows R.drawable.gn if the file can't be loaded.
        requestManager.load(paths.get(position)).asBitmap().centerCrop()
                .error(R.drawable.gn)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(holder.thumbnail);
        // Selection mode is checked first, so no marks remain once the mode ends. With no
        // controller set, no check mark is ever shown.
        boolean selected = selectionManager != null && selectionManager.isInSelectionMode()
                && selectionManager.isSelected(position);
        holder.checkMark.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    public void release() {
        if (requestManager != null) {
            requestManager.onStop();
            requestManager = null;
        }
        paths = null;
        listener = null;
        selectionManager = null;
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView thumbnail;
        ImageView checkMark;

        PhotoViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.fo);
            checkMark = (ImageView) itemView.findViewById(R.id.cl);
            // The click and long-press listeners are on the thumbnail, not on the whole item view.
            thumbnail.setOnClickListener(this);
            thumbnail.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the layout is
                // changing, and it reaches the listener as is.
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
