/*
 * Adds nothing to FrameLayout. The three constructors only pass their arguments up, so the view
 * can be built in code or inflated from XML, with or without a default style attribute.
 */
package com.alsatec.galleryvault.home.msg;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container of the home message row (root of R.layout.cd); the adapter puts the message card of
 * the current message type into it.
 */
public class HomeMsgViewGroup extends FrameLayout {
    public HomeMsgViewGroup(Context context) {
        super(context);
    }

    public HomeMsgViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeMsgViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
