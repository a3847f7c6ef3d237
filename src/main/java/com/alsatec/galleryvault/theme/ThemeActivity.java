/*
 * Lets the user pick one of eight color themes from a two-column grid and recolors this screen to
 * match. onCreate builds the theme list with initThemes, hands it to ThemeAdapter, and registers a
 * receiver for a THEME_CHANGED broadcast, which onDestroy unregisters. When the adapter saves a
 * new theme it sends that broadcast, and the receiver redraws the grid and reruns onResume.
 * onResume reads the saved theme back through ThemeManager and paints the status bar, toolbar,
 * list and root view with it. The themes list is shared with the adapter, which changes the
 * selected flags in place.
 */
package com.alsatec.galleryvault.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.recyclerview.helper.RecyclerViewHelper;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;
import com.fortrust.privatespace.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ThemeAdapter themeAdapter;
    private List<ThemeInfo> themes;
    private TextView backButton;

    /**
     * Root view of the layout, repainted with the saved theme's background color in onResume.
     */
    private View root;

    /**
     * Builds eight ThemeInfo presets, each starting from ThemeManager.createDefaultTheme with some
     * fields overridden, and marks the one that matches the saved theme.
     */
    private void initThemes() {
        themes = new ArrayList<>();

        ThemeInfo lastUsedTheme = ThemeManager.getSavedTheme(this);
        // Primary color is the key for deciding which preset is current; with nothing saved, a
        // fixed fallback color is compared instead.
        int lastUsedThemeColor = lastUsedTheme == null ? 0xff4949b2 : lastUsedTheme.getPrimaryColor();

        for (int i = 0; i < 8; i++) {

            // A fresh default object each pass, so overrides on one preset never carry into the
            // next.
            ThemeInfo theme = ThemeManager.createDefaultTheme(getResources());

            switch (i) {
                case 0:
                    theme.setBackgroundRes(R.drawable.i7);
                    theme.setPrimaryColor(getResources().getColor(R.color.fx));
                    theme.setCheckColor(getResources().getColor(R.color.fy));
                    theme.setToolbarTextColor(getResources().getColor(R.color.fw));
                    theme.setTintColor(getResources().getColor(R.color.fv));
                    break;
                // This preset overrides every color field; the other seven change only the
                // background drawable and the primary, check, toolbar text and tint colors,
                // keeping the rest from the default.
                case 1:
                    theme.setBackgroundRes(R.drawable.id);

                    theme.setTextColor(getResources().getColor(R.color.eg));
                    theme.setPrimaryColor(getResources().getColor(R.color.f2));
                    theme.setCheckColor(getResources().getColor(R.color.f3));
                    theme.setDividerColor(getResources().getColor(R.color.eh));
                    theme.setIconColor(getResources().getColor(R.color.ev));
                    theme.setButtonColor(getResources().getColor(R.color.eu));
                    theme.setCardColor(getResources().getColor(R.color.em));
                    theme.setMenuColor(getResources().getColor(R.color.et));
                    theme.setHintColor(getResources().getColor(R.color.ew));
                    theme.setToolbarTextColor(getResources().getColor(R.color.ey));
                    theme.setSecondaryTextColor(getResources().getColor(R.color.ex));
                    theme.setAccentColor(getResources().getColor(R.color.ez));
                    theme.setStatusBarColor(getResources().getColor(R.color.eo));
                    theme.setWindowColor(getResources().getColor(R.color.el));
                    theme.setSectionColor(getResources().getColor(R.color.er));
                    theme.setDialogColor(getResources().getColor(R.color.es));
                    theme.setListColor(getResources().getColor(R.color.ep));
                    theme.setLinkColor(getResources().getColor(R.color.eq));
                    theme.setTintColor(getResources().getColor(R.color.en));
                    theme.setBackgroundColor(getResources().getColor(R.color.ei));
                    theme.setRippleColor(getResources().getColor(R.color.ej));
                    theme.setHighlightColor(getResources().getColor(R.color.ek));
                    break;
                case 2:
                    theme.setBackgroundRes(R.drawable.i8);
                    theme.setPrimaryColor(getResources().getColor(R.color.ft));
                    theme.setCheckColor(getResources().getColor(R.color.fu));
                    theme.setToolbarTextColor(getResources().getColor(R.color.fs));
                    theme.setTintColor(getResources().getColor(R.color.fr));
                    break;
                case 3:
                    theme.setBackgroundRes(R.drawable.i9);
                    theme.setPrimaryColor(getResources().getColor(R.color.fl));
                    theme.setCheckColor(getResources().getColor(R.color.fm));
                    theme.setToolbarTextColor(getResources().getColor(R.color.fk));
                    theme.setTintColor(getResources().getColor(R.color.fj));
                    break;
                case 4:
                    theme.setBackgroundRes(R.drawable.i_);
                    theme.setPrimaryColor(getResources().getColor(R.color.f_));
                    theme.setCheckColor(getResources().getColor(R.color.fa));
                    theme.setToolbarTextColor(getResources().getColor(R.color.f9));
                    theme.setTintColor(getResources().getColor(R.color.f8));
                    break;
                case 5:
                    theme.setBackgroundRes(R.drawable.ia);
                    theme.setPrimaryColor(getResources().getColor(R.color.f6));
                    theme.setCheckColor(getResources().getColor(R.color.f7));
                    theme.setToolbarTextColor(getResources().getColor(R.color.f5));
                    theme.setTintColor(getResources().getColor(R.color.f4));
                    break;
                case 6:
                    theme.setBackgroundRes(R.drawable.ib);
                    theme.setPrimaryColor(getResources().getColor(R.color.fd));
                    theme.setCheckColor(getResources().getColor(R.color.fe));
                    theme.setToolbarTextColor(getResources().getColor(R.color.fc));
                    theme.setTintColor(getResources().getColor(R.color.fb));
                    break;
                case 7:
                    theme.setBackgroundRes(R.drawable.ic);
                    theme.setPrimaryColor(getResources().getColor(R.color.fp));
                    theme.setCheckColor(getResources().getColor(R.color.fq));
                    theme.setToolbarTextColor(getResources().getColor(R.color.fo));
                    theme.setTintColor(getResources().getColor(R.color.fn));
                    break;
                // Not reached while the loop bound is 8, since cases 0 to 7 cover every index.
                default:
                    break;
            }
            // The match uses primary color alone, so two presets sharing the saved primary color
            // would both show as selected, and none is selected if the saved color matches no
            // preset.
            if (theme.getPrimaryColor() == lastUsedThemeColor)
                theme.setSelected(true);
            else
                theme.setSelected(false);


            themes.add(theme);
        }
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view registered with this listener.
        if (v.getId() == R.id.mn) {
            finish();
        }

    }

    /**
     * Spaces items in a two-column grid so the outer edges get the full spacing and the gap
     * between columns is split across both neighbors. With spacing 6, an even position gets left 6
     * and right 3, an odd one left 3 and right 6, so the middle gap is 3 plus 3, equal to each
     * edge. Parity matches the column only because the grid has two columns and each item spans
     * one.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing = 0;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every item gets spacing above it, including the first row; no bottom offset is set.
            outRect.top = spacing;
            if (parent.getChildPosition(view) % 2 == 0) {
                outRect.left = outRect.right = spacing;
                // Integer division, so an odd spacing such as 7 gives a half of 3.
                outRect.right /= 2;
            } else {

                outRect.left = spacing;
                outRect.left /= 2;
                outRect.right = spacing;
            }
        }

        public SpacingDecoration(int spacingPx) {
            this.spacing = spacingPx;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ag);

        root = findViewById(R.id.fa);

        toolbar = (Toolbar) findViewById(R.id.mq);
        backButton = (TextView) findViewById(R.id.mn);
        backButton.setText(R.string.setting_theme);
        backButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.kb);

        // initThemes must run before the adapter is built, because the adapter keeps this same
        // list reference.
        this.initThemes();

        themeAdapter = new ThemeAdapter(this, themes);
        recyclerView.setAdapter(themeAdapter);
        // Two columns here match the even/odd split that SpacingDecoration relies on.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // The value goes straight into outRect, so this is 6 pixels, not density-independent
        // units.
        recyclerView.addItemDecoration(new SpacingDecoration(6));
        RecyclerViewHelper.setup(recyclerView, 0);

        // Registered here and unregistered in onDestroy, so the receiver stays live while paused
        // and catches the broadcast ThemeAdapter sends from this same screen.
        IntentFilter filter = new IntentFilter("android.intent.action.THEME_CHANGED");
        this.registerReceiver(themeChangeReceiver, filter);
    }

    private BroadcastReceiver themeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.intent.action.THEME_CHANGED".equals(intent.getAction())) {
                // The adapter has already moved the selected flags in the shared list before
                // broadcasting, so this redraw moves the check mark.
                themeAdapter.notifyDataSetChanged();
                // Called directly, outside the lifecycle, to apply the newly saved colors at once;
                // it also runs super.onResume again.
                onResume();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(themeChangeReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Colors come from the theme saved through ThemeManager, not from the list: primary color
        // for the status bar and toolbar, background color for the list and root.
        ThemeInfo lastUsedTheme = ThemeManager.getSavedTheme(this);
        int color = lastUsedTheme.getPrimaryColor();
        StatusBarUtils.setStatusBarColor2(this, color);
        toolbar.setBackgroundColor(color);
        recyclerView.setBackgroundColor(lastUsedTheme.getBackgroundColor());
        root.setBackgroundColor(lastUsedTheme.getBackgroundColor());
    }
}
