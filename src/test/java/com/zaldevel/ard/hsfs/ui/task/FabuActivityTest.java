package com.zaldevel.ard.hsfs.ui.task;

import static com.zaldevel.ard.hsfs.ui.home.HomeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.warkiz.widget.IndicatorSeekBar;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.ServerTest;
import com.zaldevel.ard.hsfs.network.RequestFactory;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.user_login.UserLoginModel;
import com.zaldevel.ard.hsfs.ui.main.MainActivity;
import com.zaldevel.ard.hsfs.utils.Base64Utils;
import com.zaldevel.ard.hsfs.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.ApiServer;

/**
 * Tab 1: publishing a task (FabuActivity, opened from the tab) and quick publishing a vendor product
 * (FastFabuActivity), through the link check page.
 */
@RunWith(RobolectricTestRunner.class)
public class FabuActivityTest extends ServerTest {

    /** Sends a request as the app does (its session included) and returns the reply's text. */
    static String send(Request request) {
        // The callback may run off the test thread, so the body passes through an AtomicReference
        // and waitFor polls until it is set. Only onSuccess sets it.
        AtomicReference<String> got = new AtomicReference<>();
        request.execute(new JsonCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                got.set(response.body());
            }
        });
        waitFor(() -> got.get() != null);
        return got.get();
    }

    /**
     * Publishes as the publish screen does: the check page on a link, then task/auth_add with its check_id.
     * Returns the new task's id (the newest in user/auth_task).
     */
    public static String publish(String productId, int quantity, int isTop) {
        // The check page takes the link Base64-encoded in s and the product id as unit_type_id.
        // Its HTML carries the check_id that the publish request needs.
        String page = send(OkGo.get(server.baseUrl() + "index/check_html?s="
                + Base64Utils.encode("https://v.example.com/" + productId) + "&unit_type_id=" + productId + "&protocol=hfb"));
        // The DOTALL regex replaces the whole page with the digits after check_id=; for example,
        // "...?check_id=42'..." gives "42".
        String checkId = page.replaceAll("(?s).*check_id=(\\d+).*", "$1");
        // check_id ties the publish to the check page just fetched; quantity and isTop are passed
        // through as given.
        send(RequestFactory.taskAuthAddRequest("test", productId, "", quantity, isTop).params("check_id", checkId));
        // The lazy .*? stops at the first user_task_id in the list reply, which is taken as the
        // newest task, and only its digits are returned.
        return send(RequestFactory.authTaskRequest("test", 1)).replaceAll("(?s).*?\"user_task_id\":\"(\\d+)\".*", "$1");
    }

    /** The row of rv whose view id shows text, once it is on screen. */
    static View rowWith(RecyclerView rv, int id, String text) {
        // A one-element array, so the lambda can record the row it finds.
        View[] found = new View[1];
        // settle repeats the scan until a row matches, since rows appear only after the list has
        // loaded and been laid out.
        settle(() -> {
            // Only attached children are scanned, so the row must be on screen. If several rows
            // match, the last one wins.
            for (int i = 0; i < rv.getChildCount(); i++) {
                TextView t = rv.getChildAt(i).findViewById(id);
                if (t != null && t.getText().toString().equals(text)) found[0] = rv.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Signs in, opens tab 1 and taps the product: the Intent the tab sent, or null. */
    private static Intent tapProduct(MainActivity main, String title) {
        // Opening tab 1 fills fabuFragment's list, which is where the row is looked up.
        main.findViewById(R.id.fabu_ll).performClick();
        rowWith(MainActivity.fabuFragment.rootView.findViewById(R.id.list_rv), R.id.name_tv, title).performClick();
        // Null when the tap started no activity, as it does when the balance is too low.
        return shadowOf(main).getNextStartedActivity();
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Plays the check page in the popup: its hfb:// calls go to the WebView's client. Returns the popup's view. */
    private static View checkPage() {
        // The check page opens in a PopupWindow, found as the latest one the application has
        // shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        WebView web = popup.getContentView().findViewById(R.id.webview_wv);
        Matcher calls = Pattern.compile("hfb://[^']+").matcher(send(OkGo.get(shadowOf(web).getLastLoadedUrl())));
        while (calls.find()) shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, calls.group());
        return popup.getContentView();
    }

    /** Waits for the publish result's dialog, checks its message and confirms it. */
    private static void confirm(String message) {
        // The result dialog appears only after a network reply, so the test waits for it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The neutral button must close the dialog.
        assertFalse(dialog.isShowing());
    }

    private static FabuActivity fabu(Intent intent) {
        FabuActivity fabu = Robolectric.buildActivity(FabuActivity.class, intent).setup().get();
        // content_ll becomes visible once the product detail has loaded. Until then the form is
        // not ready, and the failing-detail test sees it INVISIBLE.
        waitFor(() -> fabu.findViewById(R.id.content_ll).getVisibility() == View.VISIBLE);
        return fabu;
    }

    @Test
    public void aPublishFromTabOneDebitsTheCountAndListsTheTask() {
        UserLoginModel u = signIn("fabu-publisher");
        FabuActivity fabu = fabu(tapProduct(main(), "关注"));
        ((EditText) fabu.findViewById(R.id.input_et)).setText("看看这个 https://v.example.com/u/7 复制打开");
        // Two taps on jia_ibtn raise the count to 3, the quantity the task list shows later.
        fabu.findViewById(R.id.jia_ibtn).performClick();
        fabu.findViewById(R.id.jia_ibtn).performClick();
        assertEquals("30", text(fabu.getWindow().getDecorView(), R.id.sum_tili_tv)); // 3 × 10
        fabu.findViewById(R.id.ljgm_btn).performClick();
        // ok_btn is tapped only after the replayed page calls have run.
        checkPage().findViewById(R.id.ok_btn).performClick();
        // The 30 shown is charged, so the balance falls to 70 both on the server and in UserPrefs.
        confirm("发布成功，消耗30体力");

        assertTrue(fabu.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(fabu).getResultCode());
        assertEquals(70, server.user(u.uid).sub_cash);
        assertEquals("70", UserPrefs.getString(fabu, UserPrefs.subCash));
        String mine = send(RequestFactory.authTaskRequest("test", 1));
        // The reply must carry only the link taken from the pasted text, without the words around
        // it, and the quantity 3.
        assertTrue(mine, mine.contains("\"target_url\":\"https://v.example.com/u/7\"") && mine.contains("\"quantity\":\"3\""));
    }

    @Test
    public void aCountWithTopPastTheBalanceIsRefusedWithTheMessageOnly() {
        UserLoginModel u = signIn("fabu-short");
        FabuActivity fabu = fabu(tapProduct(main(), "关注"));
        ((EditText) fabu.findViewById(R.id.input_et)).setText("https://v.example.com/u/8");
        // top1_ll selects the top option, whose 30 is added to the count's cost.
        fabu.findViewById(R.id.top1_ll).performClick();
        ((IndicatorSeekBar) fabu.findViewById(R.id.seekbar)).setProgress(10f); // all the balance pays for
        // A count of 10 at 10 each costs 100, and top adds 30, giving 130 against a balance of
        // 100.
        assertEquals("100 + 30 = 130", text(fabu.getWindow().getDecorView(), R.id.sum_tili_tv));
        fabu.findViewById(R.id.ljgm_btn).performClick();
        checkPage().findViewById(R.id.ok_btn).performClick();
        // The refusal shows only as the dialog: the form stays open, nothing is charged and no
        // task is listed.
        confirm("体力不足，本次发布需要130体力");

        assertFalse(fabu.isFinishing());
        assertEquals(100, server.user(u.uid).sub_cash);
        assertTrue(send(RequestFactory.authTaskRequest("test", 1)).contains("\"items\":[]"));
    }

    @Test
    public void aVendorProductTheUserCannotAffordDoesNotOpen() {
        UserLoginModel u = signIn("fabu-vendor");
        // The balance is set both on the server and locally, so either source shows 30, below the
        // 50 the product needs.
        server.user(u.uid).sub_cash = 30;
        UserPrefs.saveAll(RuntimeEnvironment.getApplication(), new UserPrefs.KeyValue(UserPrefs.subCash, "30"));
        // The tap starts nothing, and a dialog states the price instead.
        assertNull(tapProduct(main(), "代发作品"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("体力不足，需要50体力", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void quickPublishChecksTheLinkAndPublishesOneWithoutTop() {
        UserLoginModel u = signIn("fabu-quick");
        // Started directly with product 202, whose detail shows a cost of 50.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FastFabuActivity.class).putExtra("product_id", "202");
        FastFabuActivity fast = Robolectric.buildActivity(FastFabuActivity.class, intent).setup().get();
        View root = fast.getWindow().getDecorView();
        // tili_nub_tv shows 50 only once the product detail has loaded.
        waitFor(() -> text(root, R.id.tili_nub_tv).equals("50"));
        EditText input = fast.findViewById(R.id.input_et);
        // Text with no link: the check page still opens, but its ok button stays hidden.
        input.setText("没有链接");
        fast.findViewById(R.id.ljgm_btn).performClick();
        assertEquals(View.GONE, checkPage().findViewById(R.id.ok_btn).getVisibility());

        input.setText("https://v.example.com/w/9");
        fast.findViewById(R.id.ljgm_btn).performClick();
        checkPage().findViewById(R.id.ok_btn).performClick();
        // 50 is charged, taking the balance from 100 to 50. The task appears in the authVtask list
        // with quantity 1, since quick publish has no count or top.
        confirm("发布成功，消耗50体力");
        assertEquals(Activity.RESULT_OK, shadowOf(fast).getResultCode());
        assertEquals(50, server.user(u.uid).sub_cash);
        String quick = send(RequestFactory.authVtaskRequest("test", 1));
        assertTrue(quick, quick.contains("\"target_url\":\"https://v.example.com/w/9\"") && quick.contains("\"quantity\":\"1\""));
    }

    @Test
    public void aProductListThatFailsIsAskedForOnce() {
        signIn("fabu-offline-list");
        MainActivity main = main();
        // The list request made when the tab opens fails once, and a toast reports it.
        assertEquals(1, callsWhileDown("product/list", () -> main.findViewById(R.id.fabu_ll).performClick()));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
        // After the failure, a pull-down refresh loads the list, so the row appears.
        MainActivity.fabuFragment.onRefresh(); // pulled down
        rowWith(MainActivity.fabuFragment.rootView.findViewById(R.id.list_rv), R.id.name_tv, "关注");
    }

    @Test
    public void aPublishThatFailsIsSentOnce() {
        UserLoginModel u = signIn("fabu-offline");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FabuActivity.class).putExtra("product_id", "101");
        AtomicReference<FabuActivity> got = new AtomicReference<>();
        // FabuActivity asks for the product detail during setup. While that request fails it is
        // made once, and the form stays INVISIBLE.
        assertEquals(1, callsWhileDown("product/auth_detail", () -> got.set(Robolectric.buildActivity(FabuActivity.class, intent).setup().get())));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
        FabuActivity fabu = got.get();
        assertEquals(View.INVISIBLE, fabu.findViewById(R.id.content_ll).getVisibility());
        fabu.findViewById(R.id.ljgm_btn).performClick(); // fetches the detail again
        // After the retry, the form shows.
        waitFor(() -> fabu.findViewById(R.id.content_ll).getVisibility() == View.VISIBLE);

        ((EditText) fabu.findViewById(R.id.input_et)).setText("https://v.example.com/u/9");
        fabu.findViewById(R.id.ljgm_btn).performClick();
        View page = checkPage();
        // A failed publish is toasted and not repeated, and the form stays open.
        assertEquals(1, callsWhileDown("task/auth_add", () -> page.findViewById(R.id.ok_btn).performClick()));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
        assertFalse(fabu.isFinishing());
        // The refresh icon asks user/auth_cash once; the balance stays at 100 because nothing was
        // charged.
        assertEquals(1, callsWhileDown("user/auth_cash", () -> fabu.findViewById(R.id.toolbar_right_shuaxin_iv).performClick()));
        assertEquals(100, server.user(u.uid).sub_cash);
    }

    @Test
    public void aQuickPublishThatFailsIsSentOnce() {
        UserLoginModel u = signIn("fabu-quick-offline");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FastFabuActivity.class).putExtra("product_id", "202");
        AtomicReference<FastFabuActivity> got = new AtomicReference<>();
        assertEquals(1, callsWhileDown("product/auth_detail", () -> got.set(Robolectric.buildActivity(FastFabuActivity.class, intent).setup().get())));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
        FastFabuActivity fast = got.get();
        fast.findViewById(R.id.help_iv).performClick(); // no detail yet: no help page
        // With no detail loaded, tapping help starts no activity.
        assertNull(shadowOf(fast).getNextStartedActivity());
        fast.findViewById(R.id.ljgm_btn).performClick(); // fetches the detail again
        waitFor(() -> text(fast.getWindow().getDecorView(), R.id.tili_nub_tv).equals("50"));

        ((EditText) fast.findViewById(R.id.input_et)).setText("https://v.example.com/w/10");
        fast.findViewById(R.id.ljgm_btn).performClick();
        View page = checkPage();
        assertEquals(1, callsWhileDown("task/auth_add", () -> page.findViewById(R.id.ok_btn).performClick()));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
        assertFalse(fast.isFinishing());
        // The failed publish charged nothing.
        assertEquals(100, server.user(u.uid).sub_cash);
    }

    /**
     * Plays the check page's bridge in the popup: a page from elsewhere is not heard, a fetch the page
     * asks for that fails is sent once, and a cookie header's pairs reach the server as cookies.
     */
    private static void bridge(View popup) {
        WebView web = popup.findViewById(R.id.webview_wv);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String own = shadowOf(web).getLastLoadedUrl();
        web.loadUrl("https://elsewhere.example/page.html");
        client.shouldOverrideUrlLoading(web, "hfb://checkOk");
        assertEquals(View.GONE, popup.findViewById(R.id.ok_btn).getVisibility());

        // Back on its own page, the bridge answers again.
        web.loadUrl(own);
        // The fetch target is the stub server's probe path, URL-encoded into the url parameter.
        String probe = "hfb://requestURL?url=" + URLEncoder.encode(server.baseUrl() + "probe", StandardCharsets.UTF_8);
        // A get that the page asks for and that fails is made once and toasted.
        assertEquals(1, callsWhileDown("probe", () -> client.shouldOverrideUrlLoading(web, probe + "&method=get&callback=cb")));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());

        AtomicReference<Map<String, String>> cookies = new AtomicReference<>();
        // A temporary route records the cookies the request arrives with, copied into a new
        // HashMap.
        server.route("probe", r -> {
            cookies.set(new HashMap<>(r.cookies));
            return ApiServer.html("ok");
        });
        try {
            // The header parameter is URL-encoded JSON; its Cookie value "a=1; b=2" must arrive
            // split into cookies a and b.
            client.shouldOverrideUrlLoading(web, probe + "&method=post&callback=cb&header="
                    + URLEncoder.encode("{\"Cookie\":\"a=1; b=2\"}", StandardCharsets.UTF_8));
            waitFor(() -> cookies.get() != null);
        } finally {
            // Cleared in finally, so the recording handler is removed even if the wait fails.
            server.route("probe", null);
        }
        assertEquals("1", cookies.get().get("a"));
        assertEquals("2", cookies.get().get("b"));
    }

    @Test
    public void theCheckPagesBridgeAnswersOnlyTheirOwnPage() {
        signIn("fabu-bridge");
        // FabuActivity is opened directly with product 101, skipping the tab.
        FabuActivity fabu = fabu(new Intent(RuntimeEnvironment.getApplication(), FabuActivity.class).putExtra("product_id", "101"));
        ((EditText) fabu.findViewById(R.id.input_et)).setText("https://v.example.com/u/10");
        fabu.findViewById(R.id.ljgm_btn).performClick();
        // The latest popup is the check page the button has just opened.
        bridge(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());

        // Signs in as a second user, so the quick publish half runs on its own account.
        signIn("fabu-quick-bridge");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FastFabuActivity.class).putExtra("product_id", "202");
        FastFabuActivity fast = Robolectric.buildActivity(FastFabuActivity.class, intent).setup().get();
        waitFor(() -> text(fast.getWindow().getDecorView(), R.id.tili_nub_tv).equals("50"));
        ((EditText) fast.findViewById(R.id.input_et)).setText("https://v.example.com/w/11");
        fast.findViewById(R.id.ljgm_btn).performClick();
        bridge(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
    }
}
