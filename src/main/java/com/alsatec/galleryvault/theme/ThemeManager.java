/*
 * Keeps one cached ThemeInfo for the process. getSavedTheme builds it from the JSON in prefs or
 * from createDefaultTheme, saveThemeColor drops the cache so the next read parses again, and
 * saveTheme swaps a theme in directly. applyThemeInfo copies ten colour slots into the database
 * held by the other ThemeManager, and apply does that only when the stored version differs or the
 * toolbar colour is missing. setContentBackground tries a custom image, then a named wallpaper,
 * then a colour taken from the icon. The three synchronized methods share the class lock around
 * the static cache.
 */
package com.alsatec.galleryvault.theme;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.view.View;

import com.alsatec.tools.theme.ThemeColorType;
import com.alsatec.tools.theme.ThemeItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The app theme: a ThemeInfo kept as JSON in prefs "theme" and, for the screens that read single
 * colours, written into theme.db through com.alsatec.tools.theme.ThemeManager. Also paints the
 * lock-screen background chosen in prefs "theme".
 */
public class ThemeManager {
    /**
     * One file holds the theme JSON, the version number and the lock-screen wallpaper keys.
     */
    private static final String PREFS = "theme";
    private static final String KEY_THEME = "theme_info";
    private static final String KEY_VERSION = "theme_version";

    /** Lock wallpapers by their saved name, with the drawable that LockThemePreviewActivity shows. */
    private static final String[][] WALLPAPERS = {
            {"wallpaper1", null}, {"wallpaper2", "ig"}, {"wallpaper3", "ih"},
            {"wallpaper4", "ii"}, {"wallpaper5", "ij"}};
    /** wallpaper1's drawable, whose short name is a Java keyword (as LockThemeActivity:170). */
    private static final int WALLPAPER1 = 2131231124;

    /** The theme last read or saved; the same object is returned until another is saved. */
    private static ThemeInfo current;

    /**
     * The saved theme, or the default one when none is saved (or the saved JSON is unreadable).
     */
    public static synchronized ThemeInfo getSavedTheme(Context context) {
        // Prefs are read only on the first call, or on the first call after saveThemeColor cleared
        // the cache.
        if (current == null) {
            String json = prefs(context).getString(KEY_THEME, null);
            // An absent or empty string skips parsing and ends at the default.
            if (!TextUtils.isEmpty(json)) {
                try {
                    // A malformed string throws JsonSyntaxException, a RuntimeException, and is
                    // treated as no saved theme.
                    current = new Gson().fromJson(json, ThemeInfo.class);
                } catch (RuntimeException e) {
                    current = null;
                }
            }
            if (current == null) {
                // The default is cached but never written back to prefs.
                current = createDefaultTheme(context.getResources());
            }
        }
        return current;
    }

    /**
     * A theme with every colour set. The built-in themes start from it and change a few colours.
     */
    public static ThemeInfo createDefaultTheme(Resources resources) {
        // Colours are ARGB ints; highlight, for example, reuses the primary RGB 4949b2 with an
        // alpha of 0x33, which is 51 of 255.
        ThemeInfo theme = new ThemeInfo();
        theme.setPrimaryColor(0xff4949b2);
        theme.setCheckColor(0xff4949b2);
        theme.setTextColor(0xff212121);
        theme.setDividerColor(0x1f000000);
        theme.setIconColor(0xff757575);
        theme.setButtonColor(0xff4949b2);
        theme.setCardColor(0xffffffff);
        theme.setMenuColor(0xff424242);
        theme.setHintColor(0xff9e9e9e);
        theme.setToolbarTextColor(0xffffffff);
        theme.setSecondaryTextColor(0xff757575);
        theme.setAccentColor(0xffff4081);
        theme.setStatusBarColor(0xff3a3a8e);
        theme.setWindowColor(0xfffafafa);
        theme.setSectionColor(0xff4949b2);
        theme.setDialogColor(0xffffffff);
        theme.setListColor(0xffffffff);
        theme.setLinkColor(0xff4949b2);
        theme.setTintColor(0xff4949b2);
        theme.setBackgroundColor(0xfff5f5f5);
        theme.setRippleColor(0x1f000000);
        theme.setHighlightColor(0x334949b2);
        return theme;
    }

    /** Stores the theme's JSON; the next getSavedTheme reads it. */
    public static synchronized void saveThemeColor(Context context, String json) {
        // commit writes synchronously before the cache is cleared, so the next getSavedTheme
        // parses this JSON; the string is not checked here, and bad JSON only shows up as the
        // default when it is read.
        prefs(context).edit().putString(KEY_THEME, json).commit();
        // theme.db is not touched, so it keeps the old colours until applyThemeInfo runs or apply
        // finds a reason to rewrite.
        current = null;
    }

    /** Makes the theme the current one and writes its colours into theme.db. */
    public static synchronized void saveTheme(Context context, ThemeInfo theme) {
        // Only the cache changes; prefs are not written, so after a restart getSavedTheme returns
        // the theme last stored with saveThemeColor.
        current = theme;
        applyThemeInfo(context, theme);
    }

    /**
     * Writes the theme's colours into theme.db, where the screens that read single colours find
     * them. Throws what opening the database throws.
     */
    public static void applyThemeInfo(Context context, ThemeInfo theme) {
        // Ten entries, with some colours filling two slots: tint goes to widget and edge effect,
        // card to body and plugin background, and text to item and plugin title.
        List<ThemeItem> items = new ArrayList<>();
        items.add(new ThemeItem(ThemeColorType.TOOLBAR_BG_COLOR, theme.getPrimaryColor()));
        items.add(new ThemeItem(ThemeColorType.ACTIVITY_BG_COLOR, theme.getBackgroundColor()));
        items.add(new ThemeItem(ThemeColorType.WIDGET_COLOR, theme.getTintColor()));
        items.add(new ThemeItem(ThemeColorType.EDGE_EFFECT_COLOR, theme.getTintColor()));
        items.add(new ThemeItem(ThemeColorType.BODY_BG_COLOR, theme.getCardColor()));
        items.add(new ThemeItem(ThemeColorType.ITEM_TITLE_COLOR, theme.getTextColor()));
        items.add(new ThemeItem(ThemeColorType.DIVIDER_COLOR, theme.getDividerColor()));
        items.add(new ThemeItem(ThemeColorType.PLUGIN_BG_COLOR, theme.getCardColor()));
        items.add(new ThemeItem(ThemeColorType.PLUGIN_TITLE_COLOR, theme.getTextColor()));
        items.add(new ThemeItem(ThemeColorType.PLUGIN_ICON_COLOR, theme.getIconColor()));
        // The fully qualified name is needed because that class has the same simple name as this
        // one.
        com.alsatec.tools.theme.ThemeManager.getInstance(context).saveThemes(items);
    }

    /**
     * Writes the saved theme's colours into theme.db when they are missing there or were written
     * for another version of the colour set.
     */
    public static void apply(Context context, int version) {
        SharedPreferences prefs = prefs(context);
        // Rewrites when the stored version differs, and a missing value reads as 0, so version 0
        // counts as current; it also rewrites when the toolbar colour, the first slot written, is
        // absent from the database.
        if (prefs.getInt(KEY_VERSION, 0) != version || com.alsatec.tools.theme.ThemeManager
                .getInstance(context).getTheme(ThemeColorType.TOOLBAR_BG_COLOR) == null) {
            applyThemeInfo(context, getSavedTheme(context));
            // Stored only after the write, so if opening the database throws, the version is
            // unchanged and the next call tries again.
            prefs.edit().putInt(KEY_VERSION, version).commit();
        }
    }

    /**
     * The lock-screen background from prefs "theme": a picked image (bg_customize), one of the
     * wallpapers, or (wallpaper_default and every fallback) a colour taken from the app icon.
     */
    public static void setContentBackground(Activity activity, View root, Drawable appIcon) {
        SharedPreferences prefs = prefs(activity);
        // A missing key means wallpaper_default, which matches neither branch and ends at the icon
        // colour.
        String name = prefs.getString("theme_drawable_name", "wallpaper_default");
        if ("bg_customize".equals(name)) {
            // Decoded near screen width; a missing path or an unreadable file gives null and falls
            // through to the wallpaper loop, which bg_customize never matches.
            Bitmap bitmap = decodeScaled(prefs.getString("theme_drawable_path", null),
                    activity.getResources().getDisplayMetrics().widthPixels);
            if (bitmap != null) {
                root.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
                return;
            }
        }
        for (String[] wallpaper : WALLPAPERS) {
            if (wallpaper[0].equals(name)) {
                // A null drawable name selects WALLPAPER1, and the others are looked up by name,
                // with getIdentifier giving 0 when this build has no such drawable.
                int id = wallpaper[1] == null ? WALLPAPER1 : activity.getResources()
                        .getIdentifier(wallpaper[1], "drawable", activity.getPackageName());
                // setBackgroundResource throws NotFoundException for an id this build lacks; the
                // loop then goes on and ends at the icon colour.
                try {
                    if (id != 0) {
                        root.setBackgroundResource(id);
                        return;
                    }
                } catch (Resources.NotFoundException e) {
                    // not in this build: the icon colour below
                }
            }
        }
        // Reached for the default name, for an unknown name, or when a branch above failed.
        setBackgroundFromIcon(activity, root, appIcon);
    }

    /**
     * A background colour taken from the icon (its dark vibrant or dark muted colour); the theme's
     * primary colour when there is no icon.
     */
    public static void setBackgroundFromIcon(Context context, View view, Drawable icon) {
        // The theme's primary colour is used when there is no icon, and it is also the last
        // fallback inside the palette lookup.
        int color = getSavedTheme(context).getPrimaryColor();
        Bitmap bitmap = toBitmap(icon);
        if (bitmap != null) {
            Palette palette = Palette.from(bitmap).maximumColorCount(8).generate();
            // Dark vibrant first, then dark muted, then the primary colour, each used only when
            // the one before is missing from the palette.
            color = palette.getDarkVibrantColor(palette.getDarkMutedColor(color));
        }
        view.setBackgroundColor(color);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        // No icon gives null, and the caller keeps the primary colour.
        if (drawable == null) return null;
        // A BitmapDrawable's own bitmap is used directly rather than drawn again.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size, such as colour drawables, which report -1, are
        // rendered at 48 x 48 px.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 48;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 48;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Decodes the image at no more than about twice the given width; null when it can't. */
    private static Bitmap decodeScaled(String path, int width) {
        if (TextUtils.isEmpty(path)) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that cannot be decoded leaves outWidth at -1, so null is returned.
        if (options.outWidth <= 0) return null;
        options.inSampleSize = 1;
        // Doubles the sample size while half of the sampled width would still reach the target;
        // e.g. 4000 wide at target 1080: 4000/2 = 2000 passes, 4000/4 = 1000 does not, so the size
        // stays 2 and the image decodes about 2000 wide; a width of 0 or less skips scaling.
        while (width > 0 && options.outWidth / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        // The second pass decodes the pixels and can still return null for data it cannot read.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
