/*
 * Drives the order screens against the stub server's order API. A user picks a quantity and a way
 * to pay and commits a link; an upload page, run by hand, sends the app's own links back to it.
 * The order is then either paid from the balance, or left for payment in the browser, followed by
 * delayed dialogs and a status check. The helpers run in a fixed order: open waits for the first
 * option to be selected, commit types the link and replays the page's links, and order confirms
 * and waits for the upload dialog to close before reading the server's latest bill. Other tests
 * cover the timers that run after the browser, closing the screen early, limits on a custom
 * amount, leader prices, and single requests while the server is down.
 */
package com.zaldevel.ard.hsfs.ui.order;

import static com.zaldevel.ard.hsfs.ui.home.HomeActivityTest.row;
import static com.zaldevel.ard.hsfs.ui.home.HomeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.ServerTest;
import com.zaldevel.ard.hsfs.network.ApiRequests;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.user_auth_zhuanyongjin.UserAuthZhuanyongjinModel;
import com.zaldevel.ard.hsfs.utils.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.ApiServer;
import stubserver.OrderApi;
import stubserver.Store;

/**
 * Ordering a service, started as HotFragment's order_pay starts it (yw_id, order_title), and becoming a
 * team leader, started as GetFragment's payconf starts it (item: the team page's payconf). The
 * service is the server's "Video likes" (yw_id 1): 4 a unit for a member, 3 for a team leader.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest extends ServerTest {

    /**
     * A cache time of 0 keeps OkGo from serving a stored reply, so each screen reads the server's
     * current figures, such as a balance or rank changed earlier in the test.
     */
    @Before
    public void noCachedReplies() {
        OkGo.getInstance().setCacheTime(0);
    }

    static OrderActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class)
                .putExtra("yw_id", "1").putExtra("order_title", "Video likes");
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        settle(() -> a.orderPayAdapter.selectedPosition == 0); // the first quantity and way to pay, 500 ms after the config
        return a;
    }

    /** The latest dialog's message while it shows, else null. */
    static String dialogMessage() {
        // Only a showing AlertDialog counts. A dismissed dialog, or one of another kind, yields
        // null, which the closing tests rely on.
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d instanceof AlertDialog && d.isShowing() ? d.findViewById(android.R.id.message) : null;
        return message == null ? null : message.getText().toString();
    }

    /**
     * press acts on whichever dialog is latest, so callers must first wait until the expected
     * dialog is up.
     */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    /** Types the link and commits; the upload page then runs as a browser would run it: each of the
     *  app's links it goes to, in order. */
    static void commit(OrderActivity a, String link) throws Exception {
        ((EditText) a.findViewById(R.id.input_et)).setText(link);
        // Committing loads the upload page into the uploader's WebView. Robolectric's WebView does
        // not run pages, so the test fetches the same URL over HTTP itself.
        a.findViewById(R.id.commit_cv).performClick();
        WebView page = a.uploader.webView;
        String html = new OkHttpClient().newCall(new Request.Builder().url(shadowOf(page).getLastLoadedUrl()).build())
                .execute().body().string();
        Matcher m = Pattern.compile("'(hufenbao-new://[^']*)'").matcher(html);
        while (m.find()) shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, m.group(1));
    }

    /** Commits and confirms on the upload page; returns the order the server made once the app has
     *  its reply (the upload dialog closes). */
    static OrderApi.Bill order(OrderActivity a, Store.User u, String link) throws Exception {
        commit(a, link);
        Dialog upload = ShadowDialog.getLatestDialog();
        // An enabled neutral button shows the upload page accepted the link; with a non-link it
        // stays disabled, as a later test checks.
        assertTrue(((AlertDialog) upload).getButton(DialogInterface.BUTTON_NEUTRAL).isEnabled());
        press(DialogInterface.BUTTON_NEUTRAL);
        // Waiting for the dialog to close means the app has its reply, so the server's last bill
        // for the user is the one just made.
        waitFor(() -> !upload.isShowing());
        return server.orders.last(u);
    }

    /** A user whose balance falls short orders through Alipay in the browser; the pay dialog is due
     *  10 s later. */
    private static OrderActivity orderedInTheBrowser(String openid) throws Exception {
        Store.User u = server.user(signIn(openid).uid);
        // 30 is less than the 40 that 10 units cost at 4 each, so this order cannot be paid from
        // the balance.
        u.sub_cash = 30;
        OrderActivity a = open();
        row(a.findViewById(R.id.recycler2_rv), 1).findViewById(R.id.pay_layout).performClick(); // Alipay: in the browser
        order(a, u, "https://video.example/" + openid);
        return a;
    }

    @Test
    public void anOrderTheBalanceCoversIsPaidFromItAndListed() throws Exception {
        Store.User u = server.user(signIn("order-balance").uid);
        OrderActivity a = open();
        assertEquals("￥40", text(a.findViewById(R.id.layout), R.id.need_tv)); // 10 units
        assertEquals("余额：100元", text(a.findViewById(R.id.layout), R.id.pirce_tv));

        OrderApi.Bill bill = order(a, u, "https://video.example/mine");
        // 100 - 40 leaves 60. The neutral button closes the screen, and the new balance must show
        // both on the server and in the app's prefs.
        assertEquals("Paid 40 from your balance", dialogMessage());
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(a.isFinishing());
        assertEquals(60, u.sub_cash);
        assertEquals("60", UserPrefs.getBalance());
        // Both the bill and its order are marked paid, and the order keeps the committed link as
        // its target.
        assertTrue(bill.paid && bill.order.paid);
        assertEquals("https://video.example/mine", bill.order.target);

        OrderRecordActivity records = Robolectric.buildActivity(OrderRecordActivity.class).setup().get();
        RecyclerView list = records.findViewById(R.id.recycler_rv);
        // The records load asynchronously; the row then shows the title, the quantity 10 and the
        // price 40.
        settle(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("Video likes", text(row(list, 0), R.id.title_tv));
        assertEquals("10", text(row(list, 0), R.id.desc_tv));
        assertEquals("40", text(row(list, 0), R.id.msg_tv));
    }

    @Test
    public void anOnlineOrderStaysUnpaidUntilPaidThenOpensTheRecords() throws Exception {
        Store.User u = server.user(signIn("order-online").uid);
        u.sub_cash = 30;
        OrderActivity a = open();
        row(a.findViewById(R.id.recycler2_rv), 1).findViewById(R.id.pay_layout).performClick(); // Alipay: in the browser

        OrderApi.Bill unpaid = order(a, u, "https://video.example/online");
        // Paying in the browser first fires a VIEW intent; only after 10 s of main-looper time
        // does the pay dialog come up.
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Pay 40, then tap View orders", dialogMessage());
        // The neutral button schedules the status check 5 s later. For this unpaid order the check
        // shows the dialog awaited below, and nothing is debited.
        press(DialogInterface.BUTTON_NEUTRAL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle(() -> "请重新下单！".equals(dialogMessage()));
        press(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(unpaid.paid || unpaid.order.paid);
        assertEquals(30, u.sub_cash);

        // A second order for the same link is marked paid on the server before the check. The
        // check's dialog then offers View orders on its negative button.
        OrderApi.Bill paid = order(a, u, "https://video.example/online");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        server.orders.markPaid(paid.oid);
        press(DialogInterface.BUTTON_NEUTRAL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle(() -> "Payment received".equals(dialogMessage()));
        press(DialogInterface.BUTTON_NEGATIVE); // View orders
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderRecordActivity.class.getName(), next.getComponent().getClassName());
        // Opening the orders also sets RESULT_OK on the order screen for whoever started it.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        OrderRecordActivity records = Robolectric.buildActivity(OrderRecordActivity.class, next).setup().get();
        RecyclerView list = records.findViewById(R.id.recycler_rv);
        settle(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount()); // the unpaid order is not listed
        assertEquals(paid.oid, text(row(list, 0), R.id.id_tv));
    }

    @Test
    public void aNonLinkIsNotTakenByTheUploadPage() throws Exception {
        Store.User u = server.user(signIn("order-nolink").uid);
        OrderActivity a = open();
        commit(a, "my video");
        assertFalse(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).isEnabled());
        // A non-link never reaches the uploader's parameters, and no order is made.
        assertTrue(a.uploader.params.isEmpty());
        assertNull(server.orders.last(u));
    }


    @Test
    public void aFailedLoadOrderOrPaymentCheckIsReportedOnce() throws Exception {
        Store.User u = server.user(signIn("order-down").uid);
        u.sub_cash = 30;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class)
                .putExtra("yw_id", "1").putExtra("order_title", "Video likes");
        // Building the screen while the server is down makes its config load fail once.
        assertEquals(1, callsWhileDown("taskorder/auth_pconf", () -> Robolectric.buildActivity(OrderActivity.class, intent).setup()));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());

        OrderActivity a = open();
        row(a.findViewById(R.id.recycler2_rv), 1).findViewById(R.id.pay_layout).performClick(); // Alipay: in the browser
        ShadowToast.reset();
        // Commit's checked exception is wrapped because callsWhileDown takes a block that cannot
        // throw it. Confirming while down must send auth_ordertask only once.
        assertEquals(1, callsWhileDown("taskorder/auth_ordertask", () -> {
            try {
                commit(a, "https://video.example/down");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            press(DialogInterface.BUTTON_NEUTRAL);
        }));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
        // The failed confirmation leaves no bill on the server.
        assertNull(server.orders.last(u));

        // Ordering again with the server up gives a browser order, whose status check is then made
        // to fail once.
        order(a, u, "https://video.example/down");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        ShadowToast.reset();
        assertEquals(1, callsWhileDown("order/auth_getorderstatusbyid", () -> {
            press(DialogInterface.BUTTON_NEUTRAL);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPaymentCheckWithoutDataIsReported() throws Exception {
        OrderActivity a = orderedInTheBrowser("order-nodata");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // route swaps in a handler that answers code 1 with a message and no data. It returns the
        // previous handler so finally can restore it for other tests.
        ApiServer.Handler old = server.route("order/auth_getorderstatusbyid", r -> ApiServer.envelope(1, "no payment found", null));
        try {
            press(DialogInterface.BUTTON_NEUTRAL);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // When the check's reply has no data, the app shows the server's message as a toast.
            settle(() -> "no payment found".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.route("order/auth_getorderstatusbyid", old);
        }
    }

    @Test
    public void closingTheScreenBeforeThePayDialogIsDueShowsNoDialog() throws Exception {
        OrderActivity a = orderedInTheBrowser("order-closed");
        // Leaving through the back icon before the 10 s are up must drop the pay dialog: after
        // idling past that time, no dialog shows.
        a.findViewById(R.id.toolbar_left_iv).performClick();
        assertTrue(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(dialogMessage());
    }

    @Test
    public void closingTheScreenBeforeThePaymentCheckIsDueShowsNoDialog() throws Exception {
        OrderActivity a = orderedInTheBrowser("order-closed-check");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        press(DialogInterface.BUTTON_NEUTRAL);
        a.findViewById(R.id.toolbar_left_iv).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The status check goes over the network, so half a second of real time is also allowed
        // for a late reply before checking that no dialog appeared.
        long end = System.currentTimeMillis() + 500;
        settle(() -> System.currentTimeMillis() > end);
        assertNull(dialogMessage()); // no "支付失败" over the screen the user went back to
    }

    @Test
    public void aCustomAmountAboveTheMaximumIsCutToIt() {
        signIn("order-range");
        OrderActivity a = open();
        a.findViewById(R.id.other_cv).performClick();
        a.otherEt.setText("5000"); // the service takes 10 to 1000
        // The field is cut to the maximum of 1000, and the price follows at 4 a unit: 1000 × 4 =
        // 4000.
        assertEquals("1000", a.otherEt.getText().toString());
        assertEquals("￥4000", text(a.findViewById(R.id.layout), R.id.need_tv));
    }

    @Test
    public void aCustomAmountTypedKeyByKeyStaysAsTypedAndTypingGoesOnAfterACut() {
        signIn("order-keys");
        OrderActivity a = open();
        a.findViewById(R.id.other_cv).performClick();
        type(a.otherEt, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2); // 1 alone is under the minimum of 10
        assertEquals("12", a.otherEt.getText().toString());
        assertEquals("￥48", text(a.findViewById(R.id.layout), R.id.need_tv)); // 4 a unit
        type(a.otherEt, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_DEL); // 1200 is cut to 1000
        // After the cut to 1000, the delete key removes one digit, giving 100. Typing therefore
        // keeps acting on the cut text.
        assertEquals("100", a.otherEt.getText().toString());
    }

    /**
     * Each key goes out as a down event and then an up event, so the EditText handles it as typed
     * input.
     */
    private static void type(EditText field, int... keys) {
        for (int key : keys) {
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
    }

    @Test
    public void aTeamLeaderSeesTheLeadersPriceOnEachWayToPay() {
        Store.User u = server.user(signIn("order-leader-rows").uid);
        // Rank "1" makes the user a team leader, so each way to pay shows 10 units at the leader's
        // price of 3.
        u.vip_rank = "1";
        OrderActivity a = open();
        RecyclerView ways = a.findViewById(R.id.recycler2_rv);
        assertEquals("￥30", text(row(ways, 0), R.id.txt_tv)); // 10 units at 3
        assertEquals("￥30", text(row(ways, 1), R.id.txt_tv));
        assertEquals("￥30", text(a.findViewById(R.id.layout), R.id.need_tv));
    }

    @Test
    public void aLeaderOrderTappedBeforeTheOptionsLoadSendsNothingAndAFailedLoadIsReportedOnce() {
        Store.User u = server.user(signIn("order-leader-down").uid);
        // The leader screen gets the payconf from the team page fetched by team(), just as
        // GetFragment passes it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewOrderActivity.class).putExtra("item", team().payconf);
        AtomicReference<NewOrderActivity> leader = new AtomicReference<>();
        assertEquals(1, callsWhileDown("user/auth_tzpconf", () -> {
            leader.set(Robolectric.buildActivity(NewOrderActivity.class, intent).setup().get());
            // Tapping commit before the options have loaded must send nothing: the screen stays
            // open, no bill is made and the rank stays "0".
            leader.get().findViewById(R.id.commit_cv).performClick();
        }));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
        assertFalse(leader.get().isFinishing());
        assertNull(server.orders.last(u));
        assertEquals("0", u.vip_rank);
    }

    @Test
    public void anOrderListWithoutDataShowsNoOrdersAndAFailedLoadIsReportedOnce() {
        signIn("order-records-empty");
        assertEquals(1, callsWhileDown("taskorder/auth_taskorder_list", () -> Robolectric.buildActivity(OrderRecordActivity.class).setup()));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());

        // served shows the stubbed route was hit. Waiting also for the refresh to stop makes sure
        // the reply with null data has been handled.
        AtomicBoolean served = new AtomicBoolean();
        ApiServer.Handler old = server.route("taskorder/auth_taskorder_list", r -> {
            served.set(true);
            // ApiServer.ok(null) is a success reply without data; the list must stay empty rather
            // than fail.
            return ApiServer.ok(null);
        });
        try {
            OrderRecordActivity records = Robolectric.buildActivity(OrderRecordActivity.class).setup().get();
            settle(() -> served.get() && !records.swipeRefresh.isRefreshing());
            assertEquals(0, ((RecyclerView) records.findViewById(R.id.recycler_rv)).getAdapter().getItemCount());
        } finally {
            server.route("taskorder/auth_taskorder_list", old);
        }
    }

    /** The team page, as GetFragment loads it. */
    public static UserAuthZhuanyongjinModel team() {
        // team() waits only for the success callback, so a failed request would never set the
        // reference.
        AtomicReference<UserAuthZhuanyongjinModel> team = new AtomicReference<>();
        ApiRequests.getZhuanyongjin("test", CacheMode.NO_CACHE).execute(new JsonCallback<VipResponse<UserAuthZhuanyongjinModel>>() {
            @Override
            public void onSuccess(Response<VipResponse<UserAuthZhuanyongjinModel>> response) {
                team.set(response.body().data);
            }
        });
        waitFor(() -> team.get() != null);
        return team.get();
    }

    @Test
    public void becomingATeamLeaderFromTheBalanceGivesTheLeadersPrice() {
        Store.User u = server.user(signIn("order-leader").uid);
        // The team page's payconf becomes the item extra. The leader screen loads its single
        // option before the price is checked.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewOrderActivity.class).putExtra("item", team().payconf);
        NewOrderActivity leader = Robolectric.buildActivity(NewOrderActivity.class, intent).setup().get();
        settle(() -> leader.showAdapter.getItemCount() == 1);
        assertEquals("￥99", text(leader.findViewById(R.id.layout), R.id.need_tv));

        // The leader fee of 99 comes out of the user's 100, leaving 1, and sets rank "1" both on
        // the server and in the prefs.
        leader.findViewById(R.id.commit_cv).performClick();
        settle(() -> "Paid 99 from your balance".equals(dialogMessage()));
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(leader.isFinishing());
        assertEquals("1", u.vip_rank);
        assertEquals(1, u.sub_cash);
        assertEquals("1", UserPrefs.getVipRank());

        OrderActivity a = open();
        assertEquals("￥30", text(a.findViewById(R.id.layout), R.id.need_tv)); // 10 units at 3
        assertEquals("尊敬的团长，本次为您节省：", text(a.findViewById(R.id.layout), R.id.plus_tag_tv));
        // A fresh order screen now charges 3 a unit: 10 units cost 30 instead of 40, a saving of
        // 10.
        assertEquals("￥10", text(a.findViewById(R.id.layout), R.id.plus_pirce_tv));
    }
}
