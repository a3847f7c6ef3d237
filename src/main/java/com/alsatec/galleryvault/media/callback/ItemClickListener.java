/*
 * Receives click and long-click events for a view at a given position.
 */
package com.alsatec.galleryvault.media.callback;

import android.view.View;

public interface ItemClickListener {
    void onItemLongClick(View v, int pos);
    void onItemClick(View v, int pos);
}
