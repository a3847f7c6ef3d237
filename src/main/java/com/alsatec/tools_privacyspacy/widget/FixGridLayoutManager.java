/*
 * A GridLayoutManager whose only change is to report that predictive item animations are
 * unsupported; each constructor passes its arguments straight to the parent.
 */
package com.alsatec.tools_privacyspacy.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class FixGridLayoutManager extends GridLayoutManager {

    public FixGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public FixGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public FixGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * Returning false makes RecyclerView skip the pre-layout pass that predictive add and remove
     * animations need, so item changes are laid out only in their final positions.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
