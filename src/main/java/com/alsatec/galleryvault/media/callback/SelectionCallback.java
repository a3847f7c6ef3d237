/*
 * Receives the new checked-item count on each change, and a call when the selection clears.
 */
package com.alsatec.galleryvault.media.callback;

public interface SelectionCallback {
    void onSelectionChanged(int checkedItemCount);
    void onSelectionCleared();
}
