/*
 * A home-screen item view that shows PrivacyAlbum entries in a two-column grid. initView inflates
 * the layout and wires the RecyclerView with an AlbumAdapter, grid spacing and a cover item
 * animator. bind later refills the adapter from the item's view data, and the add, remove and
 * clear methods pass straight through to that adapter. Every constructor runs initView, because
 * every other method relies on the adapter it creates.
 */
package com.alsatec.galleryvault.media.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.DecelerateInterpolator;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyAlbum;
import com.alsatec.galleryvault.media.Photo.decoration.GridSpacingDecoration;
import com.alsatec.galleryvault.media.AlbumAdapter;
import com.alsatec.tools.home.item.HomeItem;
import com.alsatec.tools.home.item.HomeItemLayout;
import com.alsatec.tools_privacyspacy.recyclerview.animator.CoverItemAnimator;
import com.alsatec.tools_privacyspacy.widget.FixGridLayoutManager;
import com.fortrust.privatespace.R;

import common.util.log.Logger;

import java.util.List;

public class AlbumLayout extends HomeItemLayout {


    private RecyclerView recyclerView;
    private AlbumAdapter albumAdapter;

    public AlbumLayout(Context context) {
        super(context);
        initView();
    }

    public AlbumLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AlbumLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Sets recyclerView and albumAdapter, which no other method null-checks, so this must run
     * before any of them.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.am, this, true);
        recyclerView = (RecyclerView) findViewById(R.id.b9);

        albumAdapter = new AlbumAdapter(getContext());
        FixGridLayoutManager layoutManager = new FixGridLayoutManager(getContext(), 2);
        // The spacing dimension is read already converted to whole pixels and is used for the gap
        // between grid cells.
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.eu);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(spacingInPixels));
        recyclerView.setAdapter(albumAdapter);

        CoverItemAnimator animator = new CoverItemAnimator(new DecelerateInterpolator());
        recyclerView.setItemAnimator(animator);
    }

    public void removeAlbumAt(int position) {
        albumAdapter.removeAlbum(position);
    }

    @Override
    public void reset() {
        super.reset();
        // Redraws every row after the parent's reset, without changing the album list itself.
        albumAdapter.notifyDataSetChanged();
    }

    public void clearAlbums() {
        albumAdapter.resetAlbums();
    }

    public void addAlbum(PrivacyAlbum privacyAlbum) {
        albumAdapter.addAlbum(privacyAlbum);
    }

    @Override
    public void bind(HomeItem data, int index) {
        super.bind(data, index);
        Logger.info("bindAdapterData, data:" + data + ", " + index);

        // With null view data the current albums stay as they are. Otherwise the list is cleared
        // first, so binding the same item twice does not duplicate albums. The cast is unchecked,
        // so an element that is not a PrivacyAlbum fails with ClassCastException inside the loop.
        if (data.getViewData() != null) {
            clearAlbums();
            List<PrivacyAlbum> privacyAlbums = (List<PrivacyAlbum>) data.getViewData();
            for (PrivacyAlbum privacyAlbum : privacyAlbums) {
                addAlbum(privacyAlbum);
            }
        }
    }
}
