package com.alsatec.tools.home.item;

/**
 * Implemented by the list adapter that hands itself to its rows as their HomeItemExtra.
 */
public interface HomeItemCallback extends HomeItemExtra {
}
