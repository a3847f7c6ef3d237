/*
 * Lets a row call back into its list without knowing the adapter's type; each call names the
 * message or the row position it concerns.
 */
package com.alsatec.tools.home.item;

import android.content.Context;

import com.alsatec.tools.home.msg.HomeMsgData;

/**
 * What a home row can ask of the list that shows it: report that its message was opened or
 * ignored, which ranks the message, and take the row out of the list (bind).
 */
public interface HomeItemExtra {
    void markOpened(Context context, HomeMsgData msg);

    void markIgnored(Context context, HomeMsgData msg);

    /**
     * Removes the row at this position when it is a message row.
     */
    void bind(HomeItem item, int position);
}
