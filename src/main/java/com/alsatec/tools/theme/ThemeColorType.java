/*
 * Names each themable colour slot and its string key; the key is the type column value
 * ThemeManager stores and queries in theme_data, and fromKey maps a stored key back to its
 * constant.
 */
package com.alsatec.tools.theme;

public enum ThemeColorType {
    ACTIVITY_BG_COLOR("activity_bg_color"),
    TOOLBAR_BG_COLOR("toolbar_bg_color"),
    WIDGET_COLOR("widget_color"),
    BODY_BG_COLOR("body_bg_color"),
    ITEM_TITLE_COLOR("item_title_color"),
    ITEM_SUB_TITLE_COLOR("item_sub_title_color"),
    EDIT_HINT_COLOR("edit_hint_color"),//edit的提示字的颜色
    DIVIDER_COLOR("divider_color"),
    ICON_COLOR("icon_color"),
    /**
     * The key spelling differs from the constant name; fromKey and the database match this exact
     * string, so changing it would stop rows saved under it from being found.
     */
    FLOAT_LAYOUT_BG_COLOR("falot_layout_bg_color"),
    FLOAT_LAYOUT_ICON_COLOR("float_layout_icon_color"),
    EMPTY_ICON_COLOR("empty_icon_color"),
    EMPTY_TEXT_COLOR("empty_text_color"),
    NAVIGATION_MENU_COLOR("navigation_menu_color"),
    PLUGIN_ICON_COLOR("plugin_icon_color"),
    PLUGIN_BG_COLOR("plugin_bg_color"),
    PLUGIN_TITLE_COLOR("plugin_title_color"),
    EDGE_EFFECT_COLOR("edge_effect_color"),
    DEFAULT_COLOR("default_color"),
    ACTIVITY_CARD_BG_COLOR("activity_card_bg_color"),
    CARD_EMPTY_ICON_COLOR("card_empty_icon_color"),
    CARD_EMPTY_TEXT_COLOR("card_empty_text_color");

    /**
     * The initial "themetype" is always replaced, since every constant passes its own key to the
     * constructor.
     */
    String key = "themetype";

    ThemeColorType(String type) {
        this.key = type;
    }

    public String getKey() {
        return this.key;
    }

    /**
     * Compares typeKey with each constant's key in turn and returns the first match; all 22
     * constants appear in the chain. An unknown or null key returns DEFAULT_COLOR, e.g.
     * "widget_color" gives WIDGET_COLOR and "foo" gives DEFAULT_COLOR.
     */
    public static ThemeColorType fromKey(String typeKey) {
        if (TOOLBAR_BG_COLOR.getKey().equals(typeKey)) return TOOLBAR_BG_COLOR;
        else if (WIDGET_COLOR.getKey().equals(typeKey)) return WIDGET_COLOR;
        else if (ACTIVITY_BG_COLOR.getKey().equals(typeKey)) return ACTIVITY_BG_COLOR;
        else if (BODY_BG_COLOR.getKey().equals(typeKey)) return BODY_BG_COLOR;
        else if (ITEM_TITLE_COLOR.getKey().equals(typeKey)) return ITEM_TITLE_COLOR;
        else if (ITEM_SUB_TITLE_COLOR.getKey().equals(typeKey)) return ITEM_SUB_TITLE_COLOR;
        else if (DIVIDER_COLOR.getKey().equals(typeKey)) return DIVIDER_COLOR;
        else if (ICON_COLOR.getKey().equals(typeKey)) return ICON_COLOR;
        else if (NAVIGATION_MENU_COLOR.getKey().equals(typeKey)) return NAVIGATION_MENU_COLOR;
        else if (PLUGIN_ICON_COLOR.getKey().equals(typeKey)) return PLUGIN_ICON_COLOR;
        else if (PLUGIN_BG_COLOR.getKey().equals(typeKey)) return PLUGIN_BG_COLOR;
        else if (EDIT_HINT_COLOR.getKey().equals(typeKey)) return EDIT_HINT_COLOR;
        else if (PLUGIN_TITLE_COLOR.getKey().equals(typeKey)) return PLUGIN_TITLE_COLOR;
        else if (FLOAT_LAYOUT_BG_COLOR.getKey().equals(typeKey)) return FLOAT_LAYOUT_BG_COLOR;
        else if (FLOAT_LAYOUT_ICON_COLOR.getKey().equals(typeKey)) return FLOAT_LAYOUT_ICON_COLOR;
        else if (EMPTY_ICON_COLOR.getKey().equals(typeKey)) return EMPTY_ICON_COLOR;
        else if (EMPTY_TEXT_COLOR.getKey().equals(typeKey)) return EMPTY_TEXT_COLOR;
        else if (EDGE_EFFECT_COLOR.getKey().equals(typeKey)) return EDGE_EFFECT_COLOR;
        else if (DEFAULT_COLOR.getKey().equals(typeKey)) return DEFAULT_COLOR;
        else if (ACTIVITY_CARD_BG_COLOR.getKey().equals(typeKey)) return ACTIVITY_CARD_BG_COLOR;
        else if (CARD_EMPTY_ICON_COLOR.getKey().equals(typeKey)) return CARD_EMPTY_ICON_COLOR;
        else if (CARD_EMPTY_TEXT_COLOR.getKey().equals(typeKey)) return CARD_EMPTY_TEXT_COLOR;
        return DEFAULT_COLOR;
    }
}
