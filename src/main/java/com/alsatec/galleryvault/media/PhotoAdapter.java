/*
 * Shows a list of images in a RecyclerView. Each item is either a String naming a drawable in the
 * app package or any other object passed straight to Glide. Every row inflates one layout, finds
 * its ImageView and loads through one shared RequestManager with caching off. Taps on the image
 * are forwarded to an ItemClickListener with the row position. setItems supplies the list before
 * binding, and release stops Glide and empties the list.
 */
package com.alsatec.galleryvault.media;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.alsatec.galleryvault.media.callback.ItemClickListener;
import com.fortrust.privatespace.R;

import java.util.ArrayList;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

    /**
     * Mixed-type list that stays null until setItems is called; getItemCount treats null as empty,
     * so nothing binds before then.
     */
    private ArrayList<Object> items;
    private ItemClickListener clickListener;
    private RequestManager imageManager;
    private Context context;

    public PhotoAdapter(Context context) {
        imageManager = Glide.with(context);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        int count = items == null ? 0 : items.size();
        return count;
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, int position) {
        // A String is treated as a drawable resource name, for example "photo1" resolves to the id
        // of R.drawable.photo1 in this package; getIdentifier returns 0 when no such drawable
        // exists.
        if (items.get(position) instanceof String) {
            String uri = "" + items.get(position);
            int id = context.getResources().getIdentifier(uri, "drawable", context.getPackageName());
            holder.loadImage(id);
        } else {
            // Any non-String item, such as a File or Uri, is handed to Glide unchanged.
            holder.loadImage(items.get(position));
        }

    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dl, parent, false);

        return new PhotoViewHolder(itemView);
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            // The listener sits on the ImageView rather than the whole row, so only taps on the
            // image reach onClick.
            imageView = (ImageView) itemView.findViewById(R.id.l4);
            imageView.setOnClickListener(this);
        }

        public void loadImage(Object str) {
            DrawableTypeRequest<Object> load = imageManager.load(str);
            // Memory and disk caching are both turned off, so every bind loads the image again
            // from its source.
            load.skipMemoryCache(true);
            load.diskCacheStrategy(DiskCacheStrategy.NONE);
            load.into(imageView);
        }

        /**
         * A plain tap is reported as onItemClick, and the layout position is used rather than
         * the adapter position.
         */
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                int adapterPosition = getLayoutPosition();
                clickListener.onItemClick(v, adapterPosition);
            }
        }
    }

    public void setItems(ArrayList<Object> items) {
        // The adapter keeps this same list rather than a copy, so release clears the caller's list
        // too; no notify is sent here.
        this.items = items;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void release(){
        if (imageManager != null){
            // onStop pauses the manager's requests before the reference is dropped; after release
            // the adapter can no longer load images.
            imageManager.onStop();
            imageManager = null;
        }
        if (items != null){
            items.clear();
            items = null;
        }
        clickListener = null;
    }
}
