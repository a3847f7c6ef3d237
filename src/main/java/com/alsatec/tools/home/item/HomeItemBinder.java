/*
 * Contract for views that display a HomeItem at a list position, with extra-data and reset hooks.
 */
package com.alsatec.tools.home.item;

public interface HomeItemBinder<T extends HomeItem> {
    void bind(T item, int position);

    void setExtra(HomeItemExtra extra);

    void reset();

}
