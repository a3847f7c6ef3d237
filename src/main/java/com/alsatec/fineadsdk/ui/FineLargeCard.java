/*
 * FineIcon variant for a large image. It uses its own layout and type code, and it sizes the image
 * to the screen width while keeping the item's aspect ratio.
 */
package com.alsatec.fineadsdk.ui;

import android.content.Context;
import android.view.ViewGroup;

import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.R;

/**
 * 自定义布局，封装了自己的大图广告
 */
public class FineLargeCard extends FineIcon {

    public FineLargeCard(Context context) {
        super(context);
    }

    @Override
    public void setupLayout(int width, int height) {
        // Height follows the item's ratio using integer math. For example, a screen width of 1080
        // and an item of 600 by 300 give 1080 * 300 / 600 = 540. The item width must be non-zero.
        int screenWidth = AdUtils.getScreenWidth(getContext());

        ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = layoutParams.width * height / width;

        iconView.setLayoutParams(layoutParams);

        int padding = AdUtils.dpToPx(getContext(), 3.0f);
        // Three dp of padding on the left, top and right, and none at the bottom.
        iconView.setPadding(padding, padding, padding, 0);

        AdUtils.logError("LLL setUpLayout, width:" + layoutParams.width + ", height:" + layoutParams.height + ", screenWidth:" + screenWidth);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fine_large_card_layout;
    }

    @Override
    public int getCosType() {
        return 1005;
    }

}
