/*
 * Shows a frameless guide dialog whose layout and button behavior are chosen by a type string in
 * the fragment arguments. newMagicGuide packs the type and a layout resource into those arguments.
 * onCreate sets the style, onCreateView reads the arguments and hands off to one of three view
 * builders, and onActivityCreated makes the status bar transparent once the dialog window exists.
 * Each builder wires one button that stores first_run as false in a private preferences file and
 * then dismisses the dialog.
 */
package com.alsatec.galleryvault.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import common.util.log.Logger;
import com.fortrust.privatespace.R;

public class GuidePage extends DialogFragment {
    /**
     * Inflates the given layout, restyles the button found by R.id.ef, and makes a click on it
     * clear first_run in the "app_guide" preferences file.
     */
    private View createAppGuideView(LayoutInflater inflater, ViewGroup container,
                                    int resourceId_guide) {
        View appGuideView = inflater.inflate(resourceId_guide, container);
        Button actionGuideBtn = (Button) appGuideView.findViewById(R.id.ef);
        actionGuideBtn.setBackgroundResource(R.drawable.bn);

        actionGuideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences appGuidePreferences = getActivity().getSharedPreferences("app_guide", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = appGuidePreferences.edit();
                editor.putBoolean("first_run", false);
                // commit writes synchronously, so the flag is stored before dismiss tears the
                // dialog down.
                editor.commit();

                dismiss();
            }
        });
        return appGuideView;
    }

    /**
     * Same wiring as createAppGuideView but with the button R.id.f5, and the click writes to
     * "magic_guide", the same file and key the magic guide uses, so finishing either guide clears
     * the flag for both.
     */
    private View createCameraGuideView(LayoutInflater inflater, ViewGroup container,
                                       int resourceId_guide) {
        View appGuideView = inflater.inflate(resourceId_guide, container);
        Button actionGuideBtn = (Button) appGuideView.findViewById(R.id.f5);
        actionGuideBtn.setBackgroundResource(R.drawable.bn);

        actionGuideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences appGuidePreferences = getActivity().getSharedPreferences("magic_guide", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = appGuidePreferences.edit();
                editor.putBoolean("first_run", false);
                editor.commit();
                dismiss();
            }
        });

        return appGuideView;
    }

    /**
     * Builds the magic guide, the only type newMagicGuide produces; its button clears first_run in
     * "magic_guide".
     */
    private View createMagicGuideView(LayoutInflater inflater, ViewGroup container,
                                      int resourceId_guide) {
        View appGuideView = inflater.inflate(resourceId_guide, container);
        Button actionGuideBtn = (Button) appGuideView.findViewById(R.id.f5);
        actionGuideBtn.setBackgroundResource(R.drawable.bn);

        actionGuideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences appGuidePreferences = getActivity().getSharedPreferences("magic_guide", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = appGuidePreferences.edit();
                editor.putBoolean("first_run", false);
                editor.commit();

                dismiss();
            }
        });
        return appGuideView;
    }

    /**
     * The type and layout id travel in the arguments rather than in fields, so they survive the
     * fragment being recreated from saved state.
     */
    public static GuidePage newMagicGuide() {
        Logger.debug("getMagicGuideInstance: ");

        GuidePage appGuidePage = new GuidePage();

        Bundle bundle = new Bundle();
        bundle.putString("guideType", "magic_guideType");
        bundle.putInt("resourceId_guide", R.layout.c9);
        appGuidePage.setArguments(bundle);
        return appGuidePage;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // getDialog is null when the fragment is not shown as a dialog, and the window work below
        // is then skipped.
        super.onActivityCreated(savedInstanceState);

        // Transparent status bar with the content laid out behind the system bars
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
            // the translucent flags cleared; below Lollipop these calls are unavailable, so the
            // window keeps its default bars.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("onCreate: ");
        super.onCreate(savedInstanceState);
        // setStyle must run before onCreateDialog builds the dialog, which is why it sits in
        // onCreate; STYLE_NO_FRAME drops the dialog frame and R.style.e2 becomes its theme.
        setStyle(STYLE_NO_FRAME, R.style.e2);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.debug("onCreateView: ");
        // Arguments must be set before the dialog is shown, as newMagicGuide does; without them
        // getArguments returns null and the getString call below throws.
        Bundle bundle = getArguments();

        Logger.debug("onCreateView: bundle=" + bundle);

        String guideType = bundle.getString("guideType");
        int resourceId_guide = bundle.getInt("resourceId_guide");

        // An unrecognized or missing type falls through every branch and returns null, so the
        // dialog gets no content view.
        if ("magic_guideType".equals(guideType)) {
            return createMagicGuideView(inflater, container, resourceId_guide);
        } else if ("app_guideType".equals(guideType)) {
            return createAppGuideView(inflater, container, resourceId_guide);
        } else if ("camera_guideType".equals(guideType)) {
            return createCameraGuideView(inflater, container, resourceId_guide);
        }
        return null;
    }
}
