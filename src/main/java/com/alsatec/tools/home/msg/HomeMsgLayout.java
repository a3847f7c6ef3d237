/*
 * LinearLayout base for home message views: bind stores the item, its position and the item's
 * viewData as msgData in protected fields, and setExtra stores the extra, so subclasses read these
 * fields when drawing.
 */
package com.alsatec.tools.home.msg;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.alsatec.tools.home.item.HomeItem;
import com.alsatec.tools.home.item.HomeItemBinder;
import com.alsatec.tools.home.item.HomeItemExtra;

public class HomeMsgLayout<T extends HomeItem<? extends HomeMsgData>> extends LinearLayout implements HomeItemBinder<T> {

    /**
     * Raw HomeMsgData taken from item.getViewData() during bind; null before the first bind.
     */
    protected HomeMsgData msgData;
    protected int position = 0;
    protected HomeItemExtra extra;
    protected T item;

    public HomeMsgLayout(Context context) {
        super(context);
    }

    public HomeMsgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeMsgLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bind(T item, int position) {
        // item must be non-null, since getViewData is called on it two lines below.
        this.item = item;
        this.position = position;
        this.msgData = item.getViewData();
    }

    @Override
    public void setExtra(HomeItemExtra extra) {
        this.extra = extra;
    }

    /**
     * Does nothing, so item, msgData and extra keep their last values until the next bind or
     * setExtra.
     */
    @Override
    public void reset() {

    }
}
