/*
 * Contract for a home-screen message source: it reports a type and priority, decides whether to
 * show, supplies its data and builds a HomeMsgLayout.
 */
package com.alsatec.tools.home;

import android.content.Context;
import android.view.ViewGroup;

import com.alsatec.tools.home.msg.HomeMsgData;
import com.alsatec.tools.home.msg.HomeMsgLayout;

public interface HomeMsgProvider<T extends HomeMsgData> {
    int getType();

    HomeMsgLayout createLayout(Context context, ViewGroup parent);

    boolean shouldShow(Context context);

    int getPriority();

    T getData();
}
