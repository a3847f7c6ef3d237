package com.alsatec.galleryvault.media.callback;

import android.content.Context;

/**
 * Supplies album cover data by id; clear releases whatever the loader holds.
 */
public interface CoverLoader {
    d.c_2 getCover(Context context, int id);
    void clear();
}
