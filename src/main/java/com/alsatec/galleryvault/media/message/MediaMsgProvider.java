/*
 * Adds the media-folder message to the home message list as type 1003 with priority 100.
 * shouldShow asks MediaMsgManager whether a folder qualifies, which may record the show time, and
 * caches the message text. getData wraps that cached text, so it must be called after shouldShow.
 * createLayout builds a MediaMsgLayout and ignores the parent.
 */
package com.alsatec.galleryvault.media.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.alsatec.tools.home.HomeMsgProvider;
import com.alsatec.tools.home.msg.HomeMsgData;
import com.alsatec.tools.home.msg.HomeMsgLayout;

public class MediaMsgProvider implements HomeMsgProvider {
    private static final int TYPE_MEDIA_MSG = 1003;
    private static final int MESSAGE_PRIORITY_H = 100;

    private String contentText;

    @Override
    public HomeMsgLayout createLayout(Context context, ViewGroup parent) {
        return new MediaMsgLayout(context);
    }

    @Override
    public HomeMsgData getData() {
        HomeMsgData data = new HomeMsgData<>(TYPE_MEDIA_MSG);
        data.setData(contentText);
        return data;
    }

    @Override
    public boolean shouldShow(Context context) {
        boolean shouldShow = MediaMsgManager.shouldShowMsg(context);
        try {
            contentText = MediaMsgManager.getMsgContent(context);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building the text hides the message even if a folder qualified.
            return false;
        }

        return shouldShow && !TextUtils.isEmpty(contentText);
    }

    @Override
    public int getType() {
        return TYPE_MEDIA_MSG;
    }

    @Override
    public int getPriority() {
        return MESSAGE_PRIORITY_H;
    }
}
