/*
 * Feeds a RecyclerView with album entries held as HomeItem objects. It starts with two built-in
 * entries whose names come from string resources, and addAlbum appends one entry for each
 * PrivacyAlbum it is given. Every row view comes from MediaViewFactory, and view types 11, 12 and
 * 13 are wrapped in HomeAlbumHolder, whose bind copies the item's id, name, default flag and media
 * type into the view. resetAlbums strips everything except the built-in entries, and removeAlbum
 * drops entries by id.
 */
package com.alsatec.galleryvault.media;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyAlbum;
import com.alsatec.galleryvault.media.mvp.MediaViewImpl;
import com.alsatec.tools.home.MediaTypeMapper;
import com.alsatec.tools.home.item.HomeItem;
import com.alsatec.tools.home.item.HomeItemBinder;
import com.fortrust.privatespace.R;

import common.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumHolder> {
    /**
     * Backing list for the adapter; a row's position is its index here. The constructor seeds it
     * with two built-in entries, so getItemCount starts at 2.
     */
    private List<HomeItem> albums = new ArrayList<>();
    private Context context;

    public AlbumAdapter(Context cxt) {
        this.context = cxt;

        // Must run after context is assigned, since the built-in names are read from string
        // resources.
        addDefaultAlbums();
    }

    private void addDefaultAlbums() {
        String name_id = context.getString(R.string
                .default_mediaview_name_idcard);
        String name_collect = context.getString(R.string
                .default_mediaview_name_collect);
        // Both built-in entries use view type 11, which onCreateViewHolder wraps in
        // HomeAlbumHolder and toMediaType turns into media type 1.
        HomeItem homeItem_id = new HomeItem(11);
        HomeItem homeItem_collect = new HomeItem(11);
        homeItem_id.setId(-2);
        homeItem_id.setDefault(true);
        homeItem_id.setName(name_id);

        homeItem_collect.setId(-3);
        homeItem_collect.setDefault(true);
        homeItem_collect.setName(name_collect);

        albums.add(homeItem_id);
        albums.add(homeItem_collect);
    }

    public void addAlbum(PrivacyAlbum albumItem) {
        // The mapped value becomes the HomeItem's view type and, through getItemViewType, the
        // RecyclerView view type; only 11, 12 and 13 have a case in onCreateViewHolder.
        int type = MediaTypeMapper.toMediaType(albumItem.getType());
        HomeItem homeItem = new HomeItem(type);
        String name = "";
        int id = -1;
        boolean isDefault = false;

        if (albumItem != null) {
            id = albumItem.getId();
            name = albumItem.getName();
            // getDefault is an int flag; only the value 1 marks the album as default, and any
            // other value leaves it false.
            isDefault = (albumItem.getDefault() == 1);
        }

        homeItem.setId(id);
        homeItem.setName(name);
        homeItem.setDefault(isDefault);

        albums.add(homeItem);
        // The item is appended, so its position is size - 1, and only that single insertion is
        // announced.
        notifyItemInserted(albums.size() - 1);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public int getItemViewType(int position) {
        return albums.get(position).getViewType();
    }


    @Override
    public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A MediaViewFactory view is inflated for every holder whatever the viewType; the switch
        // only decides which holder class wraps it.
        View itemView = new
                MediaViewFactory().createView(parent.getContext(), parent);
        Logger.log("viewType1 :" + viewType+",itemView :"+itemView);
        switch (viewType) {
            case 11:
            case 12:
            case 13:
                return new HomeAlbumHolder(itemView);

        }
        return null;
    }


    public void resetAlbums() {
        // Matches are gathered first and removed in a second loop, because removing from albums
        // inside the for-each would throw ConcurrentModificationException.
        List<HomeItem> removeItems = new ArrayList<>();
        for (HomeItem item : albums) {
            // ids -2 and -3 mark the built-in albums, which are kept
            if (item.getId() == -2 || item.getId() == -3) {
                continue;
            }
            removeItems.add(item);
        }
        Logger.error("resetView, old size:" + albums.size() +
                ", remove:" + removeItems.size());
        for (HomeItem item : removeItems) {
            albums.remove(item);
        }
        Logger.error("resetView, " + albums);
    }

    public void removeAlbum(int viewID) {
        Logger.log("id1 :" + viewID+"albumList size :"+albums.size());
        // Scans by index and removes items whose id equals viewID; unlike resetAlbums, it does not
        // spare the built-in ids -2 and -3.
        for (int i = 0; i < albums.size(); i++) {
                HomeItem item = albums.get(i);
                if (viewID == item.getId()) {
                    albums.remove(item);
                }
        }
        Logger.log("id2 :" + viewID+"albumList size :"+albums.size());
    }

    @Override
    public void onBindViewHolder(AlbumHolder holder, int position) {
        holder.bind(albums.get(position), position);
    }


    class HomeAlbumHolder extends AlbumHolder {

        public HomeAlbumHolder(View itemView) {
            super(itemView);
        }
    }

    class AlbumHolder extends RecyclerView.ViewHolder {

        public AlbumHolder(View itemView) {
            super(itemView);
        }

        public void bind(HomeItem albumItem, int position) {
            // Views implementing HomeItemBinder bind themselves and then reset; otherwise a
            // MediaViewImpl receives id, name, default flag and mapped media type, and resetCover
            // runs after all the setters.
            if (itemView instanceof HomeItemBinder) {
                ((HomeItemBinder) itemView).bind(albumItem, position);
                ((HomeItemBinder) itemView).reset();
            } else {
                if (itemView instanceof MediaViewImpl) {
                    Logger.log("reset cover ....albumItem:" + albumItem);
                    ((MediaViewImpl) itemView).setViewID(albumItem.getId());
                    ((MediaViewImpl) itemView).setViewName(albumItem.getName());
                    ((MediaViewImpl) itemView).setCanDel(albumItem.isDefault());
                    ((MediaViewImpl) itemView).setMediaType(toMediaType(
                            albumItem.getViewType()));
                    // 重置状态
                    ((MediaViewImpl) itemView).resetCover();
                }
            }
        }
    }

    /**
     * Maps view types to media types: 11 gives 1, 12 gives 2, 13 gives 3, and any other value, for
     * example 0, gives -100.
     */
    public static int toMediaType(int albumType) {
        if (13 == albumType) {
            return 3;
        } else if (11 == albumType) {
            return 1;
        } else if (12 == albumType) {
            return 2;
        }
        return -100;
    }
}
