/*
 * Shows the hidden photo albums as a two-column grid and opens one album when its tile is tapped.
 * The presenter is built in onCreate with this fragment as its view, and onViewCreated asks it to
 * load every album. The results come back through onAlbumsLoaded, which switches between the empty
 * view and the grid. Tapping a tile works out the album folder from its first photo and starts
 * PrivacyAlbumActivity. onDetach releases and nulls both the presenter and the adapter.
 */
package com.alsatec.galleryvault.media.Photo.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.alsatec.galleryvault.media.Photo.bean.PhotoAlbum;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;
import com.alsatec.galleryvault.media.Photo.c.PhotoAlbumAdapter;
import com.alsatec.galleryvault.media.Photo.f.PrivacyPhotoPresenterImpl;
import com.alsatec.galleryvault.media.PrivMediaAlbumSetFragment;
import com.alsatec.galleryvault.media.PrivacyAlbumActivity;
import com.alsatec.galleryvault.media.SelectMediaActivity;
import com.alsatec.galleryvault.media.callback.ItemClickListener;
import com.alsatec.galleryvault.media.mvp.PhotoOperations;
import com.alsatec.galleryvault.media.mvp.PhotoView;
import com.alsatec.tools.storage.StoragePaths;
import com.alsatec.tools_privacyspacy.recyclerview.helper.RecyclerViewHelper;
import com.alsatec.tools_privacyspacy.recyclerview.animator.CoverItemAnimator;
import com.alsatec.tools_privacyspacy.widget.GridSpacingItemDecoration;
import com.fortrust.privatespace.R;

import java.io.File;
import java.util.List;

public class PrivPhotoAlbumSetFragment extends PrivMediaAlbumSetFragment implements PhotoView, ItemClickListener {
    private PhotoAlbumAdapter albumAdapter;
    private PhotoOperations presenter;

    /**
     * Opens the media picker. Any exception while starting it is only printed, so the tap then
     * does nothing.
     */
    @Override
    protected void onAddClicked() {
        try {
            Intent intent = new Intent();
            intent.putExtra("fragment_id", 1);
            intent.putExtra("enter_from", "enter_album");

            intent.setClass(getActivity(), SelectMediaActivity.class);

            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        Drawable drawable = getResources().getDrawable(R.drawable.c2);
        // Puts the drawable in the top slot, so it appears above the empty-state text.
        emptyView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
        emptyView.setText(R.string.photo_privacy_empty_tip);


        GridLayoutManager gridLayoutManager;

        int column_num = 2;
        gridLayoutManager = new GridLayoutManager(getActivity(), column_num);

        albumAdapter = new PhotoAlbumAdapter(getActivity());
        albumAdapter.setItemClickListener(this);

        // The field is inherited, and onAlbumsLoaded later toggles its visibility.
        recyclerView = (RecyclerView) view.findViewById(R.id.kk);

        recyclerView.addItemDecoration(new GridSpacingItemDecoration(8));
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(albumAdapter);
        recyclerView.setItemAnimator(new CoverItemAnimator(new DecelerateInterpolator()));

        RecyclerViewHelper.setup(recyclerView, 0);

    }

    @Override
    public void dismissDialogs() {

    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onItemClick(View view, int position) {
        try {
            PhotoAlbum album = albumAdapter.getAlbum(position);
            // The folder is derived from the first photo, so an album with no photos, or a null
            // album or list, is ignored rather than opened.
            if (album == null || album.getPhotos() == null || album.getPhotos().isEmpty()) {
                return;
            }
            // The album folder is the first photo's parent directory, converted to a path relative
            // to that photo's storage type. For a photo at /root/Pics/a.jpg, the parent /root/Pics
            // is the value that gets converted.
            String photoPath = album.getPhotos().get(0).getPath();
            int storageType = album.getPhotos().get(0).getStorageType();
            File photoFile = new File(photoPath);
            String albumPath = StoragePaths.getRelativePath(getActivity(), photoFile.getParent(), storageType);
            Intent intent = new Intent(getActivity(), PrivacyAlbumActivity.class);
            intent.putExtra("fragment_type", 100);
            intent.putExtra("album_name", album.getName());
            intent.putExtra("album_path", albumPath);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showLoading(int count, String tips) {

    }

    @Override
    public void onAlbumsLoaded(List<PhotoAlbum> albums) {
        // On a null or empty list, only the visibility changes. setData is not called, so the
        // adapter keeps whatever data it held before.
        if (albums == null || albums.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            albumAdapter.setData(albums);
            albumAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPhotosLoaded(List<PrivacyPhoto> photos) {
    }

    @Override
    public void showMessage(String message) {
    }

    /**
     * Called from onDetach. Each reference is released once and then nulled, so a second call does
     * nothing.
     */
    private void releasePresenters() {
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }

        if (albumAdapter != null) {
            albumAdapter.release();
            albumAdapter = null;
        }
    }

    @Override
    public void onDetach() {
        releasePresenters();

        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The presenter already exists here, because onCreate runs before onViewCreated in the
        // fragment lifecycle. Its result arrives in onAlbumsLoaded.
        presenter.loadAlbums(null, "album_all");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment is passed as the presenter's view, so the presenter's callbacks land in
        // the PhotoView methods below.
        presenter = new PrivacyPhotoPresenterImpl(getActivity(), this);
    }

    @Override
    public void onPathsReady(List<String> paths) {

    }

    @Override
    public void onUrisReady(List<Uri> uri) {

    }
}
