/*
 * Plain data holder with public fields and no behaviour; being Serializable, it can be put into a
 * Bundle or Intent extra.
 */
package com.alsatec.galleryvault.theme;

import java.io.Serializable;

/**
 * One lock-screen wallpaper tile: its thumbnail, its full-size preview, the name stored in prefs
 * "theme" under theme_drawable_name, and whether it is the current one.
 */
public class LockThemeInfo implements Serializable {
    public int drawableRes;
    public int previewRes;
    public String themeName;
    public boolean selected;
}
