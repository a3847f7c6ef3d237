/*
 * Shows a list of albums in a RecyclerView, each row with a Glide-loaded cover, a title and an
 * image count. The caller hands in the list with setAlbums and a click callback with setListener.
 * The adapter reads that list on every bind, and each holder reports its row's layout position
 * back to the listener. Holders take their text colours from the saved theme once, when they are
 * created.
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

import com.fortrust.privatespace.R;
import com.alsatec.galleryvault.media.Photo.bean.Album;
import com.alsatec.galleryvault.media.callback.ItemClickListener;
import com.alsatec.galleryvault.theme.ThemeInfo;
import com.alsatec.galleryvault.theme.ThemeManager;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    /**
     * Glide request manager tied to the context given to the constructor, shared by every cover
     * load in this adapter.
     */
    private RequestManager requestManager;
    /**
     * Held as given, not copied; setAlbums does not notify the view, so callers must call a notify
     * method after handing in or changing the list.
     */
    private ArrayList<Album> albums;
    private Context context;
    private ItemClickListener listener;

    public AlbumAdapter(Context context) {
        requestManager = Glide.with(context);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list, as before setAlbums is called, shows as zero rows instead of failing on
        // size().
        return albums == null ? 0 : albums.size();
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        holder.bind(albums.get(position));
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.de, parent, false);
        return new AlbumViewHolder(view);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public ArrayList<Album> getAlbums() {
        return albums;
    }

    public void setAlbums(ArrayList<Album> albums) {
        this.albums = albums;
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView cover;
        TextView title;
        TextView count;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.b8);
            title = (TextView) itemView.findViewById(R.id.bb);
            count = (TextView) itemView.findViewById(R.id.b7);
            // The theme is read only here, so a later theme change reaches newly created holders
            // only; recycled holders keep the colours they were built with.
            bindTheme();
            itemView.setOnClickListener(this);
        }

        private void bindTheme() {
            ThemeInfo themeInfo = ThemeManager.getSavedTheme(context);
            title.setTextColor(themeInfo.getIconColor());
            count.setTextColor(themeInfo.getButtonColor());
        }

        /**
         * 处理相册的点击事件
         */
        @Override
        public void onClick(View v) {
            // Clicks are reported through onItemClick; listeners must handle them there.
            if (listener != null) {
                listener.onItemClick(v, getLayoutPosition());
            }
        }

        /**
         * 处理相册的长按事件（目前没用）
         */
        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onItemLongClick(v, getLayoutPosition());
            }
            // Returning false leaves the long press unconsumed, so it can still be handled further
            // up.
            return false;
        }

        /**
         * The count goes through String.valueOf because TextView.setText(int) would treat the
         * number as a string resource id.
         */
        public void bind(Album album) {
            /**
             * 加载相册封面图片
             */
            requestManager.load(album.getCover())
                    .asBitmap()
                    .into(cover);
            /**
             * 设置相册标题
             */
            title.setText(album.getTitle());
            /**
             * 设置相册中图片总数
             */
            count.setText(String.valueOf(album.getCount()));
        }
    }
}
