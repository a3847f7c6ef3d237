/*
 * Pairs a theme key string with an int colour. equals compares only the colour, so items of
 * different types with the same colour are equal; ThemeManager.syncWithToolbar uses it to detect a
 * changed toolbar colour. The no-argument constructor and setType are package-private for
 * ThemeManager's row reader.
 */
package com.alsatec.tools.theme;

public class ThemeItem {
    private String type;
    private int color;

    ThemeItem() {
    }

    void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof ThemeItem)) {
            return false;
        }

        ThemeItem themeItem = (ThemeItem) obj;
        return themeItem.color == this.color ? true : false;
    }

    public ThemeItem(ThemeColorType type, int color) {
        this.color = color;
        this.type = type.getKey();
    }

    public int getColor() {
        return this.color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
