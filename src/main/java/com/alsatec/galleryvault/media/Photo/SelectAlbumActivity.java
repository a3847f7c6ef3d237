/*
 * Lists albums so the user can pick one, opens AlbumPhotoActivity for the chosen album, and passes
 * that screen's OK result back to its own caller. onCreate inflates the layout, looks up and wires
 * the views, applies the saved theme, and starts an AlbumPhotoPresenter. The presenter delivers
 * albums through onPhotosLoaded and is released in onDestroy. Tapping the title closes the screen.
 */
package com.alsatec.galleryvault.media.Photo;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.alsatec.galleryvault.media.Photo.c.AlbumAdapter;
import com.alsatec.galleryvault.media.Photo.bean.Album;
import com.alsatec.galleryvault.media.Photo.f.AlbumPhotoPresenter;
import com.alsatec.galleryvault.media.callback.ItemClickListener;
import com.alsatec.galleryvault.media.mvp.MediaPresenter;
import com.alsatec.galleryvault.media.mvp.PhotoListView;
import com.alsatec.galleryvault.media.video.decoration.DividerItemDecoration;
import com.alsatec.galleryvault.theme.ThemeInfo;
import com.alsatec.galleryvault.theme.ThemeManager;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.recyclerview.animator.FadeInItemAnimator;
import com.alsatec.tools_privacyspacy.recyclerview.helper.RecyclerViewHelper;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;
import com.fortrust.privatespace.R;

import java.util.ArrayList;
import java.util.List;

public class SelectAlbumActivity extends BaseActivity implements ItemClickListener, PhotoListView, View.OnClickListener {

    private TextView titleText;
    private Toolbar toolbar;
    private RecyclerView albumList;
    private View contentView;
    private View headerView;

    /**
     * Source of truth for row positions; onItemClick reads the clicked album from its list by
     * position.
     */
    private AlbumAdapter albumAdapter;
    private MediaPresenter presenter;
    private TextView emptyText;

    /**
     * Must run after initViews, because it colours views that initViews looks up. The divider
     * decoration is added, not replaced, so each call adds one more.
     */
    private void applyTheme() {
        ThemeInfo theme = ThemeManager.getSavedTheme(this);
        int primaryColor = theme.getPrimaryColor();
        StatusBarUtils.setStatusBarColor2(this, primaryColor);
        toolbar.setBackgroundColor(primaryColor);
        albumList.setBackgroundColor(theme.getBackgroundColor());
        contentView.setBackgroundColor(theme.getBackgroundColor());
        headerView.setBackgroundColor(theme.getDividerColor());

        DividerItemDecoration itemDecoration = new DividerItemDecoration();
        itemDecoration.setColor(theme.getDividerColor());
        itemDecoration.setDividerSize(1);
        albumList.addItemDecoration(itemDecoration);

        emptyText.setTextColor(theme.getTextColor());
        // Index 1 of the relative compound drawables is the top drawable that initViews sets on
        // the empty text.
        emptyText.getCompoundDrawablesRelative()[1].setColorFilter(theme.getIconColor(), PorterDuff.Mode.SRC_IN);
    }

    private void initViews() {
        headerView = findViewById(R.id.b6);
        contentView = findViewById(R.id.a8);
        toolbar = (Toolbar) findViewById(R.id.b5);
        // Recolours only the TextView children the toolbar holds at this moment.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                ((TextView) toolbar.getChildAt(i)).setTextColor(this.getResources().getColor(R.color.fg));
            }
        }
        titleText = (TextView) toolbar.findViewById(R.id.mn);
        titleText.setText(R.string.photo_select_album_title);
        titleText.setOnClickListener(this);

        // The activity is the adapter's item click listener, so taps arrive in onItemClick with
        // the row position.
        albumAdapter = new AlbumAdapter(this);
        albumAdapter.setListener(this);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        albumList =  (RecyclerView) findViewById(R.id.kb);
        albumList.setLayoutManager(lm);
        albumList.setAdapter(albumAdapter);
        albumList.setItemAnimator(new FadeInItemAnimator(new DecelerateInterpolator()));
        albumList.getItemAnimator().setAddDuration(150);
        albumList.getItemAnimator().setChangeDuration(200);
        RecyclerViewHelper.setup(albumList, 0);

        emptyText = (TextView) findViewById(R.id.n3);
        emptyText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.c2), null, null);
    }

    /**
     * Required by PhotoListView; this screen works only from album results.
     */
    @Override
    public void onPathsLoaded(List<String> paths) {

    }

    @Override
    public void onPhotosLoaded(ArrayList<Album> albums) {
        if (albums == null || albums.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            albumList.setVisibility(View.GONE);
            return;
        }
        // Read before setAlbums replaces the list; afterwards the adapter would report the new
        // size.
        int oldSize = albumAdapter.getItemCount();
        int newSize = albums.size();
        albumAdapter.setAlbums(albums);
        if (newSize > 0) {
            emptyText.setVisibility(View.GONE);
            albumList.setVisibility(View.VISIBLE);
            // Growth is reported as an insert at the top plus a change of every row; when the list
            // shrinks, rows 0..newSize-1 are reported changed and the rows beyond are reported removed.
            if (oldSize < newSize) {
                albumList.smoothScrollToPosition(0);
                albumAdapter.notifyItemRangeInserted(0, newSize - oldSize);
            } else {
                albumAdapter.notifyItemRangeChanged(0, newSize);
                if (oldSize > newSize) {
                    albumAdapter.notifyItemRangeRemoved(newSize, oldSize - newSize);
                }
            }
        } else {
            emptyText.setVisibility(View.VISIBLE);
            albumList.setVisibility(View.GONE);
            albumAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemLongClick(View v, int position) {


    }

    /**
     * Copies the album's paths into an ArrayList, the type putStringArrayListExtra needs. The
     * album screen's answer returns under request code 107.
     */
    @Override
    public void onItemClick(View v, int position) {
        Album album = albumAdapter.getAlbums().get(position);
        List<String> paths = album.getPaths();
        ArrayList<String> pathsList = new ArrayList<String>();
        pathsList.addAll(paths);
        String name = album.getName();
        Intent intent = new Intent(this, AlbumPhotoActivity.class);
        intent.putStringArrayListExtra("photos_in_album", pathsList);
        intent.putExtra("album_name", name);
        startActivityForResult(intent, 107);
    }

    /**
     * Any result other than OK, and any request code other than 107, leave this screen open. An OK
     * from the album screen is forwarded with its data unchanged, and this screen closes.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {

            case 107:
                setResult(RESULT_OK, data);
                finish();
                return;
            default:
                return;
        }
    }

    /**
     * Only the title view has this listener, so a tap on the title goes back.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.mn) {
            finish();
        }
    }

    /**
     * Views must exist before applyTheme colours them. The presenter starts last, so its results
     * find the adapter and the empty text ready.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ae);
        initViews();
        applyTheme();
        presenter = new AlbumPhotoPresenter(this, this);
        presenter.start();
    }

    /**
     * Releases the presenter before the activity is torn down.
     */
    protected void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }
}
