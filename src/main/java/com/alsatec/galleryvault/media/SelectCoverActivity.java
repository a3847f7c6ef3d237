/*
 * Lists cover choices in a three-column grid backed by one mixed list: the drawable names for the
 * media type first, then, for photos, the tile's hidden files that still exist, appended once they
 * load. A tap finds the item by its position and saves it through CoverStore, then returns
 * RESULT_OK and closes. The photo subscription and the adapter are released in onDestroy.
 */
package com.alsatec.galleryvault.media;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;
import com.alsatec.galleryvault.media.Photo.data.PhotoRepository;
import com.alsatec.galleryvault.media.callback.ItemClickListener;
import com.alsatec.galleryvault.media.utils.CoverStore;
import com.alsatec.galleryvault.theme.ThemeInfo;
import com.alsatec.galleryvault.theme.ThemeManager;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;
import com.fortrust.privatespace.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Picks the cover of a home tile: one of the built-in cover pictures or, for photos, one of the
 * tile's hidden photos. Extras: media_type (0 photos, 1 videos) and view_id (the tile). The choice
 * is saved with CoverStore (3 = drawable name, 4 = image path) and the screen closes.
 */
public class SelectCoverActivity extends BaseActivity implements ItemClickListener, View.OnClickListener {

    /**
     * These names are passed unchanged to CoverStore as type-3 covers.
     */
    private static final String[] PHOTO_COVERS = {"cover_photo_default", "cover_idcard_default",
            "cover_collect_default", "cover_newalbum_photo_default", "ic_cover1"};
    private static final String[] VIDEO_COVERS = {"cover_video_default", "ic_cover1"};

    private int mediaType;
    private int viewId;
    private PhotoAdapter adapter;
    /** Drawable names (String) first, then the tile's photos (File). */
    private ArrayList<Object> items = new ArrayList<>();
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_select_cover);
        mediaType = getIntent().getIntExtra("media_type", 0);
        // -1 when no view_id is given, which loadPhotos reads as the main tile.
        viewId = getIntent().getIntExtra("view_id", -1);

        Toolbar toolbar = (Toolbar) findViewById(R.id.ml);
        TextView title = (TextView) findViewById(R.id.mn);
        title.setOnClickListener(this);
        ThemeInfo theme = ThemeManager.getSavedTheme(this);
        toolbar.setBackgroundColor(theme.getPrimaryColor());
        StatusBarUtils.setStatusBarColor2(this, theme.getPrimaryColor());

        // The built-in covers are added first so they keep positions 0 onward, with the photos
        // after them.
        for (String name : mediaType == 0 ? PHOTO_COVERS : VIDEO_COVERS) {
            items.add(name);
        }
        adapter = new PhotoAdapter(this);
        adapter.setItems(items);
        adapter.setClickListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.kb);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);

        // Videos only ever offer the built-in covers.
        if (mediaType == 0) {
            loadPhotos();
        }
    }

    /** The photos the tile's own grid shows: all of them for the main tile (-1). */
    private void loadPhotos() {
        PhotoRepository repository = PhotoRepository.getInstance(this);
        rx.Observable<List<PrivacyPhoto>> photos = viewId == -1 ? repository.loadAllPhotos()
                : repository.loadPhotosByAlbumId(viewId);
        // take(1) uses only the first list, so later repository updates cannot append the same
        // photos again; delivery moves to the main thread because items and the adapter are UI
        // state.
        subscription = photos.take(1).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<PrivacyPhoto>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<PrivacyPhoto> list) {
                        // A list that arrives after onDestroy has cleared the adapter is ignored.
                        if (list == null || adapter == null) {
                            return;
                        }
                        for (PrivacyPhoto photo : list) {
                            File file = new File(photo.getPrivatePath());
                            // Files missing from disk are skipped, so any photo that can be picked
                            // pointed to an existing file when the list loaded.
                            if (file.exists()) {
                                items.add(file);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /** A tap (reported by PhotoAdapter as onItemClick) saves that cover. */
    @Override
    public void onItemClick(View v, int pos) {
        // Positions outside the list are ignored rather than saved.
        if (pos < 0 || pos >= items.size()) {
            return;
        }
        Object item = items.get(pos);
        if (item instanceof File) {
            // A File is saved as type 4 with its path; anything else is a built-in drawable name,
            // saved as type 3.
            CoverStore.saveCover(this, mediaType, 4, ((File) item).getPath(), viewId);
        } else {
            CoverStore.saveCover(this, mediaType, 3, item, viewId);
        }
        // RESULT_OK with an empty intent tells the caller that a cover was saved.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onItemLongClick(View v, int pos) {
    }

    @Override
    public void onClick(View v) {
        // The toolbar title acts as the back button.
        if (v.getId() == R.id.mn) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops a pending load from reaching the adapter after it is released.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        super.onDestroy();
    }
}
