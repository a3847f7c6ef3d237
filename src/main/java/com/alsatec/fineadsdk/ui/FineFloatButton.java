/*
 * Variant of FineIcon that answers getCosType with its own code, so initAdData accepts only data
 * whose adType matches it. Its setupLayout keeps the parent's full-size icon and logs the
 * resulting dimensions.
 */
package com.alsatec.fineadsdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.alsatec.fineadsdk.AdUtils;

public class FineFloatButton extends FineIcon {

    public FineFloatButton(Context context) {
        super(context);
    }


    @Override
    public void setupLayout(int width, int height) {
        super.setupLayout(width, height);
        ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();

        AdUtils.logError("Float setUpLayout, width:" + layoutParams.width + ", height:" + layoutParams.height);
    }


    public FineFloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FineFloatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Compared with FineCOSInfoEx.adType in initAdData.
     */
    @Override
    public int getCosType() {
        return 1002;
    }
}
