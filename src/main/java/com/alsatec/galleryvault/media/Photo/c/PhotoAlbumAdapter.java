/*
 * Lists hidden-photo folders as cards. setData supplies PhotoAlbum groups, and each bind writes
 * the folder name and photo count. When the album has at least one photo, the bind also loads that
 * photo's stored thumbnail through PrivacyThumbnailFetcher. Text colours come from the saved theme
 * when each holder is built, and release stops Glide and drops the data and the listener.
 */
package com.alsatec.galleryvault.media.Photo.c;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import com.alsatec.galleryvault.media.Photo.bean.PhotoAlbum;
import com.alsatec.galleryvault.media.callback.ItemClickListener;
import com.alsatec.galleryvault.media.utils.PrivacyThumbnailFetcher;
import com.alsatec.galleryvault.theme.ThemeInfo;
import com.alsatec.galleryvault.theme.ThemeManager;
import com.fortrust.privatespace.R;

import java.io.InputStream;
import java.util.List;

/**
 * Cards of the hidden photos grouped by source folder: the first photo's thumbnail, the folder
 * name and the number of photos. A tap is reported as onItemClick and a long press as
 * onItemLongClick.
 */
public class PhotoAlbumAdapter extends RecyclerView.Adapter<PhotoAlbumAdapter.AlbumViewHolder> {

    private Context context;
    private RequestManager requestManager;
    private List<PhotoAlbum> albums;
    private ItemClickListener listener;

    public PhotoAlbumAdapter(Context context) {
        this.context = context;
        requestManager = Glide.with(context);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the list without notifying the RecyclerView, so the caller has to trigger the
     * refresh.
     */
    public void setData(List<PhotoAlbum> albums) {
        this.albums = albums;
    }

    /**
     * Null when the position is outside the list.
     */
    public PhotoAlbum getAlbum(int position) {
        if (albums == null || position < 0 || position >= albums.size()) {
            return null;
        }
        return albums.get(position);
    }

    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.de, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        PhotoAlbum album = albums.get(position);
        holder.title.setText(album.getName());
        // A null photo list counts as 0, so such a card shows 0 and starts no cover load.
        int count = album.getPhotos() == null ? 0 : album.getPhotos().size();
        holder.count.setText(String.valueOf(count));
        if (count > 0) {
            // The custom loader turns the string model into a stream from PrivacyThumbnailFetcher,
            // passing the context, the model and 100, not the size Glide asks for. A first photo
            // with id 7 gives the model "photo7".
            requestManager.using(new StreamModelLoader<String>() {
                @Override
                public DataFetcher<InputStream> getResourceFetcher(String model, int width, int height) {
                    return new PrivacyThumbnailFetcher(context, model, 100);
                }
            }).load("photo" + album.getPhotos().get(0).getId()).asBitmap().centerCrop().into(holder.cover);
        }
    }

    public void release() {
        if (requestManager != null) {
            requestManager.onStop();
            requestManager = null;
        }
        albums = null;
        listener = null;
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView cover;
        TextView title;
        TextView count;

        AlbumViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.b8);
            title = (TextView) itemView.findViewById(R.id.bb);
            count = (TextView) itemView.findViewById(R.id.b7);
            // The theme is read once, when the holder is created, so holders built before a theme
            // change keep the old colours.
            ThemeInfo themeInfo = ThemeManager.getSavedTheme(context);
            title.setTextColor(themeInfo.getIconColor());
            count.setTextColor(themeInfo.getButtonColor());
            // Unlike the photo grids, the whole card takes the tap and the long press.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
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
