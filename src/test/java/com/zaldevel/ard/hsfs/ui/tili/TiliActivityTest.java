/*
 * Exercises the stamina screens reached from the my tab: TiliActivity's option list, PayActivity's
 * purchase and payment check, TiliListActivity's paged history and VIPActivity's level list.
 * Screens are opened through open so that closeScreens can tear each one down after the test.
 * Balances are read from server.store under its lock and compared with what the app shows and
 * saves in UserPrefs. Payment tests advance the main looper's clock to reach the delayed confirm
 * dialog and check. The failure tests bring one route down at a time and expect a single request
 * and a toast.
 */
package com.zaldevel.ard.hsfs.ui.tili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.ServerTest;
import com.zaldevel.ard.hsfs.network.RequestFactory;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.user_login.UserLoginModel;
import com.zaldevel.ard.hsfs.network.model.vip_auth_check_payed.VipAuthCheckPayedModel;
import com.zaldevel.ard.hsfs.network.model.vip_auth_option.VipAuthOptionModel;
import com.zaldevel.ard.hsfs.ui.main.MainActivity;
import com.zaldevel.ard.hsfs.ui.main.Tabs;
import com.zaldevel.ard.hsfs.ui.pay.PayActivity;
import com.zaldevel.ard.hsfs.utils.UserPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stamina screens, from tab 4 as a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class TiliActivityTest extends ServerTest {
    /**
     * Holds every controller built by open, so closeScreens can tear them all down after each
     * test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        // Takes each screen through pause, stop and destroy, in that order.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    private <A extends Activity> A open(Class<A> type, Intent intent) {
        ActivityController<A> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    private TiliActivity openTili() {
        // The intent comes from tapping gettili on the my tab, so the screen opens with the extras
        // the app itself passes.
        TiliActivity tili = open(TiliActivity.class, Tabs.click(Tabs.open(R.id.wode_ll), R.id.gettili, TiliActivity.class).intent);
        // Waits for at least one option row, so callers can look up rows at once.
        waitFor(() -> count(tili.adapter) > 0);
        return tili;
    }

    /** The number of data rows the adapter holds. */
    public static int count(BaseQuickAdapter<?, ?> adapter) {
        // Counts by probing getItem until it returns null, which BaseQuickAdapter returns past the
        // end of its data. Unlike getItemCount, this leaves out headers, and an empty adapter
        // gives 0.
        int n = 0;
        while (adapter.getItem(n) != null) n++;
        return n;
    }

    /** The row of the list at this adapter position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        // Scrolling and then idling the main looper lets the RecyclerView lay the row out, so a
        // view holder exists for the position.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row of the first option of this type (the list has one header). */
    private static View option(TiliActivity tili, String type) {
        // Data index i sits at adapter position i + 1 because of the header. For example, a gift
        // option at index 0 is returned from position 1.
        for (int i = 0; i < count(tili.adapter); i++)
            if (type.equals(((VipAuthOptionModel.VipAuthOption) tili.adapter.getItem(i)).recharge_option_type)) return row(tili.recyclerView, i + 1);
        throw new AssertionError("no " + type + " option");
    }

    public static long balance(String uid) {
        // Reads under the store's lock, as every other store read and write in this class does.
        synchronized (server.store) { return server.user(uid).sub_cash; }
    }

    /** Waits for the showing dialog with this message. */
    public static AlertDialog dialogSaying(String message) {
        // Matches the message text as well as the type and visibility, so an earlier dialog that
        // is still showing does not end the wait.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing() && message.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString());
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The code of the server's reply to a request whose refusal carries no data. */
    public static int codeOf(Request request) {
        // Integer.MIN_VALUE marks that no reply has come yet. Any real code, 0 included, ends the
        // wait.
        AtomicInteger code = new AtomicInteger(Integer.MIN_VALUE);
        request.execute(new JsonCallback<VipResponse<String>>() {
            @Override
            public void onError(Response<VipResponse<String>> response) {
                // Only onError records a code, so this helper suits refusals only. An accepted
                // request would never end the wait.
                code.set(response.body().code);
            }
        });
        waitFor(() -> code.get() != Integer.MIN_VALUE);
        return code.get();
    }

    /** Waits for the browser to open the new order's pay_url; returns its oid. */
    private static String browserOid(PayActivity pay) {
        // peek leaves the intent queued until the wait is over. getNextStartedActivity then
        // removes it.
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent browser = shadowOf(pay).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The URL must point at the stub server's vip/pay page with an oid query parameter, whose
        // value is returned.
        assertTrue(browser.getDataString().startsWith(server.baseUrl() + "vip/pay?oid="));
        return Uri.parse(browser.getDataString()).getQueryParameter("oid");
    }

    /** The confirm dialog comes 10 s after the hand-off; the check runs 5 s after its button. */
    private static void confirmPaid() {
        // idleFor advances the paused main looper's clock, so the delayed posts run without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        dialogSaying("Tap the button once you have paid.").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void rechargeStaysUnpaidUntilTheOrderIsPaidThenCreditsOnce() {
        UserLoginModel user = signIn("tili-recharge");
        long before = balance(user.uid);
        TiliActivity tili = openTili();
        option(tili, "recharge").performClick();
        // Tapping recharge starts PayActivity for a result with request code 10006. The same
        // intent also sits in the plain started queue, which the next line checks and drains.
        ShadowActivity.IntentForResult sent = shadowOf(tili).getNextStartedActivityForResult();
        assertEquals(10006, sent.requestCode);
        assertEquals(sent.intent, shadowOf(tili).getNextStartedActivity());
        // PayActivity is built by hand from that intent, since starting it only queued the intent.
        PayActivity pay = open(PayActivity.class, sent.intent);
        waitFor(() -> count(pay.payAdapter) == 3);
        row(pay.paymentList, 2).performClick(); // Alipay: pays in the browser, no extra stamina
        assertEquals("600", pay.totalAmountTv.getText().toString());

        pay.findViewById(R.id.ljgm_btn).performClick();
        // Buying first asks for READ_PHONE_STATE. No system screen answers, so the test grants the
        // permission and passes the result to the activity itself.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(pay).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(pay).getNextStartedActivity(); // the system's permission screen
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Request code 1 with grant result 0 (PERMISSION_GRANTED) lets the purchase go on to open
        // the browser.
        pay.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        browserOid(pay);
        // Nothing was marked paid, so the check finds the order unpaid and asks for a new order.
        // The balance must not move.
        confirmPaid();
        dialogSaying("请重新下单！").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(before, balance(user.uid));

        // A second purchase makes a new order. Marking its oid paid on the stub server lets the
        // next check succeed.
        pay.findViewById(R.id.ljgm_btn).performClick();
        String oid = browserOid(pay);
        server.vip.markPaid(oid);
        confirmPaid();
        dialogSaying("Paid: +600 stamina").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The 600 is credited on the server and copied into UserPrefs.subCash. The screen then
        // starts TiliListActivity and sets RESULT_OK.
        assertEquals(before + 600, balance(user.uid));
        assertEquals(String.valueOf(before + 600), UserPrefs.getString(pay, UserPrefs.subCash));
        assertEquals(TiliListActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // Checking the same oid again still reports status 1, yet the balance stays at before +
        // 600, so each order credits only once.
        AtomicInteger status = new AtomicInteger(-1);
        RequestFactory.vipCheckPayedRequest("test", oid).execute(new JsonCallback<VipResponse<VipAuthCheckPayedModel>>() {
            @Override
            public void onSuccess(Response<VipResponse<VipAuthCheckPayedModel>> response) {
                status.set(response.body().data.pay_status);
            }
        });
        waitFor(() -> status.get() == 1);
        assertEquals(before + 600, balance(user.uid));

        // Delivering RESULT_OK for the recharge request makes TiliActivity finish.
        shadowOf(tili).receiveResult(sent.intent, Activity.RESULT_OK, new Intent());
        assertTrue(tili.isFinishing());
    }

    @Test
    public void dailyGiftIsCreditedOnceRefusedBeforeItsTimeAndListedInTheHistory() {
        UserLoginModel user = signIn("tili-gift");
        long before = balance(user.uid);
        TiliActivity tili = openTili();

        option(tili, "gift").performClick();
        // The gift adds 20. The wait is on UserPrefs because the app saves the new balance there
        // once the server replies.
        waitFor(() -> UserPrefs.getString(tili, UserPrefs.subCash).equals(String.valueOf(before + 20)));
        assertEquals(before + 20, balance(user.uid));
        // The app refuses a second tap with a toast. A direct request then shows that the server
        // also refuses, with code 0 and no credit.
        option(tili, "gift").performClick();
        assertEquals("还未到领取时间", ShadowToast.getTextOfLatestToast());
        assertEquals(0, codeOf(RequestFactory.authGiftRequest("test")));
        assertEquals(before + 20, balance(user.uid));

        // Reuses the MainActivity that openTili went through, since the my tab is already open.
        TiliListActivity list = open(TiliListActivity.class, Tabs.click(MainActivity.instance, R.id.tililist, TiliListActivity.class).intent);
        // There are two rows: the gift just claimed, listed first, and one earlier credit equal to
        // the starting balance.
        settle(() -> count(list.adapter) == 2);
        assertEquals("daily gift", list.adapter.getItem(0).desc);
        assertEquals("+20", list.adapter.getItem(0).cash_num_format);
        assertEquals("+" + before, list.adapter.getItem(1).cash_num_format);
    }

    @Test
    public void pullingTheHistoryAfterItsLastPageShowsPageOneAgain() {
        UserLoginModel user = signIn("tili-history");
        // Fourteen credits plus the entry behind the starting balance make 15 history rows: a
        // first page of 10 and a second page of 5.
        synchronized (server.store) { for (int i = 1; i < 15; i++) server.store.credit(server.user(user.uid), i, "entry " + i); }
        TiliListActivity list = open(TiliListActivity.class, Tabs.click(Tabs.open(R.id.wode_ll), R.id.tililist, TiliListActivity.class).intent);
        settle(() -> count(list.adapter) == 10);
        // Scrolls to the end inside settle, repeating until the second page has loaded and the
        // count reaches 15.
        settle(() -> {
            list.recyclerView.scrollToPosition(list.adapter.getItemCount() - 1);
            return count(list.adapter) == 15;
        });
        // A newer entry makes 16 rows. Refreshing must go back to page one, showing 10 rows with
        // this entry first, instead of asking for a page after the last.
        synchronized (server.store) { server.store.credit(server.user(user.uid), 15, "newest"); }

        list.onRefresh();
        settle(() -> count(list.adapter) == 10 && "newest".equals(list.adapter.getItem(0).desc));
    }

    @Test
    public void sharingThroughQqCreditsTheShareReward() {
        UserLoginModel user = signIn("tili-share");
        long before = balance(user.uid);
        TiliActivity tili = openTili();

        option(tili, "share").performClick();
        // Tapping qq_ll in the popup that the share option opened completes the share.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.qq_ll).performClick();

        // The reward reaches the server, and the toast names the same amount taken from
        // server.store.shareReward.
        waitFor(() -> balance(user.uid) == before + server.store.shareReward);
        waitFor(() -> ("share reward +" + server.store.shareReward).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void vipPageScrollsToTheLevelAfterTheUsersAndOpensTheStaminaScreen() {
        UserLoginModel user = signIn("tili-vip");
        // Credits twice lvStep so that the server puts the user at level 2.
        synchronized (server.store) { server.store.credit(server.user(user.uid), 2 * server.store.lvStep, "test top-up"); }
        signIn("tili-vip"); // the app now holds level 2
        VIPActivity vip = open(VIPActivity.class, Tabs.click(Tabs.open(R.id.wode_ll), R.id.gztq_iv, VIPActivity.class).intent);
        waitFor(() -> count(vip.adapter) == 10);

        assertEquals("2", ((TextView) vip.findViewById(R.id.vip_nub_tv)).getText().toString());
        // vip2_nub_tv shows the level after the user's, 2 + 1 = 3.
        assertEquals("3", ((TextView) vip.findViewById(R.id.vip2_nub_tv)).getText().toString());
        // Idling lets the posted scroll run before findFirstVisibleItemPosition is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((GridLayoutManager) vip.recyclerView.getLayoutManager()).findFirstVisibleItemPosition());

        vip.findViewById(R.id.gztq_iv).performClick();
        assertEquals(TiliActivity.class.getName(), shadowOf(vip).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void staminaRequestsThatFailAreSentOnceAndToasted() {
        UserLoginModel user = signIn("tili-down");
        MainActivity main = Tabs.open(R.id.wode_ll);
        // Opening TiliActivity while vip/auth_option is down makes one request and shows the
        // toast. openTili then opens a second screen with the route up.
        assertEquals(1, callsWhileDown("vip/auth_option", () -> open(TiliActivity.class, Tabs.click(main, R.id.gettili, TiliActivity.class).intent)));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());

        TiliActivity tili = openTili();
        assertEquals(1, callsWhileDown("user/auth_gift", () -> option(tili, "gift").performClick()));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
        // Both taps run while user/auth_share is down. Only the popup tap sends the single share
        // request.
        assertEquals(1, callsWhileDown("user/auth_share", () -> {
            option(tili, "share").performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.qq_ll).performClick();
        }));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());

        TiliListActivity[] list = new TiliListActivity[1];
        assertEquals(1, callsWhileDown("user/auth_cash_log", () -> list[0] = open(TiliListActivity.class, Tabs.click(main, R.id.tililist, TiliListActivity.class).intent)));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
        // The failed first load must not leave the refresh spinner running.
        assertFalse(list[0].swipeRefresh.isRefreshing());
        // Fourteen credits give a second page, so scrolling to the end asks for page two, which is
        // then made to fail once.
        synchronized (server.store) { for (int i = 1; i < 15; i++) server.store.credit(server.user(user.uid), i, "entry " + i); }
        list[0].onRefresh();
        settle(() -> count(list[0].adapter) == 10);
        assertEquals(1, callsWhileDown("user/auth_cash_log", () -> list[0].recyclerView.scrollToPosition(list[0].adapter.getItemCount() - 1)));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paymentRequestsThatFailAreSentOnceAndBuyingWithoutMethodsDoesNothing() {
        signIn("pay-down");
        TiliActivity tili = openTili();
        option(tili, "recharge").performClick();
        // Takes the PayActivity intent from the for-result queue and drains the plain queue, which
        // holds the same intent.
        Intent item = shadowOf(tili).getNextStartedActivityForResult().intent;
        shadowOf(tili).getNextStartedActivity();
        // Granting the permission up front lets the buy button go straight to the order request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PayActivity[] pay = new PayActivity[1];
        assertEquals(1, callsWhileDown("vip/payment", () -> pay[0] = open(PayActivity.class, item)));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
        pay[0].findViewById(R.id.ljgm_btn).performClick(); // no method to pay with: no order
        // Lets any posted work run before checking that nothing was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, shadowOf(pay[0]).getNextStartedActivity());

        PayActivity loaded = open(PayActivity.class, item);
        waitFor(() -> count(loaded.payAdapter) == 3);
        row(loaded.paymentList, 2).performClick(); // Alipay: pays in the browser
        // The order request fails once. A second tap with the route up gets a browser URL, and
        // then the paid check is the request that fails, which ends in the new-order dialog.
        assertEquals(1, callsWhileDown("vip/auth_recharge", () -> loaded.findViewById(R.id.ljgm_btn).performClick()));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
        loaded.findViewById(R.id.ljgm_btn).performClick();
        browserOid(loaded);
        assertEquals(1, callsWhileDown("vip/auth_check_payed", TiliActivityTest::confirmPaid));
        dialogSaying("请重新下单！");
    }

    @Test
    public void vipArrowsOnAListThatFailedToLoadDoNothing() {
        signIn("vip-down");
        MainActivity main = Tabs.open(R.id.wode_ll);
        VIPActivity[] vip = new VIPActivity[1];
        // With vip/list down, the level list stays empty. The arrows must then leave the shown
        // level as it was instead of stepping through it.
        assertEquals(1, callsWhileDown("vip/list", () -> vip[0] = open(VIPActivity.class, Tabs.click(main, R.id.gztq_iv, VIPActivity.class).intent)));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
        TextView level = vip[0].findViewById(R.id.vip2_nub_tv);
        String before = level.getText().toString();
        vip[0].findViewById(R.id.left_iv).performClick();
        vip[0].findViewById(R.id.right_iv).performClick();
        assertEquals(before, level.getText().toString());
    }

    private static String money(TiliActivity tili) {
        // Reads the gift row's money text, which shows a countdown ending in 秒 while waiting and
        // the ready label afterwards.
        return ((TextView) option(tili, "gift").findViewById(R.id.recharge_option_money_format_tv)).getText().toString();
    }

    @Test
    public void aGiftCountdownEndsOnceWhateverTheRebinds() {
        signIn("tili-countdown");
        TiliActivity tili = openTili();
        VipAuthOptionModel.VipAuthOption gift = null;
        for (int i = 0; i < count(tili.adapter); i++)
            if ("gift".equals(((VipAuthOptionModel.VipAuthOption) tili.adapter.getItem(i)).recharge_option_type)) gift = (VipAuthOptionModel.VipAuthOption) tili.adapter.getItem(i);
        // Sets the next claim time 3 s ahead, in epoch seconds, so the countdown has something to
        // show.
        gift.recharge_option_next = String.valueOf(System.currentTimeMillis() / 1000 + 3); // as a claim leaves it
        // Brings the gift row into view, so it is bound before the rebinds below.
        option(tili, "gift");
        for (int i = 0; i < 3; i++) { // each rebind (a claim, a refresh) binds the row again
            tili.adapter.notifyDataSetChanged();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(money(tili).endsWith("秒"));
        // Counts data-set changes from here on. The countdown's end should cause exactly one,
        // however many times the row was bound.
        AtomicInteger changes = new AtomicInteger();
        tili.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes.incrementAndGet();
            }
        });
        for (int i = 0; i < 6; i++) { // the countdown reads the wall clock
            try {
                // The real sleep moves System.currentTimeMillis forward, and idleFor then runs the
                // one-second ticks posted on the looper. Six seconds cover the three-second
                // countdown with room to spare.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // A single change means the rebinds did not each leave a countdown that fires its own
        // refresh at the end.
        assertEquals(1, changes.get());
        assertEquals("送体力", money(tili));
    }
}
