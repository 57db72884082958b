/*
 * Checks the list of the user's lotteries opened from tab 2's toolbar button. It must show only
 * the lotteries the signed-in user joined, and refresh a row's count after the detail opened from
 * that row returns. It must also survive a result delivered after recreation, and ask a down
 * server for the list only once. The joins are made with MarketInfoActivityTest.open and join.
 */
package com.zaldevel.ard.hsfs.ui.market;

import static org.junit.Assert.assertNull;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;
import android.content.Intent;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.ServerTest;
import com.zaldevel.ard.hsfs.ui.main.Tabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubserver.LotteryApi;

/**
 * My lotteries, from tab 2's toolbar_right_tv as a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketMineActivityTest extends ServerTest {

    @Test
    public void listsTheJoinedLotteriesAndARowsDetailBringsBackTheJoinCount() {
        signIn("lottery-mine");
        server.lotteries.add("not joined", "d", 10, 5, "", 100);
        LotteryApi.Lottery l = server.lotteries.add("joined", "d", 10, 5, "", 100);
        // One join here plus one more from the detail below gives the join count of 2 checked at
        // the end.
        MarketInfoActivityTest.join(MarketInfoActivityTest.open(l));

        MarketMineActivity mine = Robolectric.buildActivity(MarketMineActivity.class,
                Tabs.click(Tabs.open(R.id.fuli_ll), R.id.toolbar_right_tv, MarketMineActivity.class).intent).setup().get();
        // The list loads asynchronously. Once it has arrived, a null getItem(1) proves the lottery
        // that was not joined is left out.
        settle(() -> mine.adapter.getItem(0) != null);
        assertEquals("joined", mine.adapter.getItem(0).title);
        assertEquals(null, mine.adapter.getItem(1));

        RecyclerView list = mine.findViewById(R.id.list_rv);
        list.getChildAt(0).performClick();
        // A row starts the detail for a result with request code 10008. Robolectric does not
        // deliver that result by itself, so it is fed back by hand after the back tap.
        ShadowActivity.IntentForResult started = shadowOf(mine).getNextStartedActivityForResult();
        assertEquals(10008, started.requestCode);
        MarketInfoActivity detail = Robolectric.buildActivity(MarketInfoActivity.class, started.intent).setup().get();
        settle(() -> detail.lotteryDetail != null);
        MarketInfoActivityTest.join(detail);
        detail.findViewById(R.id.toolbar_left_iv).performClick();
        // A cancelled result, carrying the started intent as data, is enough for the list to show
        // the new count, so the refresh does not depend on RESULT_OK.
        shadowOf(mine).receiveResult(started.intent, Activity.RESULT_CANCELED, started.intent);

        assertEquals(2, mine.adapter.getItem(0).num_join);
    }

    @Test
    public void aResultAfterTheSystemRecreatedTheListLeavesItRunning() {
        signIn("lottery-mine-recreated");
        ActivityController<MarketMineActivity> mine = Robolectric.buildActivity(MarketMineActivity.class,
                Tabs.click(Tabs.open(R.id.fuli_ll), R.id.toolbar_right_tv, MarketMineActivity.class).intent).setup();
        // The recreated instance has no selected lottery. A result delivered to it must go through
        // without throwing and leave selectedLottery null.
        mine.recreate();
        mine.get().onActivityResult(10008, Activity.RESULT_CANCELED, null);
        assertNull(mine.get().selectedLottery);
    }

    @Test
    public void aListMetByADownServerIsAskedForOnceAndSaysSo() {
        signIn("lottery-mine-down");
        Intent intent = Tabs.click(Tabs.open(R.id.fuli_ll), R.id.toolbar_right_tv, MarketMineActivity.class).intent;
        // Building the activity sends the only request to user/auth_lottery. The count of 1 shows
        // that a failed load is not retried.
        assertEquals(1, callsWhileDown("user/auth_lottery", () -> Robolectric.buildActivity(MarketMineActivity.class, intent).setup()));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
    }
}
