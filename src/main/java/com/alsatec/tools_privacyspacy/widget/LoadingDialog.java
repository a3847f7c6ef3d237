/*
 * Wraps a full-screen transparent Dialog that shows an animated vector loading indicator, tinted
 * with the theme's widget colour. The constructor builds the window and the indicator, hides the
 * background text view, adjusts the window for the API level and applies the tint. show starts the
 * indicator animation after the dialog is shown, and dismiss stops it before the dialog closes.
 * Every access to the indicator reads index 1 of the relative compound drawables, which is the top
 * slot filled in the constructor.
 */
package com.alsatec.tools_privacyspacy.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.alsatec.tools.theme.ThemeColorType;
import com.alsatec.tools.theme.ThemeItem;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.tools_privacyspacy.R;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;

public class LoadingDialog {
    private Dialog dialog;
    private TextView progressText;

    public LoadingDialog(Context context) {
        dialog = new Dialog(context, R.style.Dialog_transparent);
        // MATCH_PARENT in both directions makes the dialog window cover the whole screen instead
        // of wrapping its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // These flags let the window extend beyond the normal screen and decor limits, so the
        // transparent overlay can reach under the system bars.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);

        dialog.setContentView(R.layout.progress_dialog_layout);

        progressText = (TextView) dialog.findViewById(R.id.tv_progress);
        // The animation goes in the top slot, the second argument, which is why the other methods
        // read element 1 of getCompoundDrawablesRelative().
        progressText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, AnimatedVectorDrawableCompat.create(context, R.drawable.animvec_loading), null, null);

        TextView tv_bg = (TextView) dialog.findViewById(R.id.tv_progress_bg);
        // The layout is shared with RippleProgressDialog, which gives this view a background icon;
        // here it is hidden so only the animated indicator shows.
        tv_bg.setVisibility(View.GONE);
        setupWindow(context);

        applyThemeColor(context);
    }

    /**
     * From Lollipop on, the decor view background is made transparent. On KitKat the window gets a
     * translucent status bar, and a transparent view as tall as the status bar is added to the
     * decor view under the tag "StatusBarView". Below KitKat the window is left unchanged.
     */
    private void setupWindow(Context context) {
        ViewGroup decorView = (ViewGroup) dialog.getWindow().getDecorView();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            decorView.setBackgroundColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Create a empty view as status bar
            View statusBarTintView = new View(context);
            statusBarTintView.setTag("StatusBarView");

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    StatusBarUtils.getStatusBarHeight(context));
            statusBarTintView.setBackgroundColor(Color.TRANSPARENT);
            decorView.addView(statusBarTintView, lp);
        }
    }

    /**
     * Public so the tint can be applied again after a theme change. If the theme has no widget
     * colour, the drawable keeps its own colours. SRC_IN keeps the drawable's shape and alpha and
     * replaces its colour with the theme colour.
     */
    public void applyThemeColor(Context context) {
        ThemeItem tintColor = ThemeManager.getInstance(context).getTheme(ThemeColorType.WIDGET_COLOR);

        if (tintColor != null) {
            progressText.getCompoundDrawablesRelative()[1].setColorFilter(tintColor.getColor(), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The dialog is shown first, and only then is the animation started.
     */
    public void show() {
        dialog.show();
        Drawable[] compoundDrawablesRelative = progressText.getCompoundDrawablesRelative();
        Drawable progressDrawable = compoundDrawablesRelative[1];
        if (progressDrawable != null && progressDrawable instanceof AnimatedVectorDrawableCompat) {
            ((AnimatedVectorDrawableCompat) progressDrawable).start();
        }
    }

    /**
     * The animation is stopped before the dialog closes, so it does not keep running on a hidden
     * window.
     */
    public void dismiss() {
        Drawable[] compoundDrawablesRelative = progressText.getCompoundDrawablesRelative();
        Drawable progressDrawable = compoundDrawablesRelative[1];
        if (progressDrawable != null && progressDrawable instanceof AnimatedVectorDrawableCompat) {
            ((AnimatedVectorDrawableCompat) progressDrawable).stop();
        }
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
