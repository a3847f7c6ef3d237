/*
 * Base for media list screens that share a themed toolbar, a selection bar, a floating action
 * button, a recycler view and two progress dialogs. onCreateView inflates the layout, and
 * bindViews wires the shared views before calling the subclass's initViews and setting up the
 * RecyclerView. applyTheme then colours everything, and a loading dialog stays up until
 * onOperationComplete, onOperationError or onDetach takes it down. The floating button is hidden
 * when albumName is non-empty; each path that leaves selection mode shows it again only when
 * albumName is empty. Subclasses supply initViews and onFabClick and may override the icon click
 * hooks.
 */
package com.alsatec.galleryvault.media;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatec.fineadsdk.ui.BottomAdDialog;
import com.alsatec.galleryvault.FineApplication;
import com.alsatec.galleryvault.home.HomeActivity;
import com.alsatec.galleryvault.media.Photo.SelectionBarController;
import com.alsatec.galleryvault.media.callback.ToggleListener;
import com.alsatec.galleryvault.theme.ThemeInfo;
import com.alsatec.galleryvault.theme.ThemeManager;
import com.alsatec.galleryvault.util.AnalyticsUtils;
import com.alsatec.tools_privacyspacy.recyclerview.helper.RecyclerViewHelper;
import com.alsatec.tools_privacyspacy.utils.LockStateHelper;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;
import com.alsatec.tools_privacyspacy.widget.LoadingDialog;
import com.alsatec.tools_privacyspacy.widget.RippleProgressDialog;
import com.fortrust.privatespace.R;
import common.util.log.Logger;

/**
 * Base fragment for a media list with a selection bar, a floating action button and progress dialogs
 */
public abstract class PrivacyMediaFragment extends Fragment implements View.OnClickListener {

    /**
     * A non-empty value hides the floating action button, and the value is sent with icon click
     * analytics.
     */
    protected String albumName;
    protected String subtitle;

    protected View headerView;
    protected Toolbar toolbar;
    protected TextView backButton;
    protected TextView actionView;

    protected View bottomBar;
    protected View contentView;
    protected View sectionView;
    protected ImageView leftIcon;
    protected ImageView centerIcon;
    protected ImageView rightIcon;
    protected RecyclerView recyclerView;
    /**
     * Handed to the SelectionBarController in initCommonViews. It must be set through
     * setToggleListener before onCreateView, or the controller never receives it.
     */
    protected ToggleListener toggleListener;
    protected SelectionBarController selectionBarController;

    protected FloatingActionButton fab;
    protected RippleProgressDialog rippleProgressDialog;
    protected LoadingDialog loadingDialog;

    /**
     * Must run after bindViews, since every view it colours has to be found first.
     */
    private void applyTheme() {
        ThemeInfo themeInfo = ThemeManager.getSavedTheme(getActivity());

        int colorPrimary = themeInfo.getPrimaryColor();
        toolbar.setBackgroundColor(colorPrimary);
        bottomBar.setBackgroundColor(colorPrimary);
        StatusBarUtils.setStatusBarColor2(getActivity(), colorPrimary);

        fab.setBackgroundTintList(ColorStateList.valueOf(themeInfo.getCheckColor()));
        sectionView.setBackgroundColor(themeInfo.getSectionColor());

        leftIcon.setColorFilter(themeInfo.getDialogColor());
        rightIcon.setColorFilter(themeInfo.getDialogColor());
        centerIcon.setColorFilter(themeInfo.getDialogColor());
        recyclerView.setBackgroundColor(themeInfo.getTextColor());
        contentView.setBackgroundColor(themeInfo.getTextColor());
        actionView.setTextColor(themeInfo.getLinkColor());

        // Index 1 of the relative compound drawables is the top one, and it is tinted only when
        // present.
        Drawable drawable = actionView.getCompoundDrawablesRelative()[1];
        if (drawable != null)
            drawable.setColorFilter(themeInfo.getListColor(), PorterDuff.Mode.SRC_IN);
    }

    /**
     * The dialog is not cancelable, so the user must choose OK, which calls the listener, or
     * Cancel, which only closes it.
     */
    protected void showConfirmDialog(String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    protected void initCommonViews(View rootView) {

        headerView = rootView.findViewById(R.id.ms);
        // The header is shown only when the host is PrivacyAlbumActivity; otherwise its layout
        // visibility is left as it is.
        if (getActivity() instanceof PrivacyAlbumActivity)
            headerView.setVisibility(View.VISIBLE);

        toolbar = (Toolbar) rootView.findViewById(R.id.ml);
        backButton = (TextView) rootView.findViewById(R.id.mn);
        backButton.setOnClickListener(this);

        // Keeps a bar supplied through setBottomBar before the view was created; the layout's own
        // bar is used only when none was given.
        if (bottomBar == null) {
            bottomBar = rootView.findViewById(R.id.g1);
        }
        sectionView = rootView.findViewById(R.id.h8);
        leftIcon = (ImageView) rootView.findViewById(R.id.gu);
        rightIcon = (ImageView) rootView.findViewById(R.id.gx);
        centerIcon = (ImageView) rootView.findViewById(R.id.gw);
        rightIcon.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        centerIcon.setOnClickListener(this);

        // The controller drives the bottom bar, toolbar and section view during selection and
        // forwards its action clicks to this fragment's onClick.
        selectionBarController = new SelectionBarController(bottomBar);
        selectionBarController.setOnActionClickListener(this);
        selectionBarController.setSelectionListener(toggleListener);
        selectionBarController.setToolbar(toolbar);
        selectionBarController.setBottomBar(sectionView);
    }

    protected void bindViews(View rootView) {

        // Common views are bound first, so the subclass initViews can already use the toolbar, the
        // bars and the selection controller.
        initCommonViews(rootView);
        contentView = rootView.findViewById(R.id.h7);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.kb);
        fab = (FloatingActionButton) rootView.findViewById(R.id.du);
        if (!TextUtils.isEmpty(albumName))
            fab.setVisibility(View.GONE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fab.setElevation(6.0f);
        }

        actionView = (TextView) rootView.findViewById(R.id.n3);

        fab.setOnClickListener(this);
        actionView.setOnClickListener(this);

        initViews(rootView);
        RecyclerViewHelper.setup(recyclerView, 0);
    }

    protected abstract void initViews(View rootView);

    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    // Returns false when the back press only closed the selection mode
    public boolean isBackHandled() {
        // Example: with items selected, the first back press ends selection mode, restores the
        // floating button for the all-media list and returns false. The next press, out of
        // selection mode, returns true.
        if (selectionBarController.isInSelectionMode()) {
            selectionBarController.exitSelection();
            if (TextUtils.isEmpty(albumName))
                fab.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Both the toolbar back button and the R.id.ca view route to the host activity's
        // onBackPressed.
        switch (v.getId()) {

            case R.id.du:
                onFabClick();
                break;

            case R.id.ca:
                getActivity().onBackPressed();
                break;

            case R.id.cb:
                selectionBarController.toggleSelectAll();
                break;

            case R.id.gu:
                onLeftIconClick();
                // Tracking runs after the hook, so any subclass work happens first.
                AnalyticsUtils.trackLeftIconClick(getContext(), albumName);
                break;

            case R.id.gx:
                onRightIconClick();
                break;

            case R.id.gw:
                startUnlockActivity();
                AnalyticsUtils.trackCenterIconClick(getContext(), albumName);
                break;

            case R.id.mn:
                getActivity().onBackPressed();
                break;
        }
    }

    protected void onLeftIconClick() {
    }

    protected void onRightIconClick() {
    }

    protected abstract void onFabClick();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views are bound before applyTheme colours them. The loading dialog is created once and
        // reused if the view is created again.
        View root = inflater.inflate(R.layout.bz, container, false);
        bindViews(root);
        applyTheme();

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        loadingDialog.show();
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A loading dialog that is not showing is kept for reuse; a showing one is dismissed and
        // its reference dropped.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (rippleProgressDialog != null && rippleProgressDialog.isShowing()) {
            // The ripple dialog closes with its exit animation and the field is cleared, so the
            // next showProgress builds a new one.
            rippleProgressDialog.startExitAnimation();
            rippleProgressDialog = null;
        }
    }

    protected void startUnlockActivity() {
        LockStateHelper.startUnlockActivity(getActivity());
    }


    /**
     * Acts only on a showing dialog and keeps the reference.
     */
    public void releaseProgressDialog() {
        if (rippleProgressDialog != null && rippleProgressDialog.isShowing()) {
            rippleProgressDialog.release();
        }
    }


    public void setBottomBar(View bottomBar) {
        this.bottomBar = bottomBar;
    }

    /**
     * A showing dialog stays up and only gets the new progress and message.
     */
    public void showProgress(int progressColor, String message) {
        if (rippleProgressDialog == null) {
            rippleProgressDialog = new RippleProgressDialog(getActivity(), progressColor);
        }
        if (rippleProgressDialog != null) {
            rippleProgressDialog.setProgress(progressColor);
            rippleProgressDialog.setMessage(message);
            if (!rippleProgressDialog.isShowing()) {
                rippleProgressDialog.show();
            }
        }
    }

    public void dismissProgress() {
        if (rippleProgressDialog != null && rippleProgressDialog.isShowing())
            rippleProgressDialog.startExitAnimation();
    }

    public void onOperationComplete(String action) {
        // Example: a "restore_share_complete" action only dismisses the loading dialog and leaves
        // the selection as it is. Any other action also exits selection mode and restores the
        // floating button for the all-media list. The ripple dialog is not touched here.
        if (!TextUtils.equals(action, "restore_share_complete")) {
            if (selectionBarController.isInSelectionMode())
                selectionBarController.exitSelection();
            if (TextUtils.isEmpty(albumName))
                fab.setVisibility(View.VISIBLE);
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void onOperationError(String action) {
        // Unlike onOperationComplete, an error also closes the ripple progress dialog and always
        // leaves selection mode.
        dismissProgress();
        if (selectionBarController.isInSelectionMode())
            selectionBarController.exitSelection();
        if (TextUtils.isEmpty(albumName))
            fab.setVisibility(View.VISIBLE);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void setToggleListener(ToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    protected void checkUpdateMedia(int oldCount, int newCount) {
        Logger.info("checkUpdateMedia, oldSize:" + oldCount + ", currentSize:" + newCount);
        // Example: oldCount 3 and newCount 5 with at least one encrypted file. The first time, the
        // "show_guide" flag is still true, so the guide is shown and the flag is saved as false.
        // Later growth shows the bottom ad dialog instead, but only when oldCount is above 0 and
        // ads are enabled. Equal or shrinking counts do nothing.
        if (oldCount < newCount && FineApplication.getInstance().getEncryptFileCount() > 0) {
            SharedPreferences sharedPreferences = getContext()
                    .getSharedPreferences("media_prefs", Context.MODE_PRIVATE);
            if (sharedPreferences.getBoolean("show_guide", true)) {
                HomeActivity.showGuideIfNeeded(getContext(), getFragmentManager());
                // Once this flag is false, later calls skip the guide and go to the ad branch.
                sharedPreferences.edit().putBoolean("show_guide", false).apply();
            } else {
                if (oldCount > 0 && FineApplication.getInstance().shouldShowAds()) {
                    new BottomAdDialog(getContext(), "5003",
                            "Encrypted successfully!", null).show();
                }
            }
        }
    }

}
