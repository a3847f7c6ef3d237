/*
 * Receives the new checked state each time something is toggled.
 */
package com.alsatec.galleryvault.media.callback;

public interface ToggleListener {
    void onToggle(boolean isChecked);
}
