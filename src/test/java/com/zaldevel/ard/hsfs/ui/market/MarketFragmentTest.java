/*
 * Tests the lottery list tab against lotteries seeded into server.lotteries: row order and ids
 * across pages, how overlapping pulls and load-mores are handled, and the failure toast. Rows are
 * read through MainActivity.marketFragment's adapter, whose getItem returns null past the loaded
 * rows. One test wraps the lottery/list route to delay replies and restores the original handler
 * in a finally block, so later tests see the normal server.
 */
package com.zaldevel.ard.hsfs.ui.market;

import org.robolectric.shadows.ShadowToast;
import com.zaldevel.ard.hsfs.ui.main.Tabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import static org.robolectric.Shadows.shadowOf;
import android.widget.TextView;

import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.ServerTest;
import com.zaldevel.ard.hsfs.network.model.lottery_list.LotteryListModel;
import com.zaldevel.ard.hsfs.ui.main.MainActivity;
import com.zaldevel.ard.hsfs.ui.tili.TiliActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;
import stubserver.LotteryApi;

@RunWith(RobolectricTestRunner.class)
public class MarketFragmentTest extends ServerTest {

    @Test
    public void listShowsTheServersLotteriesPageByPageAndARowOpensItsDetail() {
        signIn("lottery-list");
        LotteryApi.Lottery last = null;
        // The third argument is the cost in the row tag: for i = 9 it is 11 + 9 = 20, matching
        // "参与需要20体力" below.
        for (int i = 0; i < 10; i++) last = server.lotteries.add("list " + i, "d", 11 + i, 5, "", 100); // past page 1
        MarketInfoActivity detail = MarketInfoActivityTest.open(last);

        assertEquals("list 9", MarketInfoActivityTest.text(detail, R.id.title_tv));
        MarketFragment tab = MainActivity.marketFragment;
        // Rows must hold ids 1 to last.id in order, and nothing follows the last.
        for (int i = 0; i < last.id; i++)
            assertEquals(String.valueOf(i + 1), ((LotteryListModel.LotteryList) tab.marketAdapter.getItem(i)).lottery_id);
        assertNull(tab.marketAdapter.getItem(last.id));
        // Row last.id - 1 is the last one, showing its cost of 20.
        assertEquals("参与需要20体力", ((TextView) TiliActivityTest.row(tab.recyclerView, last.id - 1).findViewById(R.id.tag_tv)).getText().toString());
    }

    @Test
    public void twoQuickPullsStillLetLoadMoreReachPageTwo() {
        signIn("lottery-pulls");
        LotteryApi.Lottery last = null;
        for (int i = 0; i < 21; i++) last = server.lotteries.add("pull " + i, "d", 10, 5, "", 100); // past page 2
        MainActivity main = Tabs.open(R.id.fuli_ll);
        MarketFragment tab = MainActivity.marketFragment;
        // The first page is awaited before the pulls so that they replace a loaded list.
        settle(() -> tab.marketAdapter.getItem(0) != null);
        tab.onRefresh();
        tab.onRefresh();
        long end = System.currentTimeMillis() + 1500; // both replies are in and shown
        settle(() -> System.currentTimeMillis() > end);
        int n = last.id;
        // Each poll scrolls to the end to ask for the next page, stopping when the last id is
        // loaded or when row 10, the first of page two, holds an id other than 11, so a mismatch
        // fails the loop below instead of timing out.
        settle(() -> {
            tab.recyclerView.scrollToPosition(tab.marketAdapter.getItemCount() - 1);
            return tab.marketAdapter.getItem(n - 1) != null || tab.marketAdapter.getItem(10) != null
                    && !"11".equals(((LotteryListModel.LotteryList) tab.marketAdapter.getItem(10)).lottery_id);
        });
        for (int i = 0; i < n; i++)
            assertEquals(String.valueOf(i + 1), ((LotteryListModel.LotteryList) tab.marketAdapter.getItem(i)).lottery_id);
    }

    @Test
    public void aLoadMoreDuringAPullsDelayIsNotAddedToThePulledList() {
        signIn("lottery-more-during-pull");
        for (int i = 0; i < 11; i++) server.lotteries.add("more " + i, "d", 10, 5, "", 100); // past page 1
        Tabs.open(R.id.fuli_ll);
        MarketFragment tab = MainActivity.marketFragment;
        settle(() -> tab.marketAdapter.getItem(0) != null);
        AtomicInteger served = new AtomicInteger();
        // Passing null returns the current handler; the wrapper sleeps 300 ms on every request
        // after the first before delegating to it.
        ApiServer.Handler list = server.route("lottery/list", null);
        server.route("lottery/list", r -> {
            if (served.incrementAndGet() > 1) Thread.sleep(300); // the load-more's page comes after the pulled one is shown
            return list.handle(r);
        });
        try {
            tab.onRefresh();
            // The pulled page is served first, then 300 ms pass with it in but not yet shown.
            waitFor(() -> served.get() == 1);
            long in = System.currentTimeMillis() + 300;
            waitFor(() -> System.currentTimeMillis() > in); // page 1 is in, shown a second later
            tab.onLoadMoreRequested(); // during that second: page 1 again
            // Advancing the looper by a second lets the delayed display and the load-more's reply
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            long end = System.currentTimeMillis() + 1000;
            settle(() -> System.currentTimeMillis() > end);
        } finally {
            server.route("lottery/list", list);
        }
        // Row 10 must be empty: page one appears once.
        assertNull(tab.marketAdapter.getItem(10)); // page 1 once
    }

    @Test
    public void aListMetByADownServerIsAskedForOnceAndSaysSo() {
        signIn("lottery-list-down");
        // Opening the tab with lottery/list down must send one request and show the network-error
        // toast.
        assertEquals(1, callsWhileDown("lottery/list", () -> Tabs.open(R.id.fuli_ll)));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
    }
}
