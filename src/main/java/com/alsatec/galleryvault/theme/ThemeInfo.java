/*
 * Holds one color theme: a drawable resource for its thumbnail, a set of ARGB color ints and a
 * selected flag for the picker. ThemeActivity fills instances through the setters, ThemeAdapter
 * binds them and hands them to ThemeManager, and onResume reads the saved one back. There is no
 * logic beyond getters and setters, and any field left unset keeps the Java default of 0.
 */
package com.alsatec.galleryvault.theme;

public class ThemeInfo {

    /**
     * Drawable resource id, not a color; ThemeAdapter draws it as the cell background.
     */
    private int backgroundRes;
    /**
     * Tints the check mark in ThemeAdapter and, for the saved theme, in LockThemeAdapter.
     */
    private int checkColor;
    /**
     * ThemeActivity uses this both as the toolbar and status bar color and as the key deciding
     * which preset shows as selected, comparing it with ==.
     */
    private int primaryColor = 0;
    /**
     * Among ThemeActivity's presets only the second sets this and the later color fields, except
     * toolbarTextColor and tintColor, which every preset sets; the others keep what
     * ThemeManager.createDefaultTheme gave.
     */
    private int textColor;
    private int dividerColor;
    private int iconColor;
    private int buttonColor;
    private int cardColor;
    private int menuColor;
    private int hintColor;
    private int toolbarTextColor;
    private int secondaryTextColor;
    private int accentColor;
    private int statusBarColor;
    private int windowColor;
    private int sectionColor;
    private int dialogColor;
    private int listColor;
    private int linkColor;
    private int tintColor;
    /**
     * Painted behind the grid and the root view of ThemeActivity in onResume.
     */
    private int backgroundColor;
    private int rippleColor;
    private int highlightColor;
    /**
     * Picker state rather than a color: ThemeActivity sets it by primary-color match and
     * ThemeAdapter moves it on tap. It is not transient, so Gson includes it in the JSON that
     * ThemeAdapter saves.
     */
    private boolean selected;

    public int getTextColor() {
        return textColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getRippleColor() {
        return rippleColor;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public void setWindowColor(int windowColor) {
        this.windowColor = windowColor;
    }

    public void setCardColor(int cardColor) {
        this.cardColor = cardColor;
    }

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }

    public void setStatusBarColor(int statusBarColor) {
        this.statusBarColor = statusBarColor;
    }

    public int getListColor() {
        return listColor;
    }

    public int getLinkColor() {
        return linkColor;
    }

    public int getSectionColor() {
        return sectionColor;
    }

    public int getDialogColor() {
        return dialogColor;
    }

    public void setMenuColor(int menuColor) {
        this.menuColor = menuColor;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public int getButtonColor() {
        return buttonColor;
    }

    public int getIconColor() {
        return iconColor;
    }

    public void setHintColor(int hintColor) {
        this.hintColor = hintColor;
    }

    public int getSecondaryTextColor() {
        return secondaryTextColor;
    }

    public int getToolbarTextColor() {
        return toolbarTextColor;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getCheckColor() {
        return checkColor;
    }

    public void setCheckColor(int checkColor) {
        this.checkColor = checkColor;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Does not notify any adapter; callers must trigger a redraw for the check mark to change.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setRippleColor(int rippleColor) {
        this.rippleColor = rippleColor;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public int getWindowColor() {
        return windowColor;
    }

    public int getCardColor() {
        return cardColor;
    }

    public int getTintColor() {
        return tintColor;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public void setListColor(int listColor) {
        this.listColor = listColor;
    }

    public void setLinkColor(int linkColor) {
        this.linkColor = linkColor;
    }

    public void setSectionColor(int sectionColor) {
        this.sectionColor = sectionColor;
    }

    public void setDialogColor(int dialogColor) {
        this.dialogColor = dialogColor;
    }

    public int getMenuColor() {
        return menuColor;
    }

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public void setButtonColor(int buttonColor) {
        this.buttonColor = buttonColor;
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }

    public int getHintColor() {
        return hintColor;
    }

    public void setSecondaryTextColor(int secondaryTextColor) {
        this.secondaryTextColor = secondaryTextColor;
    }

    public void setToolbarTextColor(int toolbarTextColor) {
        this.toolbarTextColor = toolbarTextColor;
    }


}
