/*
 * Tests the withdrawal screens: TixianActivity, opened from the my tab's withdrawal row, and
 * TixianEditZFBActivity, which saves a payee account. withdrawToAlipay gives a store user 40 and
 * one payee, then taps the row, so HomeActivity queues the intent that TixianActivity is built
 * from. The tests check that an amount above the balance is refused with nothing changed. An
 * amount within the balance must lower it on the server and in UserPrefs and update the my tab
 * through the returned result. Each failing or refused request must be made only once.
 */
package com.zaldevel.ard.hsfs.ui.tixian;

import static com.zaldevel.ard.hsfs.ui.home.HomeActivityTest.row;
import static com.zaldevel.ard.hsfs.ui.home.HomeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.ServerTest;
import com.zaldevel.ard.hsfs.ui.home.HomeActivity;
import com.zaldevel.ard.hsfs.ui.home.HomeActivityTest;
import com.zaldevel.ard.hsfs.utils.UserPrefs;
import com.zaldevel.ard.hsfs.utils.cache.BindCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.ApiServer;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class TixianActivityTest extends ServerTest {

    @Test
    public void withdrawingLowersTheBalanceAndIsRefusedPastIt() {
        Store.User u = HomeActivityTest.phoneUser("tixian");
        View my = withdrawToAlipay(u);
        Intent request = shadowOf(HomeActivity.instance).getNextStartedActivity();
        TixianActivity a = Robolectric.buildActivity(TixianActivity.class, request).setup().get();
        // The account from payees slot 1 is shown as the withdrawal mode.
        assertEquals("tester@example.com", text(a.findViewById(android.R.id.content), R.id.mode_tv));
        RecyclerView amounts = a.findViewById(R.id.recycler_rv);
        // There are four amounts. The row comments give 10, 30 and 50 at positions 0, 1 and 2.
        settle(() -> amounts.getAdapter().getItemCount() == 4);

        row(amounts, 2).findViewById(R.id.cardview).performClick(); // 50
        a.findViewById(R.id.tj_cv).performClick();
        settle(() -> "the balance is not enough".equals(ShadowToast.getTextOfLatestToast()));
        // 50 is more than the balance of 40, so the server refuses, nothing changes, and the
        // screen stays open.
        assertEquals(40, u.sub_cash);
        assertFalse(a.isFinishing());

        row(amounts, 1).findViewById(R.id.cardview).performClick(); // 30
        a.findViewById(R.id.tj_cv).performClick();
        settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(a.isFinishing());
        // 40 - 30 = 10, both on the server and in the balance saved in UserPrefs.
        assertEquals(10, u.sub_cash);
        assertEquals("10", UserPrefs.getBalance());
        // Passing the activity's result back to HomeActivity is what updates the balance text on
        // the my tab.
        shadowOf(HomeActivity.instance).receiveResult(request, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        assertEquals("余额 10 元", text(my, R.id.balance_tv));
    }

    @Test
    public void aFailedAmountListOrWithdrawalIsReportedOnce() {
        Store.User u = HomeActivityTest.phoneUser("tixian-down");
        withdrawToAlipay(u);
        Intent request = shadowOf(HomeActivity.instance).getNextStartedActivity();
        // The amount list request fails once while down. A second activity, built with the route
        // up, loads the list.
        assertEquals(1, callsWhileDown("user/auth_tixian_conf", () -> Robolectric.buildActivity(TixianActivity.class, request).setup()));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());

        TixianActivity a = Robolectric.buildActivity(TixianActivity.class, request).setup().get();
        RecyclerView amounts = a.findViewById(R.id.recycler_rv);
        settle(() -> amounts.getAdapter().getItemCount() == 4);
        row(amounts, 0).findViewById(R.id.cardview).performClick(); // 10
        ShadowToast.reset();
        assertEquals(1, callsWhileDown("user/auth_tixian", () -> a.findViewById(R.id.tj_cv).performClick()));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // A failed withdrawal keeps the screen open and the balance at 40.
        assertEquals(40, u.sub_cash);
    }

    /** Gives the user 40 and an Alipay payee, opens the my tab and taps its Alipay withdrawal row. */
    private static View withdrawToAlipay(Store.User u) {
        u.sub_cash = 40;
        // Slot 1 holds the payee as a name and an account.
        u.payees.put(1, new String[]{"Tester", "tester@example.com"});
        View my = HomeActivityTest.myTab(u);
        // Row 0 of the withdrawal list is this payee's. Tapping it makes HomeActivity start
        // TixianActivity.
        row(my.findViewById(R.id.tixian_rv), 0).findViewById(R.id.wode_tixian_cv).performClick();
        return my;
    }

    @Test
    public void aFailedOrRefusedAlipayAccountSaveIsReportedOnce() {
        Store.User u = HomeActivityTest.phoneUser("tixian-zfb-down");
        HomeActivityTest.myTab(u);
        // The cache is read after myTab has loaded, and entry 0 is passed the way the edit screen
        // expects it.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), TixianEditZFBActivity.class)
                .putExtra("item", BindCache.getTixianInfos().get(0)); // Alipay, as SetActivity passes it
        TixianEditZFBActivity a = Robolectric.buildActivity(TixianEditZFBActivity.class, edit).setup().get();
        ((EditText) a.findViewById(R.id.name_et)).setText("Tester");
        ((EditText) a.findViewById(R.id.name2_et)).setText("Tester");
        ((EditText) a.findViewById(R.id.account_et)).setText("tester@example.com");
        ((EditText) a.findViewById(R.id.account2_et)).setText("tester@example.com");
        // Each field is entered twice and matches, so the save reaches the request. With the route
        // down, it fails once and shows the toast.
        assertEquals(1, callsWhileDown("user/auth_bind_tixian", () -> a.findViewById(R.id.save_cv).performClick()));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());

        AtomicInteger calls = new AtomicInteger();
        // route returns the previous handler, which finally puts back so later tests get the
        // normal one.
        ApiServer.Handler old = server.route("user/auth_bind_tixian", r -> {
            calls.incrementAndGet();
            // A refusal carrying the server's message, which the app shows as the toast.
            return ApiServer.fail(0, "this account is taken");
        });
        try {
            a.findViewById(R.id.save_cv).performClick();
            settle(() -> "this account is taken".equals(ShadowToast.getTextOfLatestToast()));
            // After the toast, half a second more of settling gives any repeat request time to
            // arrive before the calls are counted.
            long end = System.currentTimeMillis() + 500;
            settle(() -> System.currentTimeMillis() > end);
            assertEquals(1, calls.get());
        } finally {
            server.route("user/auth_bind_tixian", old);
        }
        assertFalse(a.isFinishing());
        // Neither the failure nor the refusal stored a payee in slot 1.
        assertNull(u.payees.get(1));
    }
}
