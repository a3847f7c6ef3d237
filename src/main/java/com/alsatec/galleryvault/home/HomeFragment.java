/*
 * Shows the home list: a RecyclerView fed by HomeAdapter, plus a floating button that opens a
 * bottom dialog for naming a new album. A PrivacyAlbumPresenter created in onCreate loads and
 * changes albums and calls back through HomeView. onAlbumsLoaded stores the list, refreshAlbums
 * pushes it into an attached AlbumLayout or else asks the adapter for the fixed rows, and
 * onHomeMsgChanged adds or drops the message row. ProgressEvents from EventBus, subscribed in
 * onResume and unsubscribed in onDetach, drive a RippleProgressDialog and trigger message reloads
 * and album deletions. albumLayout caches the last AlbumLayout found among the list's attached
 * children.
 */
package com.alsatec.galleryvault.home;

import common.util.log.Logger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyAlbum;
import com.alsatec.galleryvault.media.view.AlbumLayout;
import com.alsatec.galleryvault.util.AnalyticsUtils;
import com.alsatec.galleryvault.util.PermissionHelper;
import com.alsatec.galleryvault.util.ProgressEvent;
import com.alsatec.tools.home.msg.HomeMsgData;
import com.alsatec.tools.theme.ThemeColorType;
import com.alsatec.tools.theme.ThemeItem;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.tools_privacyspacy.recyclerview.helper.RecyclerViewHelper;
import com.alsatec.tools_privacyspacy.widget.RippleProgressDialog;
import com.fortrust.privatespace.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeFragment extends Fragment implements HomeView {
    /**
     * Set after the first loadAlbums in onResume. Later resumes reload only while no AlbumLayout
     * has been found.
     */
    private boolean albumsLoaded = false;
    private RecyclerView recyclerView;
    private HomeAdapter adapter;
    private LinearLayoutManager layoutManager;
    private EditText albumNameInput;
    /**
     * Last AlbumLayout seen among the attached children. findAlbumLayout never clears it, so it
     * survives the view scrolling off.
     */
    private AlbumLayout albumLayout = null;
    private PrivacyAlbumPresenter presenter;
    /**
     * Latest list from onAlbumsLoaded; null until the first load returns.
     */
    private List<PrivacyAlbum> albums;
    /**
     * Toolbar theme from the last full applyTheme. While it is null, applyTheme never returns
     * early.
     */
    private ThemeItem toolbarColor;
    private ThemeItem widgetColor;
    private FloatingActionButton fab;

    /**
     * Scans only views currently attached to the RecyclerView, so an album row scrolled out of
     * sight is not found. In that case the previous cached value is returned; if several match,
     * the last one wins.
     */
    private AlbumLayout findAlbumLayout() {
        View view;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            view = recyclerView.getChildAt(i);
            if (view instanceof AlbumLayout) {
                albumLayout = (AlbumLayout) view;
            }
            Logger.log("addNewAlbum,view :" + view);
        }
        return albumLayout;
    }

    public HomeFragment() {
        // Required empty public constructor
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * onResume calls this on every resume. The isRegistered guard matters because EventBus throws
     * when the same subscriber registers twice.
     */
    private void registerEventBus() {
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a bottom-anchored, full-width dialog. OK with a name that is blank after trimming
     * shows a toast and keeps the dialog open. Otherwise addAlbum reads the untrimmed text and the
     * dialog closes.
     */
    private void showAddAlbumDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.aj, null);
        albumNameInput = view.findViewById(R.id.b_);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        dialog.show();
        // Width and height are written after show() and applied by the following setAttributes
        // call. Gravity was set on the same attributes object before show().
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(attributes);
        LinearLayout bottomContainer = view.findViewById(R.id.c9);
        Button ok = (Button) bottomContainer.findViewById(R.id.jm);
        Button cancel = (Button) bottomContainer.findViewById(R.id.i6);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int strLength = albumNameInput.getText().toString().trim().length();
                Logger.log("text :" + albumNameInput.getText().toString() + ",len :" + strLength);
                if (strLength > 0) {
                    addAlbum();
                    dialog.dismiss();
                } else {
                    Toast.makeText(getContext(), R.string.empty_album_name_tip, Toast.LENGTH_SHORT).show();
                }
            }
        });

        albumNameInput.setFocusable(true);
        albumNameInput.requestFocus();
        albumNameInput.setFocusableInTouchMode(true);
        // The keyboard is requested 300 ms later from a Timer thread, so the request comes after
        // the dialog is shown and the field has focus.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) albumNameInput.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(albumNameInput, 0);
            }
        }, 300);
    }

    /**
     * An update_progress event only calls release() on a visible dialog; no progress value is
     * passed.
     */
    private void updateProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.release();
        }
    }

    /**
     * Removes the entry from the attached AlbumLayout, then deletes it through the presenter, then
     * reloads so onAlbumsLoaded receives the new list. The same int goes to both removeAlbumAt and
     * presenter.deleteAlbum; from a delete_album_msg event with no message it is -1.
     */
    public void deleteAlbum(int albumid){
        Logger.error("delAlbum,, id:" + albumid + ", allAlbum:" + albums);
        albumLayout = findAlbumLayout();
        if (albumLayout != null) {
            albumLayout.removeAlbumAt(albumid);
        }
        presenter.deleteAlbum(albumid);
        presenter.loadAlbums();
    }

    @Override
    public void onAlbumsLoaded(List<PrivacyAlbum> allAlbum) {
        this.albums = allAlbum;
        Logger.log("allAlbum :" + allAlbum);
    }

    /**
     * Names the album after the untrimmed dialog text, or "Photos&video" when the field is missing
     * or empty, with count 0 and type photo_video. The id from presenter.insertAlbum is set before
     * the album is handed to an attached AlbumLayout.
     */
    public void addAlbum() {
        String mAlbumName;
        if (albumNameInput != null) {
            mAlbumName = albumNameInput.getText().toString();
        } else {
            mAlbumName = "";
        }
        Logger.log("mAlbumName:" + albumNameInput + ",albumName:" + mAlbumName);
        albumLayout = findAlbumLayout();
        PrivacyAlbum album = new PrivacyAlbum();
        if (!"".equals(mAlbumName)) {
                album.setName(mAlbumName);
        } else {
            album.setName("Photos&video");
        }
        album.setCount(0);
        album.setType("photo_video");
        int albumId = presenter.insertAlbum(album);
        album.setId(albumId);

        if (albumLayout != null) {
            albumLayout.addAlbum(album);
        }
        // Makes the list fill from its bottom edge after an album is added.
        layoutManager.setStackFromEnd(true);
        AnalyticsUtils.logCreateFolder(getContext());
    }

    /**
     * Returns early when a toolbar theme was applied before and syncWithToolbar returns false for
     * it. Otherwise it reloads the toolbar and widget colours, tints the floating button with the
     * widget colour and redraws the list.
     */
    public void applyTheme() {
        ThemeManager instance = ThemeManager.getInstance(getContext());

        ThemeItem theme = toolbarColor;
        if (theme != null && !instance.syncWithToolbar(theme)) {
            return;
        }
        toolbarColor = instance.getTheme(ThemeColorType.TOOLBAR_BG_COLOR);

        ThemeItem edgeGlowColor = instance.getTheme(ThemeColorType.EDGE_EFFECT_COLOR);
        widgetColor = instance.getTheme(ThemeColorType.WIDGET_COLOR);
        fab.setBackgroundTintList(ColorStateList.valueOf(widgetColor.getColor()));
        notifyAdapter();
    }

    /* ................................................lifecycle method ............................................................. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter exists from onCreate on, before any view is created.
        presenter = new PrivacyAlbumPresenter(this, PrivacyAlbumRepository.getInstance(getContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bv, container, false);
        fab = view.findViewById(R.id.az);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 悬浮添加相册
                if (PermissionHelper.hasPermission(getContext())) {
                    showAddAlbumDialog();
                } else {
                    // Request code 2 is matched in onRequestPermissionsResult. On a grant it
                    // resets the database and reloads albums rather than opening the dialog.
                    PermissionHelper.requestPermission(HomeFragment.this, 2);
                }
            }
        });

        recyclerView = view.findViewById(R.id.k8);
        // A new adapter is made on each view creation and starts empty, so rows appear only after
        // albums load or a message arrives.
        adapter = new HomeAdapter(getChildFragmentManager());
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // This dimension, in pixels, becomes the gap used by SpacingDecoration.
        int padding = (int) getResources().getDimension(R.dimen.f0);
        recyclerView.addItemDecoration(new HomeAdapter.SpacingDecoration(padding));
        presenter.clearNews();
        RecyclerViewHelper.setup(recyclerView, 0);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.unsubscribeAll();
    }

    @Override
    public void onDetach() {
        // hideProgress runs before unsubscribing, so a dialog left open by show_progress starts
        // its exit animation.
        hideProgress();
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Subscribe
    public void onEventMainThread(final ProgressEvent event) {
        String action = event.action;
        final String msg = event.message;
        Logger.log("HomeFragment,onEventMainThread ,action :" + action + "msg:" + msg);
        if (TextUtils.equals(action, "show_progress")) {
            showProgress(event.total, event.message);
        } else if (TextUtils.equals(action, "hide_progress")) {
            hideProgress();
        } else if (TextUtils.equals(action, "update_progress")) {
            updateProgress();
        } else if (TextUtils.equals(action, "show_complete")) {
            // show_complete also rebinds the type-5 rows.
            hideProgress();
            if (adapter != null) {
                adapter.refreshFixedItems();
            }
        } else if (TextUtils.equals(action, "show_error")) {
            hideProgress();
            // Only a message containing this exact SD card text shows the toast; other errors just
            // close the dialog.
            if (msg != null && msg.contains("Error access SD card, permission denied")) {
                Toast.makeText(getActivity(), R.string.msg_sdcard_no_permission, Toast.LENGTH_LONG).show();
            }
        } else if (TextUtils.equals(action, "update_home_msg")) {
            if (presenter != null) {
                presenter.subscribeHomeMsg();
            }
        } else if (TextUtils.equals(action, "delete_album_msg")) {
            int id = msg != null ? Integer.valueOf(msg).intValue() : -1;
            deleteAlbum(id);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.debug("onRequestPermissionsResult: requestCode=" + requestCode);
        switch (requestCode) {
            case 2:
                Logger.debug("onRequestPermissionsResult: grantResults.length=" + grantResults.length);
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (PermissionHelper.hasPermission(getContext())) {
                        Logger.error("onRequestPermissionsResult has StoragePermission");
                        PrivacyAlbumRepository.getInstance(getContext()).resetDatabase();
                        loadAlbums();
                    } else {
                        Logger.warn("onRequestPermissionsResult not StoragePermission!");
                    }
                }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.release();
        }
        registerEventBus();
        hideProgress();
        // This galleryvault ThemeManager is a different class from the imported tools ThemeManager
        // used in applyTheme.
        com.alsatec.galleryvault.theme.ThemeManager.apply(getContext(), 8);
        applyTheme();
        // albumLayout stays null until refreshAlbums or addAlbum finds an AlbumLayout child, so
        // resumes keep reloading until the album row exists.
        if (!albumsLoaded || albumLayout == null) {
            loadAlbums();
            albumsLoaded = true;
        }

        notifyAdapter();
    }

    public void loadAlbums() {
        presenter.loadAlbums();
    }

    public void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHomeMsgChanged(HomeMsgData msg) {
        if (msg != null) {
            adapter.addMsgItem(msg);
        } else {
            adapter.removeMsgItem();
        }
    }

    @Override
    public void refreshAlbums() {
        albumLayout = findAlbumLayout();
        Logger.log("displayAllAlbumset, mAlbumList:" + albumLayout + ", allAlbum:" + albums);
        if (albumLayout != null) {
            adapter.clearAlbumItems();
            albumLayout.clearAlbums();
            if (albums != null) {
                for (PrivacyAlbum mAlbumSet : albums) {
                    albumLayout.addAlbum(mAlbumSet);
                }
            }
        } else {
            Logger.error("homeItemAdapter addFixedItemData");
            adapter.addAlbumItems(albums);
        }

        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Created on the first shown progress and reused afterwards. hideProgress only starts its exit
     * animation and never clears this field.
     */
    RippleProgressDialog progressDialog;

    /**
     * Ignored unless the fragment is resumed. The event's total is passed both as the constructor
     * type and to setProgress, and the dialog is shown only if not already visible.
     */
    private void showProgress(int type, String msg) {
        if (!isResumed()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new RippleProgressDialog(getActivity(), type);
        }
        if (progressDialog != null) {
            progressDialog.setProgress(type);
            progressDialog.setMessage(msg);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.startExitAnimation();
        }
    }
}
