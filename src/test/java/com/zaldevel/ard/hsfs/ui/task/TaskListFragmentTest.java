/*
 * Checks the record tab that MainActivity exposes as recordFragment: its published list, its done
 * list, and how both behave when their requests fail. Tasks are created with
 * FabuActivityTest.publish and worked through raw requests sent with send. The screen is then
 * built, and rows are found by their title text. One test shows that resuming the activity reloads
 * the list once canRefresh is set. Another shows that each record request is made only once while
 * its route is down.
 */
package com.zaldevel.ard.hsfs.ui.task;

import static com.zaldevel.ard.hsfs.ui.home.HomeActivityTest.text;
import static com.zaldevel.ard.hsfs.ui.task.FabuActivityTest.publish;
import static com.zaldevel.ard.hsfs.ui.task.FabuActivityTest.rowWith;
import static com.zaldevel.ard.hsfs.ui.task.FabuActivityTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.ServerTest;
import com.zaldevel.ard.hsfs.network.RequestFactory;
import com.zaldevel.ard.hsfs.network.model.user_auth_task.UserAuthTaskModel;
import com.zaldevel.ard.hsfs.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Tab 3, where a signed-in user who has not closed the guide lands: published, quick and done tasks.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskListFragmentTest extends ServerTest {

    /**
     * Matches the countdown shown in place of the refresh label: mm:ss with an optional leading
     * hh:, such as 04:59 or 01:04:59.
     */
    private static final String COUNTDOWN = "(\\d\\d:)?\\d\\d:\\d\\d";

    @Test
    public void publishedTasksShowTheirCountsAndRefreshToTheTopOnlyAfterTheWait() {
        signIn("records-owner");
        publish("101", 3, 0); // plain: may be refreshed at once
        publish("102", 5, 1); // top: waits before its first refresh
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        TaskListFragment records = MainActivity.recordFragment;
        View plain = rowWith(records.wfbdList, R.id.product_title_tv, "关注");
        View top = rowWith(records.wfbdList, R.id.product_title_tv, "点赞");
        assertEquals("3个", text(plain, R.id.quantity_tv));
        assertEquals("5个", text(top, R.id.quantity_tv));
        assertEquals("刷新", text(plain, R.id.zd_tv));
        // The top task starts waiting at once, so its zd_tv shows a countdown instead of the
        // refresh label.
        assertTrue(text(top, R.id.zd_tv).matches(COUNTDOWN));

        plain.findViewById(R.id.zd_ll).performClick();
        // The row is looked up again inside settle because the list rebinds after the refresh, and
        // the earlier View may no longer show that task.
        settle(() -> text(rowWith(records.wfbdList, R.id.product_title_tv, "关注"), R.id.zd_tv).matches(COUNTDOWN));
        String id = ((UserAuthTaskModel.UserAuthTask) records.wfbdAdapter.getItem(1)).user_task_id;
        // The server itself refuses a second top request during the wait, so the countdown is not
        // only a client-side display.
        assertTrue(send(RequestFactory.authTaskTopRequest("test", id)).contains("还需等待"));

        // Coming back to the screen reloads the list.
        publish("201", 2, 0);
        // Waits for canRefresh before pausing and resuming, so the resume is able to reload and
        // pick up the task published just above.
        settle(() -> records.canRefresh);
        c.pause().resume();
        assertEquals("2个", text(rowWith(records.wfbdList, R.id.product_title_tv, "关注主播"), R.id.quantity_tv));
    }

    @Test
    public void theDoneListShowsATaskDoneOnTabZeroWithItsReward() {
        signIn("records-publisher");
        String id = publish("102", 1, 1); // top: the doer also earns the top fee's part a unit
        signIn("records-doer");
        // Starting and finishing the task as a second user puts it in that user's done list.
        send(RequestFactory.taskAuthStartRequest("test", id));
        send(RequestFactory.taskAuthFinishRequest("test", id, "1"));
        Robolectric.buildActivity(MainActivity.class).setup();
        TaskListFragment records = MainActivity.recordFragment;
        // Waits until the first list has settled (canRefresh true and wfbdTab tagged), so
        // switching tabs does not overlap its load.
        settle(() -> records.canRefresh && records.wfbdTab.getTag() != null);
        records.wzgdTab.performClick();
        assertEquals("6点", text(rowWith(records.wzgdList, R.id.product_title_tv, "点赞"), R.id.cash_num_tv)); // 5 + 1
    }

    @Test
    public void aRecordListThatFailsIsAskedForOnce() {
        signIn("records-offline");
        // Building MainActivity requests user/auth_task once. With the route down, that single
        // request fails and shows the toast.
        assertEquals(1, callsWhileDown("user/auth_task", () -> Robolectric.buildActivity(MainActivity.class).setup()));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
        TaskListFragment records = MainActivity.recordFragment;
        settle(() -> records.canRefresh);
        ShadowToast.reset();
        // Switching to the done tab makes its own request, auth_task_finished, which is also sent
        // only once while down.
        assertEquals(1, callsWhileDown("user/auth_task_finished", () -> records.wzgdTab.performClick()));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
    }
}
