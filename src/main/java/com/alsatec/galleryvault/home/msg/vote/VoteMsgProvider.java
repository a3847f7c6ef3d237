/*
 * Supplies the vote message to the home message list. It is never shown, because shouldShow
 * returns false. Its data is a fixed demo text tagged with type 1007 and priority 100.
 */
package com.alsatec.galleryvault.home.msg.vote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.alsatec.tools.home.HomeMsgProvider;
import com.alsatec.tools.home.msg.HomeMsgData;
import com.alsatec.tools.home.msg.HomeMsgLayout;
import com.fortrust.privatespace.R;

public class VoteMsgProvider implements HomeMsgProvider<HomeMsgData<String>> {


    @Override
    public HomeMsgLayout createLayout(Context context, ViewGroup parent) {
        // The root of layout ce must be a HomeMsgLayout or this cast throws; it is inflated
        // without attaching, which leaves attaching to the caller.
        return (HomeMsgLayout) LayoutInflater.from(context).inflate(R.layout.ce, parent, false);
    }

    @Override
    public boolean shouldShow(Context context) {
       return false;
    }

    @Override
    public HomeMsgData<String> getData() {
        HomeMsgData<String> data = new HomeMsgData<>(getType());
        data.setData("this is a demo vote");
        return data;
    }

    @Override
    public int getType() {
        return 1007;
    }

    @Override
    public int getPriority() {
        return 100;
    }
}
