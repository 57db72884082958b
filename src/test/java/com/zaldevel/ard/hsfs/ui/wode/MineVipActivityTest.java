/*
 * Checks the team page reached from the commission tab. With no leader, the page shows placeholder
 * text and 0 members. Once u has a master, it shows that leader's UID, commission and a count of
 * 1. team() goes through a fresh home screen each time, so the page is built from the Store as it
 * is at that moment.
 */
package com.zaldevel.ard.hsfs.ui.wode;

import static com.zaldevel.ard.hsfs.ui.home.HomeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.ServerTest;
import com.zaldevel.ard.hsfs.ui.home.HomeActivity;
import com.zaldevel.ard.hsfs.ui.home.HomeActivityTest;
import com.zaldevel.ard.hsfs.ui.order.OrderActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class MineVipActivityTest extends ServerTest {

    /** Opens my team from the commission tab of a new home screen as u. */
    private static View team(Store.User u) {
        HomeActivityTest.myTab(u);
        HomeActivity.instance.findViewById(R.id.get_ll).performClick();
        View get = HomeActivity.getFragment.getView();
        // Waits until the commission tab shows its team line, so the tab has loaded before team_ll
        // is tapped.
        settle(() -> text(get, R.id.team_tv).equals("团队 0 人"));
        get.findViewById(R.id.team_ll).performClick();
        return Robolectric.buildActivity(MineVipActivity.class,
                shadowOf(HomeActivity.instance).getNextStartedActivity()).setup().get().findViewById(android.R.id.content);
    }

    @Test
    public void aMemberSeesTheTeamLeadersFiguresAndNoLeaderBeforeBeingInvited() {
        Store.User u = HomeActivityTest.phoneUser("minevip-member");
        View alone = team(u);
        assertEquals("我的团长", text(alone, R.id.name_tv));
        assertEquals("UID：", text(alone, R.id.id_tv));
        assertEquals("0人", text(alone, R.id.ybrs_tv));

        // The leader is added with vip_rank "1" and set as u's master. Crediting 70 shows as
        // "70.0元", and the member count goes from 0 to 1.
        Store.User leader = server.store.addUser("2", "minevip-leader");
        leader.vip_rank = "1";
        u.master = leader;
        server.store.credit(leader, 70, "task commission");
        View page = team(u);

        assertEquals("我的团长", text(page, R.id.name_tv));
        assertEquals("UID：" + leader.uid(), text(page, R.id.id_tv));
        assertEquals("70.0元", text(page, R.id.yjzsy_tv));
        assertEquals("1人", text(page, R.id.ybrs_tv));
    }

    @Test
    public void aFailedTeamLoadIsReportedOnce() {
        signIn("minevip-down");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MineVipActivity.class)
                .putExtra("item", OrderActivityTest.team()); // as the commission tab opens it
        // The team route is down while the page is built from this intent; it must be called once
        // and leave the network-error toast.
        assertEquals(1, callsWhileDown("user/auth_zhuanyongjin", () -> Robolectric.buildActivity(MineVipActivity.class, intent).setup()));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
    }
}
