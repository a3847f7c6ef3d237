/*
 * Runs a scan on the IntentService worker thread when it receives the action sent by
 * HomeMsgManager.scheduleScan. It asks each registered provider whether its message should show
 * and stores the answer on that type's item. Once every provider is checked, it posts a
 * ProgressEvent on the default EventBus.
 */
package com.alsatec.galleryvault.home.msg;

import common.util.log.Logger;

import android.app.IntentService;
import android.content.Intent;

import com.alsatec.galleryvault.bean.homemsg.HomeMsgItem;
import com.alsatec.galleryvault.util.ProgressEvent;
import com.alsatec.tools.home.HomeMsgProvider;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class HomeMsgService extends IntentService {

    public HomeMsgService() {
        super("HomeMsgService");
    }

    private void updateHomeMsgItems() {
        List<HomeMsgProvider> items = HomeMsgManager.getAllMsgItems();
        int leng = items.size();
        HomeMsgManager manager = HomeMsgManager.getInstance(getApplicationContext());

        for (int i = 0; i < leng; i++) {
            HomeMsgProvider msgItem = items.get(i);
            int type = msgItem.getType();
            HomeMsgItem item = manager.findItem(type);
            // An item that should show is created if missing and given a level by initLevel. An
            // item that should not show is updated only if its row already exists, so no new row
            // is added for it.
            if (msgItem.shouldShow(getApplicationContext())) {
                if (item == null) {
                    item = new HomeMsgItem();
                    item.setMsgType(type);
                }
                item.setHasHomeMsg(true);
                HomeMsgManager.initLevel(item);
                Logger.debug("hasHomeMsg updateHomeMsgItem" + item);
                manager.saveItem(item);
            } else {
                if (item != null) {
                    item.setHasHomeMsg(false);
                    Logger.debug("updateHomeMsgItem" + item);
                    manager.saveItem(item);
                }
            }
        }
        ProgressEvent event = new ProgressEvent();
        // Subscribers tell this event apart by its action string.
        event.action = "update_home_msg";
        EventBus.getDefault().post(event);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if ("action.home.msg.scan".equals(intent.getAction())) {
            updateHomeMsgItems();
        }
    }
}
