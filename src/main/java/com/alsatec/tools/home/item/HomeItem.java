/*
 * Generic list entry whose view type is fixed at construction, while id, name, default flag and a
 * typed viewData payload are set afterwards; toString prints every field for logging.
 */
package com.alsatec.tools.home.item;

public class HomeItem<T> {
    private int viewType = 0;
    /**
     * Defaults mark an unset item: id and position start at -1, the name is empty and the item is
     * not default.
     */
    private int id = -1;
    private String name = "";
    private boolean defaultFlag = false;
    private int position = -1;
    /**
     * Typed payload, null until setViewData is called; HomeMsgLayout.bind reads it through
     * getViewData.
     */
    private T viewData;

    public HomeItem(int viewType) {
        this.viewType = viewType;
    }


    public void setId(int id) {
        this.id = id;
    }

    public T getViewData() {
        return viewData;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public int getViewType() {
        return this.viewType;
    }

    @Override
    public String toString() {
        return "HomeItem{" +
                "viewType=" + viewType +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", isDefault=" + defaultFlag +
                ", position=" + position +
                ", viewData=" + viewData +
                '}';
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDefault() {
        return this.defaultFlag;
    }

    public void setDefault(boolean b) {
        this.defaultFlag = b;
    }

    public void setViewData(T viewData) {
        this.viewData = viewData;
    }
}
