/*
 * Lets the user pick the lock screen background from a two-column grid of seven tiles: six
 * built-in wallpapers and one tile for a custom image from the gallery. The choice is stored in
 * the "theme" preferences under "theme_drawable_name", plus "theme_drawable_path" for a custom
 * image. Code that changes the key sends the LOCK_THEME_CHANGED broadcast, and the receiver
 * registered in onCreate then re-marks the tiles in the shared list and refreshes the adapter.
 * applyDefaultTheme and pickImageFromGallery are public entry points that write the key and close
 * this screen. The custom tile is never shown as selected.
 */
package com.alsatec.galleryvault.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.alsatec.galleryvault.applock.ui.UnlockActivity;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.recyclerview.helper.RecyclerViewHelper;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;
import com.fortrust.privatespace.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 更换应用主题
 */

public class LockThemeActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private RecyclerView themeList;
    private TextView titleText;
    /**
     * The same list object is handed to LockThemeAdapter, so changes to its selected flags show
     * after notifyDataSetChanged without building a new list.
     */
    private List<LockThemeInfo> themes;
    private LockThemeAdapter adapter;
    /**
     * Request code that onActivityResult matches to recognise the gallery pick result.
     */
    public static int pickRequestCode = 1;


    /**
     * Registered in onCreate and unregistered in onDestroy; the pair must stay matched, because
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private BroadcastReceiver themeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.LOCK_THEME_CHANGED")) {
                clearSelection();
                markSelectedTheme();
                adapter.notifyDataSetChanged();
            }
        }
    };

    static {
        // Runs once when the class loads and turns on AppCompat vector support from resources for
        // the whole process, before any of this activity's layouts inflate.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ag);
        toolbar = findViewById(R.id.mq);
        titleText = (TextView) findViewById(R.id.mn);
        titleText.setText(R.string.title_lock_theme);

        titleText.setOnClickListener(this);
        themeList = findViewById(R.id.kb);

        // themes must be filled before the adapter is built, since the adapter receives this list.
        loadThemes();
        adapter = new LockThemeAdapter(this, themes);
        themeList.setAdapter(adapter);
        themeList.setLayoutManager(new GridLayoutManager(this, 2));
        // 6 pixels of spacing; SpacingItemDecoration splits it across the two columns.
        themeList.addItemDecoration(new SpacingItemDecoration(6));

        IntentFilter themeChange = new IntentFilter("android.intent.action.LOCK_THEME_CHANGED");
        registerReceiver(themeChangeReceiver, themeChange);
        themePage = true;

        // The theme is read once here, so the tint applied on scroll keeps this color until the
        // activity is recreated.
        final ThemeInfo theme = ThemeManager.getSavedTheme(this);
        themeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reapplied on every scroll state change, not only once.
                RecyclerViewHelper.setup(themeList, theme.getTintColor());
            }

        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(themeChangeReceiver);
    }


    @Override
    protected void onResume() {
        super.onResume();
        int primaryColor;
        ThemeInfo savedTheme = ThemeManager.getSavedTheme(this);
        if (savedTheme == null) {
            // Fixed fallback color used when no theme has been saved.
            primaryColor = -11974222;
        } else {
            primaryColor = savedTheme.getPrimaryColor();
        }
        StatusBarUtils.setStatusBarColor2(this, primaryColor);
        toolbar.setBackgroundColor(primaryColor);
        // The list background switches only when the primary color equals one exact value; every
        // other color gets the other background.
        if (isDarkTheme(primaryColor)) {
            themeList.setBackgroundColor(getResources().getColor(R.color.ae));
        } else {
            themeList.setBackgroundColor(getResources().getColor(R.color.bz));

        }

    }

    private boolean isDarkTheme(int primaryColor) {
        return primaryColor == -13947859;
    }


    private void clearSelection() {
        int size = themes.size();
        for (int i = 0; i < size; i++) {
            themes.get(i).selected = false;
        }

    }

    private void loadThemes() {
        themes = new ArrayList<>();
        SharedPreferences sharedPre = getSharedPreferences("theme", MODE_PRIVATE);
        // A missing key reads as "wallpaper_default", so on a fresh install tile 0 is the selected
        // one.
        String sharedThemeName = sharedPre.getString("theme_drawable_name", "wallpaper_default");

        // Tile order is fixed by the index, so list position i holds the tile built by case i.
        for (int i = 0; i < 7; i++) {
            LockThemeInfo themeInfo = new LockThemeInfo();
            switch (i) {
                case 0:
                    themeInfo.drawableRes = R.drawable.i3;
                    themeInfo.previewRes = 0;
                    themeInfo.themeName = "wallpaper_default";
                    if (sharedThemeName.equals(themeInfo.themeName)) {
                        themeInfo.selected = true;
                    } else {
                        themeInfo.selected = false;
                    }
                    break;
                case 1:
                    themeInfo.drawableRes = R.drawable.hy;
                    themeInfo.previewRes = 2131231124;
                    themeInfo.themeName = "wallpaper1";
                    if (sharedThemeName.equals(themeInfo.themeName)) {
                        themeInfo.selected = true;
                    } else {
                        themeInfo.selected = false;
                    }
                    break;
                case 2:
                    themeInfo.drawableRes = R.drawable.hz;
                    themeInfo.previewRes = R.drawable.ig;
                    themeInfo.themeName = "wallpaper2";
                    if (sharedThemeName.equals(themeInfo.themeName)) {
                        themeInfo.selected = true;
                    } else {
                        themeInfo.selected = false;
                    }
                    break;
                case 3:
                    themeInfo.drawableRes = R.drawable.i0;
                    themeInfo.previewRes = R.drawable.ih;
                    themeInfo.themeName = "wallpaper3";
                    if (sharedThemeName.equals(themeInfo.themeName)) {
                        themeInfo.selected = true;
                    } else {
                        themeInfo.selected = false;
                    }
                    break;
                case 4:
                    themeInfo.drawableRes = R.drawable.i1;
                    themeInfo.previewRes = R.drawable.ii;
                    themeInfo.themeName = "wallpaper4";
                    if (sharedThemeName.equals(themeInfo.themeName)) {
                        themeInfo.selected = true;
                    } else {
                        themeInfo.selected = false;
                    }
                    break;
                case 5:
                    themeInfo.drawableRes = R.drawable.i2;
                    themeInfo.previewRes = R.drawable.ij;
                    themeInfo.themeName = "wallpaper5";
                    if (sharedThemeName.equals(themeInfo.themeName)) {
                        themeInfo.selected = true;
                    } else {
                        themeInfo.selected = false;
                    }

                    break;
                case 6:
                    // The custom tile is never marked selected here, even when "bg_customize" is
                    // the saved name.
                    themeInfo.drawableRes = R.drawable.bg_customize;
                    themeInfo.previewRes = 233333;
                    themeInfo.themeName = "bg_customize";
                    themeInfo.selected = false;
                    break;
            }
            themes.add(themeInfo);

        }
    }


    /**
     * Recomputes every flag from the saved name, so at most one built-in tile ends up selected,
     * and none when a custom image is saved.
     */
    private void markSelectedTheme() {
        SharedPreferences sharedPre = getSharedPreferences("theme", MODE_PRIVATE);

        String sharedThemeName = sharedPre.getString("theme_drawable_name", "wallpaper_default");
        for (int i = 0; i < themes.size(); i++) {
            if (themes.get(i).themeName.equals(sharedThemeName)) {
                themes.get(i).selected = true;
            } else {
                themes.get(i).selected = false;
            }
            // The custom tile is reset after the name check, so it stays unselected even when its
            // name matches.
            if (themes.get(i).themeName.equals("bg_customize")) {
                themes.get(i).selected = false;
            }
        }
    }

    public void applyDefaultTheme() {
        SharedPreferences sharedPre = getSharedPreferences("theme", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        // commit finishes the write before the broadcast, so receivers that read the preference
        // see the new name.
        editor.putString("theme_drawable_name", "wallpaper_default");
        editor.commit();
        Intent intent = new Intent();
        intent.setAction("android.intent.action.LOCK_THEME_CHANGED");
        sendBroadcast(intent);
        //重启加锁界面
        Intent lockIntent = new Intent(this, UnlockActivity.class);
        lockIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        lockIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(lockIntent);
        finish();
    }


    public void pickImageFromGallery() {
        // Opens a gallery app that can pick from external images; the result comes back to
        // onActivityResult with pickRequestCode.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, pickRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == pickRequestCode && resultCode == RESULT_OK && null != data) {
            Uri selectedImageUri = data.getData();
            // Asks the content provider for the DATA column, which holds the image's file path; a
            // provider without that column gives index -1 and the pick is dropped.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
            // A null cursor means the query failed, and the pick is ignored without changing the
            // theme.
            if (cursor == null) {
                return;
            }
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            if (columnIndex < 0) {
                cursor.close();
                return;
            }
            String filePath = cursor.getString(columnIndex);
            SharedPreferences sharedPre = getSharedPreferences("theme", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPre.edit();
            // Both keys are written in one commit, so the name and the path are saved together.
            editor.putString("theme_drawable_name", "bg_customize");
            editor.putString("theme_drawable_path", filePath);
            editor.commit();
            cursor.close();
            Intent intent = new Intent();
            intent.setAction("android.intent.action.LOCK_THEME_CHANGED");
            sendBroadcast(intent);
            // This screen closes after a custom pick; unlike applyDefaultTheme, it does not
            // restart UnlockActivity.
            finish();

        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.mn:
                finish();
                break;

        }
    }

    /**
     * Spaces a two-column grid so the outer edges and the gap between the columns are equal. With
     * spacing 6, a left-column item (even position) gets left 6 and right 3, and a right-column
     * item gets left 3 and right 6, so the middle gap is 3 + 3 = 6. Every item gets 6 on top and
     * nothing at the bottom.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = spacing;
            // The parity of the adapter position decides the column, which holds only while the
            // layout manager has exactly two spans.
            if (parent.getChildPosition(view) % 2 == 0) {
                outRect.left = spacing;
                outRect.right = spacing / 2;
            } else {
                // The chained assignment is there to set left to half the spacing; the next line
                // then overwrites right with the full spacing.
                outRect.right = outRect.left = spacing / 2;
                outRect.right = spacing;
            }


        }
    }


}
