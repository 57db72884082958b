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

import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.ServerTest;
import com.zaldevel.ard.hsfs.ui.home.HomeActivity;
import com.zaldevel.ard.hsfs.ui.home.HomeActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest extends ServerTest {

    @Test
    public void aReadNoticeStopsCountingAsUnread() {
        Store.User u = HomeActivityTest.phoneUser("message-read");
        server.store.addNotice(u, "Your order is done");
        View my = HomeActivityTest.myTab(u);
        HomeActivity home = HomeActivity.instance;
        assertTrue(home.hasUnreadNotice);
        my.findViewById(R.id.message_rl).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("user_unread", false));
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class, started).setup().get();
        settle(() -> a.findViewById(R.id.my_red_v).getVisibility() == View.VISIBLE); // the system tab shows first

        a.findViewById(R.id.user_tv).performClick();
        RecyclerView list = a.findViewById(R.id.recycler_rv);
        settle(() -> a.findViewById(R.id.my_red_v).getVisibility() == View.GONE);
        assertEquals("Your order is done", text(row(list, 0), R.id.content_tv));
        home.refreshNoticeState();
        assertFalse(home.hasUnreadNotice);
    }
}
