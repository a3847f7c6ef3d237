/*
 * A Robolectric test of how the home message manager keeps a card's seven-day history of opens and
 * ignores and ranks the card from it. setUp clears the manager's static instance by reflection, so
 * each test starts from a new manager. The test records two events on one card and checks both the
 * item it passed in and the copy the manager stores.
 */
package com.alsatec.galleryvault.home.msg;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.alsatec.galleryvault.bean.homemsg.HomeMsgItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class HomeMsgManagerTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private HomeMsgManager manager;

    @Before
    public void setUp() throws Exception {
        Field instance = HomeMsgManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the static field makes the next getInstance build a new manager; without it,
        // cards stored by another test would still be there.
        instance.set(null, null);
        manager = HomeMsgManager.getInstance(app);
    }

    @Test
    public void aCardRanksByTheOpensAndIgnoresOfItsLastSevenDays() {
        // Days since the epoch in UTC; setting lastModify to today - 1 makes the first recordEvent
        // see a new day.
        int today = (int) (System.currentTimeMillis() / 86400000L);
        HomeMsgItem item = new HomeMsgItem();
        item.setMsgType(1012);
        item.setHasHomeMsg(true);
        item.setDefautLevel(150);
        item.setOpenTime("0,0,0,0,0,0,5");
        item.setIgnoreTime("1,0,0,0,0,0,0");
        item.setLastModify(today - 1);

        // A new day: the history moves back a day and the oldest day (5 opens) falls out.
        manager.recordEvent(item, true);
        // true records an open: the 5 opens in the last slot drop out, today's slot gets 1, and
        // the old ignore moves from slot 0 to slot 1.
        assertEquals("1,0,0,0,0,0,0", item.getOpenTime());
        assertEquals("0,1,0,0,0,0,0", item.getIgnoreTime());
        // Expected level: the default of 150 adjusted for the shifted history, 149 here.
        assertEquals(150 + 2 - 3, item.getLevel().intValue());

        // The same day adds up; the stored item is what the next scan ranks.
        manager.recordEvent(item, false);
        // findItem returns the stored copy, which shows the same-day ignore added to slot 0.
        assertEquals("1,1,0,0,0,0,0", manager.findItem(1012).getIgnoreTime());
        // The added ignore lowers the expected level by 3 more, from 149 to 146.
        assertEquals(150 + 2 - 6, manager.findItem(1012).getLevel().intValue());
        // With this the only stored card, the top item is 1012 even at its lowered level.
        assertEquals(1012, manager.getTopItem().getMsgType().intValue());
    }
}
