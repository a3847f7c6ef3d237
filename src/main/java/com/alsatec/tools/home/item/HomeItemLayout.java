/*
 * LinearLayout base that implements HomeItemBinder with empty bind, setExtra and reset, so
 * subclasses override only the hooks they need.
 */
package com.alsatec.tools.home.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HomeItemLayout<T extends HomeItem> extends LinearLayout implements HomeItemBinder<T> {
    /**
     * The three constructors mirror LinearLayout's so the view can be created in code or inflated
     * from XML with attributes and a default style.
     */
    public HomeItemLayout(Context context) {
        super(context);
    }

    public HomeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing; the item and position are dropped unless a subclass overrides this.
     */
    @Override
    public void bind(T item, int position) {
    }

    @Override
    public void setExtra(HomeItemExtra extra) {

    }


    @Override
    public void reset() {

    }
}
