/*
 * Shows a grid of photo thumbnails from a list of file paths and keeps a multi-selection keyed by
 * path. A caller sets the paths, then changes the selection with select, deselect or
 * clearSelection. The check mark is drawn only in onBindViewHolder, so the caller must rebind the
 * changed items to show a change. release empties and drops the selection, paths and listener and
 * stops Glide's requests, after which the selection methods do nothing.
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

import com.fortrust.privatespace.R;
import com.alsatec.galleryvault.media.callback.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class PhotoPickerAdapter extends RecyclerView.Adapter {
    private ItemClickListener listener;
    private List<String> paths;
    private RequestManager requestManager;
    /**
     * Selection is stored as path strings, not positions, so two positions holding the same path
     * share one state: with the same path at positions 2 and 5, selecting either marks both.
     */
    private List<String> selectedPaths = new ArrayList<>();

    public PhotoPickerAdapter(Context context) {
        requestManager = Glide.with(context);
    }

    public boolean isSelected(int position) {
        // False once release has nulled the selection; otherwise a contains scan over the selected
        // paths, and paths must be set with position in range.
        return selectedPaths != null && !selectedPaths.isEmpty() && selectedPaths.contains(this.paths.get(position));
    }

    public void deselect(int position) {
        // Removes one occurrence by value; select never adds a path twice, so one removal clears
        // it.
        if (selectedPaths != null && isSelected(position)) {
            selectedPaths.remove(paths.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return paths == null ? 0 : paths.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;

        // The calls below configure this one request, and into must come last because it starts
        // the load; RESULT caches the centre-cropped thumbnail on disk, and the error drawable
        // shows when the path cannot be loaded.
        com.bumptech.glide.BitmapRequestBuilder builder = requestManager.load(paths.get(position))
                                          .asBitmap();

        builder.error(R.drawable.gn);
        builder.centerCrop();
        builder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT);
        builder.into(photoViewHolder.thumbnail);

        bindSelection(photoViewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.dg, parent, false);
        return new PhotoViewHolder(view);
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the adapter's own list, so the caller sees later changes and edits made through it
     * change the selection; it is null after release.
     */
    public List<String> getSelectedPaths() {
        return selectedPaths;
    }

    public void release() {
        if (selectedPaths != null) {
            selectedPaths.clear();
            selectedPaths = null;
        }

        if (requestManager != null) {
            // Pauses this manager's in-flight Glide requests before the reference is dropped.
            requestManager.onStop();
            requestManager = null;
        }

        paths = null;
        listener = null;
    }

    public void select(int position) {
        // Skips a path that is already selected, keeping each path in the list at most once.
        if (selectedPaths != null && !isSelected(position)) {
            selectedPaths.add(paths.get(position));
        }
    }

    public void clearSelection() {
        if (selectedPaths != null) {
            selectedPaths.clear();
        }
    }

    private void bindSelection(PhotoViewHolder holder, int position) {
        // GONE is set explicitly because holders are recycled and may still show the check mark
        // from an earlier row.
        if (isSelected(position)) {
            holder.checkMark.setVisibility(View.VISIBLE);
        } else {
            holder.checkMark.setVisibility(View.GONE);
        }
    }

    private class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView checkMark;
        ImageView thumbnail;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.fo);
            checkMark = (ImageView) itemView.findViewById(R.id.cl);
            // Only the thumbnail gets a click listener, and clicks arrive as onItemClick.
            thumbnail.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onItemLongClick(v, getLayoutPosition());
            }
            return false;
        }
    }
}
