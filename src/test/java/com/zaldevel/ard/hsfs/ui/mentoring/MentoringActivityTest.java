/*
 * Exercises the mentoring screens reached from tab 4: the apprentice list with its reward claim
 * and invite popup, the redirect to phone binding, paging after a pull, and single requests while
 * the server is down. Tests set up mentor relations directly in the server's store, holding its
 * lock while they edit users. They reuse helpers from TiliActivityTest to count rows, find row
 * views, read balances and send raw requests. In these tests, a phone set on the master's record
 * is what separates the invite popup from the bind prompt.
 */
package com.zaldevel.ard.hsfs.ui.mentoring;

import static org.junit.Assert.assertNull;
import org.robolectric.shadows.ShadowToast;
import java.util.concurrent.atomic.AtomicReference;
import static com.zaldevel.ard.hsfs.ui.tili.TiliActivityTest.balance;
import static com.zaldevel.ard.hsfs.ui.tili.TiliActivityTest.codeOf;
import static com.zaldevel.ard.hsfs.ui.tili.TiliActivityTest.count;
import static com.zaldevel.ard.hsfs.ui.tili.TiliActivityTest.dialogSaying;
import static com.zaldevel.ard.hsfs.ui.tili.TiliActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.ServerTest;
import com.zaldevel.ard.hsfs.network.RequestFactory;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.user_login.UserLoginModel;
import com.zaldevel.ard.hsfs.ui.main.Tabs;
import com.zaldevel.ard.hsfs.ui.setting.BindActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Store;

/**
 * The mentoring screens, from tab 4 as a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class MentoringActivityTest extends ServerTest {

    /**
     * Opens the activity with the intent that tab 4's shitu item starts, so its extras match what
     * the app passes.
     */
    private static MentoringActivity open() {
        return Robolectric.buildActivity(MentoringActivity.class, Tabs.click(Tabs.open(R.id.wode_ll), R.id.shitu, MentoringActivity.class).intent).setup().get();
    }

    private static String text(MentoringActivity m, int id) {
        return ((TextView) m.findViewById(id)).getText().toString();
    }

    @Test
    public void boundUserSeesTheApprenticeAndClaimsItsRewardOnce() {
        UserLoginModel master = signIn("mentor-master");
        String code;
        // The server's store is locked while it is edited, since the stub server reads it while
        // serving requests.
        synchronized (server.store) {
            server.user(master.uid).phone = "13800000011";
            code = server.user(master.uid).invite_code;
        }
        AtomicBoolean joined = new AtomicBoolean();
        // Logging in as a new user with the master's invite_code makes that user the master's
        // apprentice. The callback only flags success, and the test waits for it before going on.
        RequestFactory.loginRequest("test", "2", "apprentice", "", "mentor-apprentice").params("invite_code", code)
                .execute(new JsonCallback<VipResponse<UserLoginModel>>() {
                    @Override
                    public void onSuccess(Response<VipResponse<UserLoginModel>> response) {
                        joined.set(true);
                    }
                });
        waitFor(joined::get);
        // Signs in as the master again so the app's session is the master's, whatever the
        // apprentice's login left behind.
        signIn("mentor-master");
        long before = balance(master.uid);

        MentoringActivity m = open();
        settle(() -> count(m.adapter) == 1);
        // The apprentice sits at list position 1, while adapter item 0 below is that same
        // apprentice, so position 0 holds something that comes before the data rows.
        assertEquals("apprentice", ((TextView) row(m.recyclerView, 1).findViewById(R.id.name_tv)).getText().toString());
        assertEquals("1", text(m, R.id.tudi_nub_tv));
        m.findViewById(R.id.ljyq_btn).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        row(m.recyclerView, 1).findViewById(R.id.lq_btn).performClick();
        // Waits until the claim's reply shows 50 on screen; the server balance must then have
        // grown by exactly that 50.
        waitFor(() -> text(m, R.id.tili_nub_tv).equals("50"));
        assertEquals(before + 50, balance(master.uid));
        assertEquals(View.GONE, row(m.recyclerView, 1).findViewById(R.id.lq_btn).getVisibility());
        // Claiming the same invite again through a raw request still returns code 0, yet the
        // balance stays at before + 50, so the reward is paid only once.
        assertEquals(0, codeOf(RequestFactory.inviteAuthReceiveRequest("test", m.adapter.getItem(0).invite_id)));
        assertEquals(before + 50, balance(master.uid));

        m.findViewById(R.id.leiji_ll).performClick();
        Intent next = shadowOf(m).getNextStartedActivity();
        assertEquals(MentoringListActivity.class.getName(), next.getComponent().getClassName());
        MentoringListActivity list = Robolectric.buildActivity(MentoringListActivity.class, next).setup().get();
        // The reward log lists the one claim, with the amount formatted with a leading plus.
        settle(() -> count(list.adapter) == 1);
        assertEquals("+50", list.adapter.getItem(0).cash_num_format);
    }

    @Test
    public void userWithoutABoundPhoneIsSentToTheBindScreen() {
        signIn("mentor-unbound");
        MentoringActivity m = open();
        // Waits until the invite info has filled tag_1_tv, so the tap below acts on loaded data
        // rather than the empty state.
        waitFor(() -> !text(m, R.id.tag_1_tv).isEmpty());

        m.findViewById(R.id.ljyq_btn).performClick();
        // Without a phone, the invite tap shows a dialog whose neutral button starts BindActivity
        // for result code 10002.
        dialogSaying("Bind your phone number before inviting apprentices.").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        ShadowActivity.IntentForResult bind = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(BindActivity.class.getName(), bind.intent.getComponent().getClassName());
        assertEquals(10002, bind.requestCode);
    }

    @Test
    public void afterAPullLoadMoreStillReachesTheLastApprentice() {
        UserLoginModel master = signIn("mentor-many");
        synchronized (server.store) {
            Store.User u = server.user(master.uid);
            u.phone = "13800000012";
            // Twelve apprentices against a first page of ten: the first load shows 10, and
            // reaching 12 needs a second page.
            for (int i = 0; i < 12; i++) server.store.addUser("2", "mentor-many-" + i).master = u;
        }
        MentoringActivity m = open();
        settle(() -> count(m.adapter) == 10);
        AtomicInteger shown = new AtomicInteger();
        // The observer counts whole-list changes from this point on, so the pull below can be
        // waited on through its notifications.
        m.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                shown.incrementAndGet();
            }
        });

        m.onRefresh();
        settle(() -> shown.get() == 2); // a pull loads page 1 twice: directly and after the header
        // After the pull, scrolling to the end must still load the next page. Each settle pass
        // scrolls again until all 12 rows show.
        settle(() -> {
            m.recyclerView.scrollToPosition(m.adapter.getItemCount() - 1);
            return count(m.adapter) == 12;
        });
    }

    @Test
    public void inviteInfoMetByADownServerIsAskedForOnceAndTheInviteTapWaitsForIt() {
        signIn("mentor-down");
        Intent intent = Tabs.click(Tabs.open(R.id.wode_ll), R.id.shitu, MentoringActivity.class).intent;
        AtomicReference<MentoringActivity> m = new AtomicReference<>();
        // The activity is built inside the down window and kept in the reference for the tap
        // afterwards.
        assertEquals(1, callsWhileDown("user/auth_invite", () -> m.set(Robolectric.buildActivity(MentoringActivity.class, intent).setup().get())));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
        m.get().findViewById(R.id.ljyq_btn).performClick();
        // Because the invite info never loaded, the invite tap opens no popup.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void listsMetByADownServerAreAskedForOnceAndSaySo() {
        UserLoginModel master = signIn("mentor-lists-down");
        synchronized (server.store) {
            server.user(master.uid).phone = "13800000013";
        }
        // With a phone bound, opening the screen fetches the apprentice list once from
        // user/auth_servant.
        assertEquals(1, callsWhileDown("user/auth_servant", MentoringActivityTest::open));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A fresh open while the server is up, only to reach the reward log from leiji_ll. That
        // log's own list is then loaded once while the server is down.
        MentoringActivity m = open();
        m.findViewById(R.id.leiji_ll).performClick();
        Intent next = shadowOf(m).getNextStartedActivity();
        assertEquals(1, callsWhileDown("invite/auth_log", () -> Robolectric.buildActivity(MentoringListActivity.class, next).setup()));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
    }
}
