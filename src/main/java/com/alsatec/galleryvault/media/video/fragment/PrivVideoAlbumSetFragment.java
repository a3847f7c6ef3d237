/*
 * Shows the saved videos grouped into albums, as a two-column grid. The presenter is made in
 * onCreate and asked for every album once the view exists. onAlbumsLoaded then switches between
 * the inherited empty view and the grid. Tapping an album derives its folder from the album's
 * first video and opens PrivacyAlbumActivity on that folder. The add action opens
 * SelectMediaActivity. On detach, both the presenter and the adapter are released and dropped.
 */
package com.alsatec.galleryvault.media.video.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.alsatec.galleryvault.media.PrivMediaAlbumSetFragment;
import com.alsatec.galleryvault.media.PrivacyAlbumActivity;
import com.alsatec.galleryvault.media.SelectMediaActivity;
import com.alsatec.galleryvault.media.callback.ItemClickListener;
import com.alsatec.galleryvault.media.mvp.VideoView;
import com.alsatec.galleryvault.media.video.adapter.VideoAlbumAdapter;
import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.galleryvault.media.video.bean.VideoAlbum;
import com.alsatec.galleryvault.media.video.presenter.VideoPresenterImpl;
import com.alsatec.tools.storage.StoragePaths;
import com.alsatec.tools_privacyspacy.recyclerview.animator.CoverItemAnimator;
import com.alsatec.tools_privacyspacy.recyclerview.helper.RecyclerViewHelper;
import com.alsatec.tools_privacyspacy.widget.GridSpacingItemDecoration;
import com.fortrust.privatespace.R;

import java.io.File;
import java.util.List;

public class PrivVideoAlbumSetFragment extends PrivMediaAlbumSetFragment implements VideoView, ItemClickListener {

    /**
     * Built in initViews and set to null by releasePresenters, so it exists only between view
     * setup and detach.
     */
    private VideoAlbumAdapter albumAdapter;
    private VideoPresenterImpl presenter;

    /**
     * The arguments bundle stays empty, because this fragment reads no arguments.
     */
    public static PrivVideoAlbumSetFragment newInstance() {
        Bundle args = new Bundle();
        PrivVideoAlbumSetFragment fragment = new PrivVideoAlbumSetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each field is released and then nulled, so a second call finds nothing to do and cannot
     * release twice.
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
    protected void initViews(View root) {
        // The base setup runs first, before the inherited emptyView is configured here.
        super.initViews(root);

        Drawable drawable = getResources().getDrawable(R.drawable.c5);
        emptyView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
        emptyView.setText(R.string.video_privacy_empty_tip);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        albumAdapter = new VideoAlbumAdapter(getActivity());
        // Album taps reach onItemClick below through this listener.
        albumAdapter.setClickListener(this);

        recyclerView = (RecyclerView) root.findViewById(R.id.kk);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(8));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(albumAdapter);
        recyclerView.setItemAnimator(new CoverItemAnimator(new DecelerateInterpolator()));
        RecyclerViewHelper.setup(recyclerView, 0);
    }

    /**
     * VideoAlbumAdapter reports a tap on the cover here; it opens the album.
     */
    @Override
    public void onItemClick(View view, int position) {
        try {
            // If getAlbum gives null for the position, the tap is ignored.
            VideoAlbum album = albumAdapter.getAlbum(position);
            if (album == null) {
                return;
            }

            // The album's folder comes from its first video. For "/s/Movies/a.mp4", getParent
            // gives "/s/Movies", and StoragePaths turns that into a path relative to the storage
            // type recorded on the same video. An album with no videos throws here, and the catch
            // below ends the tap.
            String path = album.getVideos().get(0).getSourcePath();
            int store = album.getVideos().get(0).getStorageType();
            String dir = new File(path).getParent();
            String relativePath = StoragePaths.getRelativePath(getActivity(), dir, store);
            Intent intent = new Intent(getActivity(), PrivacyAlbumActivity.class);
            intent.putExtra("fragment_type", 101);
            intent.putExtra("album_name", album.getName());
            intent.putExtra("album_path", relativePath);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onAlbumsLoaded(List<VideoAlbum> albums) {
        // A null or empty result shows the empty view and hides the grid, and the adapter is not
        // touched.
        if (albums == null || albums.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // The whole album list is replaced, so a full refresh is used rather than per-item change
        // notices.
        albumAdapter.setAlbums(albums);
        albumAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUrisReady(List<Uri> uris) {

    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void showError(String message) {

    }

    @Override
    protected void onAddClicked() {
        try {
            Intent intent = new Intent();
            // These are the same extras as PrivacyVideoFragment.onFabClick, except that enter_from
            // is "enter_album".
            intent.putExtra("fragment_id", 2);
            intent.putExtra("enter_from", "enter_album");
            intent.setClass(getActivity(), SelectMediaActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideosChanged(List<PrivacyVideo> videos) {

    }

    @Override
    public void onVideosLoaded(List<PrivacyVideo> videos) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here so that it already exists when onViewCreated asks it for albums.
        presenter = new VideoPresenterImpl(getActivity(), this);
    }

    @Override
    public void onDetach() {
        // Released before the base detach runs.
        releasePresenters();
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A null path with "album_all" asks for every album, and the VideoView callbacks,
        // onAlbumsLoaded here, receive the result.
        presenter.loadAlbums(null, "album_all");
    }
}
