package com.zaldevel.ard.hsfs.ui.home;

import static com.zaldevel.ard.hsfs.ui.home.HomeActivityTest.row;
import static com.zaldevel.ard.hsfs.ui.home.HomeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.ServerTest;
import com.zaldevel.ard.hsfs.ui.main.MainActivity;
import com.zaldevel.ard.hsfs.ui.task.FabuActivityTest;
import com.zaldevel.ard.hsfs.utils.Base64Utils;
import com.zaldevel.ard.hsfs.utils.UserPrefs;
import com.zaldevel.ard.hsfs.widget.popup.tag.TagAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class TaskFragmentTest extends ServerTest {

    private MainActivity activity;
    private TaskFragment tab;
    /**
     * -1 means nothing has been read yet; pageReads sets it at the read made when the task starts.
     */
    private int before = -1; // the check page's first count

    /** Another signed-in user publishes a follow task for 2 doers, as tab 1 does; returns its id. */
    private static String publish(String productId, String publisher) {
        // signIn makes the publisher the stored user, so the publish goes out as that user;
        // openTab signs in the doer only afterwards.
        signIn(publisher);
        return FabuActivityTest.publish(productId, 2, 0);
    }

    /** Starts the app as a new signed-in user and opens tab 0. */
    private Store.User openTab(String openid) {
        Store.User u = server.user(signIn(openid).uid);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.task_ll).performClick();
        tab = MainActivity.homeFragment;
        // Three platforms loaded marks the tab as ready; tests then wait for their own task row.
        settle(() -> tab.platforms.size() == 3);
        return u;
    }

    /**
     * Linear search that skips null items; -1 means absent, which the tests use to see a finished
     * or given-up task leave the list.
     */
    private int position(String userTaskId) {
        for (int i = 0; i < tab.listAdapter.getItemCount(); i++)
            if (tab.listAdapter.getItem(i) != null && userTaskId.equals(tab.listAdapter.getItem(i).user_task_id)) return i;
        return -1;
    }

    private static String get(String url) throws Exception {
        // A plain OkHttpClient outside the app, used to fetch the check page and to visit the
        // target as the user would.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    /** 做任务 on the listed task; the check page runs as a browser would: it asks for the target (requestURL). */
    private WebView startTask(String userTaskId) throws Exception {
        settle(() -> position(userTaskId) >= 0);
        row(tab.rootView.findViewById(R.id.list_rv), position(userTaskId)).findViewById(R.id.task_start_ll).performClick();
        settle(() -> tab.webTaskDialog != null);
        WebView page = tab.webTaskDialog.webView;
        Matcher m = Pattern.compile("'(hfb://requestURL[^']*)'").matcher(get(shadowOf(page).getLastLoadedUrl()));
        assertTrue(m.find());
        // Handing the link to the client stands in for a click on the link in a browser.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, m.group(1));
        pageReads(page);
        // The first read only records the starting count, so the button has not yet moved on to
        // its check step.
        assertEquals("开始任务", tab.webTaskDialog.startButton.getText().toString());
        return page;
    }

    /**
     * The page's script (no JavaScript runs here): it reads the count in the target the app hands its
     * callback, then reports it, and whether it grew since the first read.
     */
    private void pageReads(WebView page) {
        settle(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:cb('"));
        String url = shadowOf(page).getLastLoadedUrl();
        // The loaded URL has the form javascript:cb('…'): 15 characters of prefix and 2 of closing
        // quote and parenthesis are cut off before decoding.
        Matcher m = Pattern.compile("fans (\\d+)").matcher(Base64Utils.decode(url.substring(15, url.length() - 2)));
        // A target with no fans count gives -1, which never passes.
        int n = m.find() ? Integer.parseInt(m.group(1)) : -1;
        // Example: the first read finds fans 0, sets before to 0 and passes; after a follow the
        // target says fans 1, and 1 > 0 gives ok; without a follow it says fans 0 again and gives
        // no.
        boolean ok = n >= 0 && (before < 0 || n > before);
        if (before < 0) before = n;
        page.loadUrl("about:blank"); // so the next read is told apart
        // setPostParm passes the count before checkOk gives the verdict.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "hfb://setPostParm?init_num=" + n);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "hfb://checkOk?ok=" + (ok ? "ok" : "no"));
    }

    @Test
    public void anotherUsersTaskDoneOnItsPlatformCreditsItsRewardOnce() throws Exception {
        String id = publish("101", "earn-done-publisher");
        Store.User u = openTab("earn-doer");
        // Captured before the task, so the reward is checked as a difference.
        long balance = u.sub_cash;
        settle(() -> position(id) >= 0);
        View row = row(tab.rootView.findViewById(R.id.list_rv), position(id));
        assertEquals("关注", text(row, R.id.title_name_tv));
        // The 10 shown here is the reward the balance + 10 checks below expect.
        assertEquals("10体力", text(row, R.id.tili_tv));

        WebView page = startTask(id);
        tab.webTaskDialog.startButton.performClick(); // 开始任务: the target opens in its platform's app
        Intent follow = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, follow.getAction());
        get(follow.getDataString()); // the user follows it there
        assertEquals("完成校验", tab.webTaskDialog.startButton.getText().toString());
        tab.webTaskDialog.startButton.performClick();
        pageReads(page);

        // Waits for both the credit and the row leaving the list, since either can happen first.
        settle(() -> u.sub_cash == balance + 10 && position(id) < 0);
        assertEquals(String.valueOf(balance + 10), UserPrefs.getString(activity, UserPrefs.subCash));
        settle(() -> text(tab.rootView, R.id.toolbar_tili_tv).equals(String.valueOf(balance + 10)));
        tab.finishTask(); // a second finish is refused
        settle(() -> "该任务已完成或已结束".equals(ShadowToast.getTextOfLatestToast()));
        // The balance is still only 10 up, so the refused second finish paid nothing.
        assertEquals(balance + 10, u.sub_cash);
    }

    @Test
    public void aCheckThatSeesNoFollowCancelsTheTaskAndClosingGivesItUp() throws Exception {
        String id = publish("101", "earn-failed-publisher");
        Store.User u = openTab("earn-failer");
        long balance = u.sub_cash;
        WebView page = startTask(id);
        // Start, then check, with no visit to the target in between, so the count read stays the
        // same and checkOk gets no.
        tab.webTaskDialog.startButton.performClick(); // the user doesn't follow
        tab.webTaskDialog.startButton.performClick();
        pageReads(page);

        // The server records one failed check for this task.
        settle(() -> server.earn.fails(id) == 1);
        assertEquals(View.GONE, tab.webTaskDialog.startButton.getVisibility());
        assertEquals(balance, u.sub_cash);
        tab.webTaskDialog.closeButton.performClick(); // 取消该任务？ 确定
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The confirm button sits in BUTTON_NEUTRAL, the slot DialogBuilder uses for its positive
        // button; pressing it gives the task up and removes it from the list.
        settle(() -> position(id) < 0);
    }

    @Test
    public void draggingATagReordersThePlatformsButNotPastTheFirst() {
        String live = publish("201", "earn-live-publisher"), video = publish("101", "earn-video-publisher");
        openTab("earn-tags");
        settle(() -> position(live) >= 0 && position(video) >= 0); // 推荐: every platform's tasks
        tab.rootView.findViewById(R.id.tag_edit_tv).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView grid = popup.getContentView().findViewById(R.id.taglist_rv);
        TagAdapter tags = (TagAdapter) grid.getAdapter();
        // The second move asks for index 0, yet the row below still starts with 推荐, so a tag is
        // never moved in front of the first place.
        tags.onItemMove(2, 1); // what ItemDragCallback reports for a drag of 直播 onto 短视频
        tags.onItemMove(1, 0);
        popup.dismiss();
        RecyclerView tagRow = tab.rootView.findViewById(R.id.tag_rv);
        assertEquals("推荐", text(row(tagRow, 0), R.id.name_tv));
        assertEquals("直播", text(row(tagRow, 1), R.id.name_tv));
        assertEquals("短视频", text(row(tagRow, 2), R.id.name_tv));

        row(tagRow, 1).performClick();
        // The second tag now selects platform "2", whose list holds the live task but not the
        // video one.
        assertEquals("2", tab.platformId);
        settle(() -> position(live) >= 0 && position(video) < 0);
    }

    @Test
    public void aTaskServedWithoutPlatformOrProductShowsBlankOverTheRowBeforeIt() {
        String id = publish("101", "earn-bare-publisher");
        openTab("earn-bare");
        settle(() -> position(id) >= 0);
        // Row 0 first holds a real task, so its views carry text that a reused holder could keep.
        assertTrue(!text(row(tab.rootView.findViewById(R.id.list_rv), 0), R.id.title_name_tv).isEmpty());
        // Replaces task/list with one item that has only an id and is_top, echoing the requested
        // page (1 by default).
        ApiServer.Handler old = server.route("task/list", r -> new ApiServer.Reply("application/json",
                "{\"code\":1,\"code_str\":\"success\",\"data\":{\"items\":[{\"user_task_id\":\"999999\",\"is_top\":\"0\"}],"
                        + "\"page\":" + r.intParam("page", 1) + ",\"totalPage\":1}}"));
        try {
            // onRefresh reloads the list, so the bare item ends up at position 0 in place of the
            // real one.
            tab.onRefresh();
            settle(() -> position("999999") == 0);
        } finally {
            server.route("task/list", old);
        }
        View row = row(tab.rootView.findViewById(R.id.list_rv), 0);
        assertEquals("", text(row, R.id.title_name_tv));
        assertEquals("", text(row, R.id.tili_tv));
        assertEquals(View.GONE, row.findViewById(R.id.more_ll).getVisibility());
    }

    @Test
    public void aFailedListLoadIsAskedForOnceAndSaysSo() {
        // The count covers the action and the half second after the first request, so an automatic
        // retry would make it 2.
        assertEquals(1, callsWhileDown("task/list", () -> openTab("earn-down")));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCookieHeaderFromThePageReachesTheTargetAsItsOwnCookies() throws Exception {
        String id = publish("101", "earn-cookie-publisher");
        openTab("earn-cookie");
        settle(() -> position(id) >= 0);
        row(tab.rootView.findViewById(R.id.list_rv), position(id)).findViewById(R.id.task_start_ll).performClick();
        settle(() -> tab.webTaskDialog != null);
        WebView page = tab.webTaskDialog.webView;
        Matcher m = Pattern.compile("'(hfb://requestURL[^']*)'").matcher(get(shadowOf(page).getLastLoadedUrl()));
        assertTrue(m.find());
        // The page's link carries an empty JSON header, URL-encoded as header=%7B%7D, which the
        // test swaps out below.
        String empty = "header=" + URLEncoder.encode("{}", StandardCharsets.UTF_8);
        assertTrue(m.group(1).contains(empty));
        // A concurrent map, because the server's handler fills it on another thread while the test
        // polls it.
        Map<String, String> got = new ConcurrentHashMap<>();
        // Records the cookies the target receives, and answers with a count of 0 so the page has
        // something to read.
        ApiServer.Handler old = server.route("task/target", r -> {
            got.putAll(r.cookies);
            return new ApiServer.Reply("text/html", "fans 0");
        });
        try {
            // With a Cookie header of "a=1; b=2" in place of the empty one, the target should
            // receive a and b as two separate cookies.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, m.group(1).replace(empty,
                    "header=" + URLEncoder.encode("{\"Cookie\":\"a=1; b=2\"}", StandardCharsets.UTF_8)));
            settle(() -> !got.isEmpty());
        } finally {
            server.route("task/target", old);
        }
        assertEquals("1", got.get("a"));
        assertEquals("2", got.get("b"));
    }
}
