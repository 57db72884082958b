/*
 * Drives TaskActivity against the stub server from ServerTest, handing it the index-list row for
 * the store's first service. One test walks a whole task: open the screen, tap the jump step, wait
 * for the commit button to unlock, claim the reward, then claim again and meet a refusal dialog
 * with balances unchanged. The other brings each of the three task requests down in turn and
 * expects one request, a failure toast, and success on the retry. Both tests build their users,
 * orders and payments directly in server.store before the screen opens.
 */
package com.zaldevel.ard.hsfs.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.ServerTest;
import com.zaldevel.ard.hsfs.network.ApiRequests;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.index_list.IndexListModel;
import com.zaldevel.ard.hsfs.ui.home.HomeActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest extends ServerTest {

    /** The loading spinner animates for ever: frames run only as the test moves the clock. */
    @Before
    public void setUp() {
        // A cache time of zero keeps OkGo from answering from earlier replies, so every request in
        // these tests reaches the stub server.
        OkGo.getInstance().setCacheTime(0);
        ShadowChoreographer.setPaused(true);
    }

    /** The index/list row HomeFragment hands over for this service. */
    private static IndexListModel.Tasks task(Store.Yewu y) {
        // The callback may run after execute returns, so the model comes back through an
        // AtomicReference and waitFor polls until it is set.
        AtomicReference<IndexListModel> got = new AtomicReference<>();
        ApiRequests.getIndexList("test", CacheMode.NO_CACHE).execute(new JsonCallback<VipResponse<IndexListModel>>() {
            @Override
            public void onSuccess(Response<VipResponse<IndexListModel>> response) {
                got.set(response.body().data);
            }
        });
        waitFor(() -> got.get() != null);
        // Uses the first index row whose pid equals the service's yw_id. A service with no row
        // fails the test here, so a null extra never reaches the intent.
        for (IndexListModel.Tasks t : got.get().task) if (t.pid.equals(y.yw_id)) return t;
        throw new AssertionError("task not listed");
    }

    @Test
    public void aTaskIsRewardedOnce() {
        // The leader has vip_rank 1 and becomes the doer's master, so the reward also pays the
        // leader a commission. The buyer owns the order the doer works on.
        Store.User leader = server.store.addUser("2", "task-leader"), buyer = server.store.addUser("2", "task-buyer");
        leader.vip_rank = "1";
        Store.User u = server.user(signIn("task-doer").uid);
        u.master = leader;
        Store.Yewu y = server.store.yewu.get(0);
        // The order's target URL is what the jump step must open, as checked below through the
        // started activity's data.
        Store.Order order = server.store.addOrder(buyer, y, 3, "https://video.example/task");
        order.paid = true;
        // These are the balances before the task, so the assertions measure only what this claim
        // adds.
        long balance = u.sub_cash, leaderBalance = leader.sub_cash;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskActivity.class).putExtra("item", task(y));
        TaskActivity a = Robolectric.buildActivity(TaskActivity.class, intent).setup().get();
        // settle waits until the task info panel is visible, which shows the start request has
        // been answered.
        HomeActivityTest.settle(() -> a.taskInfoView.getVisibility() == View.VISIBLE);

        View open = HomeActivityTest.row(a.recyclerRv, 2); // the jump_protocol step
        assertEquals(y.task_title, HomeActivityTest.text(open, R.id.title_tv));
        open.findViewById(R.id.bind_cv).performClick();
        HomeActivityTest.settle(() -> a.photoModel != null);
        // The jump step starts an activity whose data string is the order's target URL.
        assertEquals(order.target, shadowOf(a).getNextStartedActivity().getDataString());
        HomeActivityTest.settle(() -> a.commitCv.isClickable()); // 5 s after the task was opened
        a.commitCv.performClick();
        HomeActivityTest.settle(() -> a.taskSuccessView.getVisibility() == View.VISIBLE);

        assertEquals(String.valueOf(y.unit_price), a.successPriceTv.getText().toString());
        assertEquals(balance + y.unit_price, u.sub_cash);
        // The leader's share is unit_price * commissionRate / 100. For example, a unit_price of 10
        // and a commissionRate of 20 would add 10 * 20 / 100 = 2.
        assertEquals(leaderBalance + y.unit_price * server.store.commissionRate / 100, leader.sub_cash);
        assertEquals(1, order.done);
        assertEquals(String.valueOf(server.store.needTudi), a.successContent2Tv.getText().toString()); // invites still needed

        a.commitCv.performClick(); // the same toid again
        HomeActivityTest.settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The second claim is refused with this message. Balance and done are checked again, so
        // the refusal is shown to change nothing on the server.
        assertEquals("this task's reward has already been received", message.getText().toString());
        assertEquals(balance + y.unit_price, u.sub_cash);
        assertEquals(1, order.done);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // on to the next task
        HomeActivityTest.settle(() -> a.hintTv.getText().toString().equals("no task right now, come back later")); // one unit an order each
        assertFalse(a.commitCv.isClickable()); // the next task's reward waits for its own jump step
    }

    @Test
    public void aTaskStepThatFailsIsSentOnce() {
        Store.User buyer = server.store.addUser("2", "task-offline-buyer");
        signIn("task-offline-doer");
        Store.Yewu y = server.store.yewu.get(0);
        Store.Order order = server.store.addOrder(buyer, y, 3, "https://video.example/offline");
        order.paid = true;
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskActivity.class).putExtra("item", task(y));
            AtomicReference<TaskActivity> got = new AtomicReference<>();
            // Exactly one auth_start_task request goes out while that route is down. The activity
            // toasts the failure and does not retry on its own.
            assertEquals(1, callsWhileDown("task/auth_start_task", () -> got.set(Robolectric.buildActivity(TaskActivity.class, intent).setup().get())));
            TaskActivity a = got.get();
            HomeActivityTest.settle(() -> "网络出错了！".equals(ShadowToast.getTextOfLatestToast()));
            // Tapping get_rl repeats the start request, which now succeeds because the route is up
            // again.
            a.hintTv.getRootView().findViewById(R.id.get_rl).performClick(); // try again
            HomeActivityTest.settle(() -> a.taskInfoView.getVisibility() == View.VISIBLE);

            View open = HomeActivityTest.row(a.recyclerRv, 2); // the jump_protocol step
            ShadowToast.reset();
            // The toast was reset just before, so the toast asserted next can only come from this
            // failed auth_init_photo call.
            assertEquals(1, callsWhileDown("task/auth_init_photo", () -> open.findViewById(R.id.bind_cv).performClick()));
            assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
            // A second tap, with the route up, completes the jump step and starts the wait that
            // makes commitCv clickable.
            open.findViewById(R.id.bind_cv).performClick();
            HomeActivityTest.settle(() -> a.commitCv.isClickable());
            ShadowToast.reset();
            assertEquals(1, callsWhileDown("task/auth_receive_award", () -> a.commitCv.performClick()));
            HomeActivityTest.settle(() -> "网络出错了！".equals(ShadowToast.getTextOfLatestToast()));
            // A failed reward claim leaves the task panel showing instead of switching to the
            // success view.
            assertEquals(View.VISIBLE, a.taskInfoView.getVisibility());
        } finally {
            // Setting done to num uses up every unit of this order, even when an assertion above
            // has failed.
            order.done = order.num; // the other tests' orders come first
        }
    }
}
