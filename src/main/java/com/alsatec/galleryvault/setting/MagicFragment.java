/*
 * Settings screen that switches the launcher icon to one of several alternatives. onCreateView
 * binds the views, builds the icon grid around a MagicAdapter, applies the saved theme colours and
 * shows a one-time guide dialog. The switch stores "enable_app_magic" and shows or hides the grid.
 * Turning it off restores icon 0 and stores -1 as the selection. Tapping a tile reaches
 * onMagicSelected through the adapter's listener, which applies that icon through AppIconHelper
 * and shows a toast naming it.
 */
package com.alsatec.galleryvault.setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatec.galleryvault.theme.ThemeInfo;
import com.alsatec.galleryvault.theme.ThemeManager;
import com.alsatec.galleryvault.util.AppIconHelper;
import com.alsatec.galleryvault.widget.GuidePage;
import com.alsatec.tools_privacyspacy.recyclerview.helper.RecyclerViewHelper;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;
import com.fortrust.privatespace.R;

import common.util.log.Logger;

public class MagicFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, MagicAdapter.MagicSelectListener {

    private Context context;

    private LinearLayout titleBar;
    private TextView titleText;
    private TextView subtitleText;
    private LinearLayout bottomBar;
    private View headerView;

    private MagicAdapter iconAdapter;
    private RecyclerView iconList;

    private void applyMagicIcon(int appIconIndex) {
        Logger.debug("magicAppIconName: magicId:" + appIconIndex);

        AppIconHelper.applyMagicIcon(context, appIconIndex);

        showSelectToast(appIconIndex);//show toast.
    }

    /**
     * Names come from a string-array resource read by the same index as the adapter's tiles. Index
     * 0 uses the default-icon message and any other index uses the selection message. For example,
     * index 3 formats the selection message with magicAppNames[3].
     */
    private void showSelectToast(int appIconIndex) {
        Resources res = getResources();
        String[] magicAppNames = res.getStringArray(R.array.b);
        if (appIconIndex == 0) {
            String toast_str = res.getString(R.string.magic_default_toast,magicAppNames[appIconIndex]);
            Toast.makeText(getActivity().getApplicationContext(), toast_str, Toast.LENGTH_SHORT).show();
        } else {
            String toast_str = res.getString(R.string.magic_selecttion_toast,magicAppNames[appIconIndex]);
            Toast.makeText(getActivity().getApplicationContext(), toast_str, Toast.LENGTH_SHORT).show();
        }
    }

    private void applyTheme() {
        final ThemeInfo theme = ThemeManager.getSavedTheme(context);

        int mainColor = theme.getPrimaryColor();
        StatusBarUtils.setStatusBarColor2(getActivity(), mainColor);
        headerView.setBackgroundColor(mainColor);
        titleBar.setBackgroundColor(theme.getBackgroundColor());

        bottomBar.setBackgroundColor(theme.getDividerColor());
        iconList.setBackgroundColor(theme.getDividerColor());

        titleText.setTextColor(theme.getIconColor());
        subtitleText.setTextColor(theme.getButtonColor());

        // RecyclerViewHelper.setup is rerun with the theme's tint colour on every scroll-state
        // change, not just once.
        iconList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerViewHelper.setup(iconList, theme.getTintColor());
            }
        });
    }

    /**
     * The guide shows while "first_run" in the "magic_guide" preferences is true, and a missing
     * key counts as true. This class only reads the flag.
     */
    public void showGuideIfFirstRun() {
        SharedPreferences preferences = getActivity().getSharedPreferences("magic_guide", Context.MODE_PRIVATE);
        boolean firstRun = preferences.getBoolean("first_run", true);

        if (firstRun) {
            DialogFragment guideFragment = GuidePage.newMagicGuide();

            guideFragment.setShowsDialog(true);
            // Not cancelable, so Back and outside touches do not dismiss the guide.
            guideFragment.setCancelable(false);
            guideFragment.show(this.getFragmentManager(), "magicGuide");
        }
    }


    public static MagicFragment newInstance() {
        MagicFragment fragment = new MagicFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * The preference is committed before the UI changes. The off path applies icon 0, which shows
     * the default toast, and stores -1 so that no tile is checked when the grid is shown again.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
        Logger.debug("onCheckedChanged: value:" + value);
        SharedPreferences prefs = getActivity().getSharedPreferences("GalleryLockPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("enable_app_magic", value);
        editor.commit();

        if (value) {
            iconList.setVisibility(View.VISIBLE);
        } else {
            iconList.setVisibility(View.INVISIBLE);
            applyMagicIcon(0);
            iconAdapter.saveSelectedIndex(context, -1);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the R.id.mn text view registers this listener, so tapping it closes the hosting
        // activity.
        if (view.getId() == R.id.mn) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bw, container, false);
        // context must be set before applyTheme, which reads the saved theme through it.
        // applyTheme must also follow bindViews, because it colours the views that bindViews looks
        // up.
        context = getActivity();

        bindViews(rootView);

        applyTheme();
        showGuideIfFirstRun();

        return rootView;
    }

    @Override
    public void onMagicSelected(int selectedIndex) {
        applyMagicIcon(selectedIndex);
    }

    private void bindViews(View rootView) {
        titleBar = (LinearLayout) rootView.findViewById(R.id.gq);
        bottomBar = (LinearLayout) rootView.findViewById(R.id.gk);
        bottomBar = (LinearLayout) rootView.findViewById(R.id.gk);
        titleText = (TextView) rootView.findViewById(R.id.gn);
        subtitleText = (TextView) rootView.findViewById(R.id.gl);

        // This local shadows the titleText field, which keeps the R.id.gn view.
        TextView titleText = (TextView) rootView.findViewById(R.id.mn);
        titleText.setText(R.string.setting_magic);
        titleText.setOnClickListener(this);

        int spanCount = 3;
        // Three tiles per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
        iconAdapter = new MagicAdapter(getActivity());

        iconAdapter.setListener(this);
        iconList = (RecyclerView) rootView.findViewById(R.id.gj);
        iconList.setAdapter(iconAdapter);
        iconList.setLayoutManager(layoutManager);

        // The switch and grid show the saved state; the listener is attached afterwards so opening
        // the screen changes nothing.
        Switch mSwitch = (Switch) rootView.findViewById(R.id.gm);
        boolean enableMagic = getActivity().getSharedPreferences("GalleryLockPrefs", Context.MODE_PRIVATE).getBoolean("enable_app_magic", false);
        mSwitch.setChecked(enableMagic);
        iconList.setVisibility(enableMagic ? View.VISIBLE : View.INVISIBLE);
        mSwitch.setOnCheckedChangeListener(this);

        // Bound here, before applyTheme sets its background to the primary colour.
        headerView = rootView.findViewById(R.id.mq);
    }
}
