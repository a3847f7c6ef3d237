/*
 * Single-method contract that builds a View for a given context and parent group.
 */
package com.alsatec.tools.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface HomeViewFactory {
    View createView(Context context, ViewGroup parent);
}
