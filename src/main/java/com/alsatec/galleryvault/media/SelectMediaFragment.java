/*
 * Abstract base fragment for screens that pick media. onCreateView inflates the shared layout,
 * wires the toolbar, header selection bar and confirm, cancel and action buttons, applies the
 * saved theme colours and shows a LoadingDialog. Subclasses supply the content view, the confirm
 * action and selection clearing. The header bar is shown through resetSelection and hidden through
 * cancelSelection, and handleBackPressed closes it before letting the back press go on. Two
 * dialogs share the screen: a LoadingDialog spinner and a RippleProgressDialog for progress,
 * coordinated by showLoading, stopDialogs, dismissDialogs and onDetach.
 */
package com.alsatec.galleryvault.media;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.galleryvault.theme.ThemeInfo;
import com.alsatec.galleryvault.theme.ThemeManager;
import com.alsatec.galleryvault.ui.ViewFadeAnimator;
import com.alsatec.tools_privacyspacy.recyclerview.helper.RecyclerViewHelper;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;
import com.alsatec.tools_privacyspacy.widget.LoadingDialog;
import com.alsatec.tools_privacyspacy.widget.RippleProgressDialog;
import com.fortrust.privatespace.R;

import common.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectMediaFragment extends Fragment implements
        View.OnClickListener {
    protected RecyclerView recyclerView;
    protected Toolbar toolbar;
    protected TextView backText;
    protected TextView actionText;
    protected ImageView actionIcon;
    protected TextView confirmText;
    protected TextView cancelText;
    protected ViewFadeAnimator selectionBar;
    protected LoadingDialog progressDialog;
    protected RippleProgressDialog loadingDialog;
    protected View headerView;
    protected View contentView;

    protected List<String> selectedPaths = new ArrayList<>();
    //current dir path
    protected String currentPath = "";
    //click item index
    protected int selectedIndex = -1;

    public SelectMediaFragment() {

    }

    /**
     * Reads every view field, so it has to run after setupViews has assigned them, as onCreateView
     * does.
     */
    private void applyTheme() {
        ThemeInfo theme = ThemeManager.getSavedTheme(getActivity());
        int c = theme.getPrimaryColor();
        toolbar.setBackgroundColor(c);
        StatusBarUtils.setStatusBarColor2(getActivity(), c);

        headerView.setBackgroundColor(theme.getSectionColor());
        confirmText.setTextColor(theme.getDialogColor());
        cancelText.setTextColor(theme.getDialogColor());
        recyclerView.setBackgroundColor(theme.getTextColor());
        contentView.setBackgroundColor(theme.getTextColor());
        actionText.setTextColor(theme.getLinkColor());
        // Index 1 of the relative compound drawables (start, top, end, bottom) is the top one;
        // SRC_IN tints it with the list colour while keeping its shape.
        Drawable bottomDrawable = actionText.getCompoundDrawablesRelative()[1];
        if (bottomDrawable != null) {
            bottomDrawable.setColorFilter(theme.getListColor(), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Closes the loading dialog first so two progress dialogs never show together. The ripple
     * dialog is built once and reused, so a later total only reaches it through setProgress.
     */
    public void showLoading(int total, String fileName) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (loadingDialog == null) {
            loadingDialog = new RippleProgressDialog(getActivity(), total);
        }
        if (loadingDialog != null) {
            loadingDialog.setProgress(total);
            loadingDialog.setMessage(fileName);
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }


    protected void initViews(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.mq);
        backText = (TextView) view.findViewById(R.id.mn);
        actionIcon = (ImageView) view.findViewById(R.id.mm);

        backText.setOnClickListener(this);
        actionIcon.setOnClickListener(this);

        // Each TextView child of the toolbar, such as the title, gets the R.color.fg text colour;
        // every child is logged on the way.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            Logger.log("child i:" + toolbar.getChildAt(i));
            if (toolbar.getChildAt(i) instanceof TextView) {
                ((TextView) toolbar.getChildAt(i))
                        .setTextColor(getResources().getColor(R.color.fg));
            }
        }
        headerView = view.findViewById(R.id.h8);
        // The header view is the selection bar; the animator fades it in and out for
        // resetSelection and cancelSelection.
        selectionBar = new ViewFadeAnimator(headerView);
    }

    protected void setupViews(View v) {
        // initViews runs first because it finds the toolbar and header views that the rest of
        // setup and applyTheme rely on.
        initViews(v);
        contentView = v;
        actionText = (TextView) v.findViewById(R.id.n3);
        confirmText = (TextView) v.findViewById(R.id.gv);
        cancelText = (TextView) v.findViewById(R.id.gt);
        actionText.setOnClickListener(this);
        confirmText.setOnClickListener(this);
        cancelText.setOnClickListener(this);

        // The subclass must assign recyclerView here, since the next line sets it up.
        initContentView(v);
        RecyclerViewHelper.setup(recyclerView, 0);
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }


    protected abstract void initContentView(View v);

    @Override
    public void onClick(View v) {
        // Clicks on actionText (R.id.n3) also reach this method but land in the default branch
        // unless a subclass overrides onClick.
        switch (v.getId()) {
            case R.id.mn:
                getActivity().onBackPressed();
                break;
            case R.id.mm:
                onMoreClick();
                break;
            case R.id.gv:
                onConfirm();
                break;
            case R.id.gt:
                cancelSelection();
                break;
            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.c3, container, false);
        setupViews(v);
        applyTheme();
        // The LoadingDialog is created once and shown every time the view is created; showLoading,
        // stopDialogs and dismissDialogs close it.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity());
        }
        progressDialog.show();
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Each dialog is closed and nulled only if it is showing; a nulled ripple dialog is
        // rebuilt with the next total by showLoading.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.startExitAnimation();
            loadingDialog = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    protected abstract void onConfirm();

    protected void onMoreClick() {

    }

    /**
     * Shows the confirm and cancel bar; cancelSelection hides it again after clearing.
     */
    protected void resetSelection() {
        selectionBar.show();
    }

    protected void cancelSelection() {
        clearSelection();
        selectionBar.hide();
    }

    protected abstract void clearSelection();

    protected void onItemsSelected(List<String> items) {

    }

    /**
     * Returns false when the back press was used to close the selection bar, and true when the
     * caller may carry on with normal back handling.
     */
    public boolean handleBackPressed() {
        if (selectionBar.isShown()) {
            cancelSelection();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Stops the spinner and releases the ripple dialog without nulling either reference, so a
     * later showLoading reuses the same ripple dialog.
     */
    public void stopDialogs() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.release();
        }
    }

    /**
     * Same as stopDialogs except that the ripple dialog plays its exit animation instead of being
     * released.
     */
    public void dismissDialogs() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.startExitAnimation();
        }
    }

    /**
     * The same listener gets both buttons and can tell them apart by the which argument
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE); setCancelable(false) means the user has to pick one.
     */
    protected void showConfirmDialog(String title, String messsage,
                                     DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(messsage);
        builder.setPositiveButton(android.R.string.ok, listener);
        builder.setNegativeButton(android.R.string.cancel, listener);

        builder.create().show();
    }
}
