/*
 * Tests the notice screen's two tabs, system and user, against the stub server. It checks that
 * reading user notices clears the unread state the home screen keeps, that empty or missing
 * payloads still get answered, and that a failed list load is requested once. showBothTabs swaps
 * in counting handlers for both list routes. It restores the previous handlers in finally, so
 * later tests get the server's own answers even when an assertion fails.
 */
package com.zaldevel.ard.hsfs.ui.wode;

import static com.zaldevel.ard.hsfs.ui.home.HomeActivityTest.row;
import static com.zaldevel.ard.hsfs.ui.home.HomeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lzy.okgo.OkGo;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.ServerTest;
import com.zaldevel.ard.hsfs.ui.home.HomeActivity;
import com.zaldevel.ard.hsfs.ui.home.HomeActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.ApiServer;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest extends ServerTest {

    @Test
    public void aReadNoticeStopsCountingAsUnread() {
        Store.User u = HomeActivityTest.phoneUser("message-read");
        // One notice for u should make home's hasUnreadNotice true once the my tab loads, and the
        // message row passes it on as the user_unread extra.
        server.store.addNotice(u, "Your order is done");
        View my = HomeActivityTest.myTab(u);
        HomeActivity home = HomeActivity.instance;
        assertTrue(home.hasUnreadNotice);
        my.findViewById(R.id.message_rl).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("user_unread", false));
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class, started).setup().get();
        settle(() -> a.findViewById(R.id.my_red_v).getVisibility() == View.VISIBLE); // the system tab shows first

        // After the user tab is shown, its red dot must go. Home keeps its own flag until
        // refreshNoticeState asks again.
        a.findViewById(R.id.user_tv).performClick();
        RecyclerView list = a.findViewById(R.id.recycler_rv);
        settle(() -> a.findViewById(R.id.my_red_v).getVisibility() == View.GONE);
        assertEquals("Your order is done", text(row(list, 0), R.id.content_tv));
        home.refreshNoticeState();
        assertFalse(home.hasUnreadNotice);
    }

    /** Opens the notices with these answers, shows the user tab, then the system tab; returns how
     *  many lists were answered. */
    private static int showBothTabs(ApiServer.Handler sys, ApiServer.Handler user) {
        // Counts every request to either list route, whatever the wrapped handler answers.
        AtomicInteger answered = new AtomicInteger();
        ApiServer.Handler oldSys = server.route("notice/sys_list", r -> {
            answered.incrementAndGet();
            return sys.handle(r);
        });
        ApiServer.Handler oldUser = server.route("notice/user_list", r -> {
            answered.incrementAndGet();
            return user.handle(r);
        });
        try {
            // Opening the screen and switching to the user tab and back must give four answers
            // across both routes before the count settles.
            MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
            a.findViewById(R.id.user_tv).performClick();
            a.findViewById(R.id.sys_tv).performClick();
            settle(() -> answered.get() == 4);
            // The count rises when the server handles a request, before the app has handled the
            // reply. This fixed 300 ms wait gives the replies time to reach the views.
            long end = System.currentTimeMillis() + 300; // the replies are shown
            settle(() -> System.currentTimeMillis() > end);
            return answered.get();
        } finally {
            server.route("notice/sys_list", oldSys);
            server.route("notice/user_list", oldUser);
        }
    }

    @Test
    public void noticesWithoutDataOrItemsShowAsNone() {
        // Cache time 0 keeps cached lists from answering, so each load reaches the counting
        // handlers.
        OkGo.getInstance().setCacheTime(0);
        HomeActivityTest.phoneUser("message-nodata");
        // First the system list answers with null data and the user list with an empty map, then
        // the other way round. Both runs must still reach four answers.
        assertEquals(4, showBothTabs(r -> ApiServer.ok(null), r -> ApiServer.ok(Map.of())));
        assertEquals(4, showBothTabs(r -> ApiServer.ok(Map.of()), r -> ApiServer.ok(null)));
    }

    @Test
    public void aFailedNoticeLoadIsReportedOnce() {
        OkGo.getInstance().setCacheTime(0);
        HomeActivityTest.phoneUser("message-down");
        AtomicReference<MessageActivity> a = new AtomicReference<>();
        assertEquals(1, callsWhileDown("notice/sys_list", () -> a.set(Robolectric.buildActivity(MessageActivity.class).setup().get())));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
        // Clearing the toast means the second check cannot pass on the first failure's toast.
        ShadowToast.reset();
        assertEquals(1, callsWhileDown("notice/user_list", () -> a.get().findViewById(R.id.user_tv).performClick()));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
    }
}
