/*
 * Contract for supplying an ad's title, description, platform name and placement id, and for
 * loading a logo URL into an ImageView.
 */
package com.alsatec.fineadsdk.callback;

import android.content.Context;
import android.widget.ImageView;

public interface AdProvider {

    String getTitle(Context context);

    String getDescription(Context context);

    String getPlatformName();

    void loadImage(ImageView img, String logoUrl);

    String getPlacementId(Context context);
}
