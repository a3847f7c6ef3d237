/*
 * Contract for fetching an album cover by id as an rx Observable, plus a clear call.
 */
package com.alsatec.galleryvault.media.callback;

import android.content.Context;

public interface CoverLoader {
    rx.Observable getCover(Context context, int id);
    void clear();
}
