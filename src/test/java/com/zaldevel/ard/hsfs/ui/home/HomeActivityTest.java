/*
 * Drives HomeActivity under Robolectric against the local server. Each test makes a user with
 * phoneUser, seeds the server's Store, starts the activity, and checks what the tabs show and
 * which screens they open. start, myTab, row and text are public static so other test classes can
 * reuse them. A notice placard holds back the user-info request, so start closes any placard
 * first. It then waits until the user's phone shows up in UserPrefs, the sign that the info reply
 * was saved.
 */
package com.zaldevel.ard.hsfs.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.ServerTest;
import com.zaldevel.ard.hsfs.network.model.index_list.IndexListModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_bindinfo.UserAuthBindinfoModel;
import com.zaldevel.ard.hsfs.ui.task.TaskActivity;
import com.zaldevel.ard.hsfs.utils.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends ServerTest {

    /** OkGo's reply cache outlives a test: replies kept by earlier tests must not answer this one's requests. */
    @Before
    public void noCachedReplies() {
        OkGo.getInstance().setCacheTime(0);
    }

    /** A signed-in user who signed up with a phone (so the newcomer gift is received), with a bound video work. */
    public static Store.User phoneUser(String openid) {
        Store.User u = server.user(signIn(openid).uid);
        // The phone is made unique from the store id: id 7 gives 10000000 + 7, so "138" +
        // "10000007" = 13810000007.
        u.phone = "138" + (10000000 + u.id);
        // Binding a video work lets the video task open instead of the must-bind dialog seen in
        // aTaskNeedsItsKindOfWorkBound.
        u.bound.add("video");
        return u;
    }

    /** The row at this position, scrolled into view. */
    public static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        // Scrolling alone does not bind the holder; settle lets the layout pass run, and the
        // holder is read only once it is non-null.
        settle(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Starts the home screen and waits for the user info (closing the placard other tests left on the server). */
    public static HomeActivity start(Store.User u) {
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Either condition can end the first wait: a placard left on the server shows before the
        // info loads, and the info request goes out only after the placard is closed.
        settle(() -> infoLoaded(u) || a.placardDialog.isShowing());
        if (a.placardDialog.isShowing()) a.placardDialog.dismiss();
        settle(() -> infoLoaded(u));
        return a;
    }

    /** Starts the home screen as u and opens the "my" tab once the withdrawal accounts are kept. */
    public static View myTab(Store.User u) {
        // Repeats the @Before setting because callers in other test classes do not run this
        // class's @Before.
        OkGo.getInstance().setCacheTime(0);
        HomeActivity a = start(u);
        // Waiting for tixian_infos before opening the tab makes the my tab's account lists match
        // the server.
        settle(() -> !UserPrefs.getString(a, "tixian_infos").isEmpty());
        a.findViewById(R.id.wode_ll).performClick();
        return HomeActivity.myFragment.getView();
    }

    /** user/auth_userinfo answered and was kept (signing in keeps no phone). */
    private static boolean infoLoaded(Store.User u) {
        return u.phone.equals(UserPrefs.getString(RuntimeEnvironment.getApplication(), UserPrefs.phone));
    }

    @Test
    public void aNewPlacardShowsOnce() {
        Store.User u = phoneUser("home-placard");
        server.store.addNotice(null, "Tasks pay double today");
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle(() -> a.placardDialog.isShowing());

        // Five pages, with the my tab at index 4, as aTaskNeedsItsKindOfWorkBound also checks.
        assertEquals(5, a.viewPager.getAdapter().getCount());
        assertTrue(a.placardDialog.isShowing());
        assertEquals("Tasks pay double today", a.placardContent.getText().toString());
        a.placardDialog.findViewById(R.id.ok_cv).performClick();
        settle(() -> infoLoaded(u)); // the user info loads once the placard is closed

        // Renaming on the server and then reloading the notices shows that the info request
        // follows the notices when there is no new placard; the placard already read stays closed.
        u.name = "renamed"; // the reload reaches the user info only when no placard is shown
        a.loadNotices(CacheMode.FIRST_CACHE_THEN_REQUEST);
        settle(() -> "renamed".equals(UserPrefs.getString(a, UserPrefs.nickname)));
        assertFalse(a.placardDialog.isShowing());

        // A second notice is new to the app, so the placard opens again with its text.
        server.store.addNotice(null, "New services to order");
        a.loadNotices(CacheMode.FIRST_CACHE_THEN_REQUEST);
        settle(() -> a.placardDialog.isShowing());
        assertEquals("New services to order", a.placardContent.getText().toString());
    }

    @Test
    public void eachTabShowsTheServersData() {
        Store.User u = phoneUser("home-tabs");
        Store.Yewu y = new Store.Yewu();
        // One string serves as id, category and titles, so every assertion below can look for
        // "tabs" in whichever field the row or intent carries.
        y.yw_id = y.cid = y.category = y.order_title = y.task_title = y.task_desc = "tabs";
        y.bind_yid = "1";
        server.store.yewu.add(y);
        Store.User buyer = server.store.addUser("2", "home-tabs-buyer"), invited = server.store.addUser("2", "home-tabs-invited");
        // The paid order's amount of 5 is what the task row shows in have_tv.
        server.store.addOrder(buyer, y, 5, "https://video.example/tabs").paid = true;
        // The invited user makes the team count 1, and the 1000 credit shows on the get tab as
        // 1000.0 commission.
        invited.master = u;
        server.store.credit(u, 1000, "task commission");
        HomeActivity a = start(u);
        settle(() -> !UserPrefs.getString(a, "tixian_infos").isEmpty());

        RecyclerView tasks = HomeActivity.homeFragment.getView().findViewById(R.id.recycler_rv);
        settle(() -> tasks.getAdapter().getItemCount() == server.store.yewu.size());
        // The added service is the last entry of yewu, so its row is the last one.
        View task = row(tasks, server.store.yewu.size() - 1);
        assertEquals("tabs", text(task, R.id.title_tv));
        assertEquals("5", text(task, R.id.have_tv));
        task.findViewById(R.id.order_pay).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("tabs", ((IndexListModel.Tasks) started.getSerializableExtra("item")).pid);

        a.findViewById(R.id.hot_ll).performClick();
        assertEquals("上热门", a.toolbarCenterText.getText().toString());
        RecyclerView hot = (RecyclerView) HomeActivity.hotFragment.getView();
        settle(() -> hot.getAdapter().getItemCount() == 2 * server.store.yewu.size()); // a head and a service each
        // With a head before each service, the last service's head sits at count - 2 and its row
        // at count - 1; with 3 services that is 4 and 5.
        assertEquals("tabs", text(row(hot, hot.getAdapter().getItemCount() - 2), R.id.title_tv));
        row(hot, hot.getAdapter().getItemCount() - 1).findViewById(R.id.order_pay).performClick();
        started = shadowOf(a).getNextStartedActivity();
        assertEquals("com.zaldevel.ard.hsfs.ui.order.OrderActivity", started.getComponent().getClassName());
        assertEquals("tabs", started.getStringExtra("yw_id"));

        a.findViewById(R.id.get_ll).performClick();
        View get = HomeActivity.getFragment.getView();
        settle(() -> text(get, R.id.team_tv).equals("团队 1 人"));
        assertEquals("累计佣金 1000.0 元", text(get, R.id.yj_tv));
        RecyclerView ranking = get.findViewById(R.id.pm_rv);
        settle(() -> ranking.getAdapter().getItemCount() > 0);
        assertEquals("ID " + u.uid(), text(row(ranking, 0), R.id.id_tv));

        a.findViewById(R.id.wode_ll).performClick();
        View my = HomeActivity.myFragment.getView();
        // Opening the my tab hides the toolbar.
        assertEquals(View.GONE, a.toolbar.getVisibility());
        assertEquals("余额 " + u.sub_cash + " 元", text(my, R.id.balance_tv));
        RecyclerView binds = my.findViewById(R.id.bind_rv), tixian = my.findViewById(R.id.tixian_rv);
        assertEquals(1, binds.getAdapter().getItemCount());
        assertEquals(2, tixian.getAdapter().getItemCount()); // the bank card is not shown
        assertEquals("Video account", text(row(binds, 0), R.id.title_tv));
        // Row 1 is the account with pay_type 2, which the started TixianActivity receives as its
        // item.
        row(tixian, 1).findViewById(R.id.wode_tixian_cv).performClick();
        started = shadowOf(a).getNextStartedActivity();
        assertEquals("com.zaldevel.ard.hsfs.ui.tixian.TixianActivity", started.getComponent().getClassName());
        assertEquals(2, ((UserAuthBindinfoModel.TixianInfo) started.getSerializableExtra("item")).pay_type);
    }

    @Test
    public void aTaskNeedsItsKindOfWorkBound() {
        Store.User u = phoneUser("home-unbound");
        // With nothing bound, the video task refuses to start.
        u.bound.clear();
        HomeActivity a = start(u);
        RecyclerView tasks = HomeActivity.homeFragment.getView().findViewById(R.id.recycler_rv);
        settle(() -> tasks.getAdapter().getItemCount() > 0);

        row(tasks, 0).findViewById(R.id.order_pay).performClick(); // the video task
        assertNull(shadowOf(a).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("必须绑定了作品，才能做任务赚钱哦^_^", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The dialog's negative button moves the pager to the my tab.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(4, a.viewPager.getCurrentItem()); // the "my" tab, where the works are bound
    }

    @Test
    public void aNoticeListMetByADownServerIsAskedForOnceAndTheUserInfoStillLoads() {
        Store.User u = phoneUser("home-notices-down");
        // Exactly one notice request reaches the failing route, and start only returns once
        // infoLoaded holds, so the user info loads even though the notices failed.
        assertEquals(1, callsWhileDown("notice/user_list", () -> start(u)));
    }
}
