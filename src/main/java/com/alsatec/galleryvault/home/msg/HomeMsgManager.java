/*
 * Keeps per-type home messages ranked by how often the user opens or ignores them, backed by a
 * greenDAO database in homeMsg.db. Static registries map type codes to view factories and message
 * providers. registerBaseHandlers and registerExtraHandlers fill them, and this must happen before
 * scans or initLevel consult them. Each stored item carries seven daily open and ignore counters
 * as comma-separated strings: recordEvent shifts and updates them, computeLevel turns them into a
 * level, and getTopItem returns the highest-level item that has a message.
 */
package com.alsatec.galleryvault.home.msg;

import common.util.log.Logger;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alsatec.galleryvault.bean.homemsg.HomeMsgItem;
import com.alsatec.galleryvault.bean.homemsg.HomeMsgLevel;
import com.alsatec.galleryvault.dao.HomeMsgDaoMaster;
import com.alsatec.galleryvault.dao.HomeMsgDaoSession;
import com.alsatec.galleryvault.dao.HomeMsgItemDao;
import com.alsatec.galleryvault.dao.HomeMsgLevelDao;
import com.alsatec.galleryvault.dao.HomeMsgUpgradeHelper;
import com.alsatec.galleryvault.home.msg.news.NewsMsgProvider;
import com.alsatec.galleryvault.home.msg.vote.VoteMsgProvider;
import com.alsatec.galleryvault.media.AlbumViewFactory;
import com.alsatec.galleryvault.media.MediaLayoutFactory;
import com.alsatec.galleryvault.media.message.MediaMsgProvider;
import com.alsatec.tools.home.HomeMsgProvider;
import com.alsatec.tools.home.HomeViewFactory;
import com.alsatec.tools.home.msg.HomeMsgData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.greendao.database.DatabaseOpenHelper;

public class HomeMsgManager {
    private HomeMsgItemDao itemDao;
    private HomeMsgLevelDao levelDao;
    /**
     * These maps are static, so registrations are shared by all callers and do not depend on the
     * singleton instance.
     */
    private static HashMap<Integer, HomeViewFactory> handlers = new HashMap<>();
    private static HashMap<Integer, HomeMsgProvider> items = new HashMap<Integer, HomeMsgProvider>();
    /**
     * Filled from the database by loadLevels and keyed by message type.
     */
    private static HashMap<Integer, HomeMsgLevel> levels = new HashMap<Integer, HomeMsgLevel>();
    private static HomeMsgManager instance;

    private HomeMsgManager(Context context) {
        DatabaseOpenHelper helper = new HomeMsgUpgradeHelper(context, "homeMsg.db", null);
        try {
            HomeMsgDaoMaster daoMaster = new HomeMsgDaoMaster(helper.getWritableDb());
            HomeMsgDaoSession daoSession = daoMaster.newSession();
            itemDao = daoSession.getHomeMsgItemDao();
            levelDao = daoSession.getHomeMsgLevelDao();
            loadLevels();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized HomeMsgManager getInstance(Context context){
        if(instance == null){
            instance = new HomeMsgManager(context);
        }
        return instance;
    }

    /**
     * Zero is treated like null for both fields. A missing default takes the registered provider's
     * priority, or 80 when none is registered, and a missing level then copies the default. For
     * example, a fresh item whose provider has priority 90 ends with default 90 and level 90.
     */
    public static void initLevel(HomeMsgItem item) {
        int type = item.getMsgType();
        if(item.getDefautLevel() == null || item.getDefautLevel() == 0) {
            HomeMsgProvider itemReg = items.get(type);
            int defaultLevel = 80;
            if (itemReg != null) {
                defaultLevel = itemReg.getPriority();
            }
            item.setDefautLevel(defaultLevel);
        }
        if(item.getLevel() == null || item.getLevel() == 0) {
            item.setLevel(item.getDefautLevel());
        }
    }
    public static int[] getIgnoreTimes(HomeMsgItem item){
        return parseTimes(item, false);
    }

    public static int[] getOpenTimes(HomeMsgItem item){
        return parseTimes(item, true);
    }


    public void loadLevels(){
        if(levelDao == null){
            return;
        }
        List<HomeMsgLevel> all = levelDao.loadAll();
        // Walking backwards means that when two rows share a type, the one earlier in the loaded
        // list is put last and wins.
        for(int i = all.size() - 1; i >= 0; i--){
            HomeMsgLevel level = all.get(i);
            levels.put(level.getMsgType(), level);
        }
    }

    public static void registerBaseHandlers(){
        HomeMsgManager.registerHandler(5, new MediaLayoutFactory());
        HomeMsgManager.registerHandler(11, new AlbumViewFactory());
    }

    public static void registerExtraHandlers(){

        HomeMsgManager.registerItem(1007, new VoteMsgProvider());
        HomeMsgManager.registerItem(1003, new MediaMsgProvider());
        HomeMsgManager.registerItem(1012, new NewsMsgProvider());

    }

    public void recordEvent(HomeMsgItem item, boolean open){

        // Whole days since the Unix epoch in UTC, found by dividing milliseconds by 86,400,000.
        int daysFromEpoch = (int) (System.currentTimeMillis() / 86400000L);
        int[] openTimes = getOpenTimes(item);
        int[] ignoreTimes = getIgnoreTimes(item);
        int posToClear;
        // Same day adds to slot 0; otherwise every slot moves one place older per day elapsed, the
        // oldest drop out and slot 0 restarts with this event.
        if(item.getLastModify() != null && daysFromEpoch == item.getLastModify()){
            openTimes[0] += open ? 1 : 0;
            ignoreTimes[0] += open ? 0 : 1;
        }else{
            // a new day: shift the history by the days elapsed, newest first
            int gap = item.getLastModify() == null ? openTimes.length
                    : Math.max(1, Math.min(openTimes.length, daysFromEpoch - item.getLastModify()));
            // gap is clamped to 1..7. If the last change was two days ago, counters
            // [a,b,c,d,e,f,g] become [x,0,a,b,c,d,e], where x is this event. A null last change
            // clears all seven slots, and a negative difference counts as one day. Looping from
            // the oldest slot down reads each source slot before it is overwritten.
            for(posToClear = openTimes.length - 1; posToClear > 0; posToClear--){
                openTimes[posToClear] = posToClear >= gap ? openTimes[posToClear - gap] : 0;
            }
            openTimes[0] = open ? 1 : 0;
            for(posToClear = ignoreTimes.length - 1; posToClear > 0; posToClear--){
                ignoreTimes[posToClear] = posToClear >= gap ? ignoreTimes[posToClear - gap] : 0;
            }
            ignoreTimes[0] = open ? 0 : 1;
            item.setLastModify(daysFromEpoch);
        }
        setOpenTimes(item, openTimes);
        setIgnoreTimes(item, ignoreTimes);
        // The level is recomputed from the updated counters before the row is saved.
        item.setLevel(computeLevel(item));

        itemDao.save(item);
    }

    private static int computeLevel(HomeMsgItem item){

        int[] openTimes = getOpenTimes(item);
        int openSum = 0;
        for(int i = 0; i < openTimes.length; i++){
            openSum += openTimes[i];
        }

        int[] ignoreTimes = getIgnoreTimes(item);
        int ignoreSum = 0;
        for(int i = 0; i < openTimes.length; i++){
            ignoreSum += ignoreTimes[i];
        }

        // Each open adds 2 and each ignore subtracts 3 across the seven days. Default 80 with 3
        // opens and 2 ignores stays at 80, and many ignores can push the result below zero.
        return item.getDefautLevel() + 2 * openSum - 3 * ignoreSum;
    }

    public static HomeMsgProvider getMsgItem(int type){
        return items.get(type);
    }

    /**
     * Follows HashMap iteration order, so the list order does not follow registration order.
     */
    public static List<HomeMsgProvider> getAllMsgItems(){
        List<HomeMsgProvider> list = new ArrayList<HomeMsgProvider>();
        Set<Integer> keys = items.keySet();
        Iterator<Integer> keyIterator = keys.iterator();
        while(keyIterator.hasNext()){
            Integer key = keyIterator.next();
            HomeMsgProvider item = items.get(key);
            list.add(item);
        }
        return list;
    }


    // comma separated counters, one per day for the last seven days
    private static int[] parseTimes(HomeMsgItem item, boolean open){

        String times = open ? item.getOpenTime() : item.getIgnoreTime();
        // An empty or null string reads as seven zeros.
        if(TextUtils.isEmpty(times)){
           times = "0,0,0,0,0,0,0";
        }
        String[] parts = times.split(",");
        int[] ret = new int[7];
        Arrays.fill(ret, 0);
        // At most seven parts are read and fewer leave trailing zeros; a part that is not an
        // integer makes Integer.valueOf throw NumberFormatException.
        for(int i = 0; i < parts.length ; i ++){
            if(i >= ret.length){
                break;
            }
            ret[i] = Integer.valueOf(parts[i]);
        }
        return ret;
    }

    public static void setOpenTimes(HomeMsgItem item, int[] times){
        writeTimes(item, times, true);
    }

    public static HomeViewFactory getHandler(int type){
        return handlers.get(type);
    }

    /**
     * HomeMsgService acts only on this action, handling it on its worker thread.
     */
    public static void scheduleScan(Context context){
        Intent intent = new Intent(context, HomeMsgService.class);
        intent.setAction("action.home.msg.scan");
        context.startService(intent);
    }

    public  HomeMsgItem findItem(int type){
        HomeMsgItem item = itemDao.queryBuilder()
                .where(HomeMsgItemDao.Properties.MsgType.eq(type)).unique();
        return item;
    }

    /**
     * A type with no stored row (never scanned as shown) has nothing to rank and is skipped.
     */
    public static void markOpened(Context context, HomeMsgData data){
        HomeMsgManager manager = HomeMsgManager.getInstance(context.getApplicationContext());
        HomeMsgItem item = manager.findItem(data.getType());
        if (item != null) {
            manager.recordEvent(item, true);
        }
    }

    public HomeMsgItem getTopItem() {
        // Only items flagged as having a message are considered, highest level first; items with
        // equal levels get no defined order here.
        List<HomeMsgItem> list = itemDao.queryBuilder()
                .where(HomeMsgItemDao.Properties.HasHomeMsg.eq(true))
                .orderDesc(HomeMsgItemDao.Properties.Level)
                .list();
        if(!list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    public void saveItem(HomeMsgItem item) {
        Logger.debug("updateHomeMsgItem" + item);
        // insertOrReplace writes a new row or overwrites the row with the same key.
        itemDao.insertOrReplace(item);
    }

    private static void writeTimes(HomeMsgItem item, int[] times, boolean open) {
        // Arrays longer than seven are cut and shorter ones are padded with zeros, so the stored
        // string always holds seven counters, such as 1,0,0,2,0,0,0.
        int[] temp = new int[7];
        Arrays.fill(temp, 0);
        for (int i = 0; i < times.length; i++) {
            if (i >= temp.length) {
                break;
            }
            temp[i] = times[i];
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < temp.length; i++) {
            sb.append(temp[i]);
            if (i < temp.length - 1) {
                sb.append(",");
            }
        }
        if (open) {
            item.setOpenTime(sb.toString());
        } else {
            item.setIgnoreTime(sb.toString());
        }
    }

    public static void setIgnoreTimes(HomeMsgItem item, int[] times){
        writeTimes(item, times, false);
    }

    public static void registerHandler(int type, HomeViewFactory handler){
        handlers.put(type, handler);
    }

    public static void registerItem(int type, HomeMsgProvider item){
        items.put(type, item);
    }

    /**
     * Records an ignore on the stored item of this type, and does nothing when that type has never
     * been saved.
     */
    public static void markIgnored(Context context, HomeMsgData data){
        HomeMsgManager manager = HomeMsgManager.getInstance(context.getApplicationContext());
        HomeMsgItem item = manager.findItem(data.getType());
        if (item != null) {
            manager.recordEvent(item, false);
        }
    }
}
