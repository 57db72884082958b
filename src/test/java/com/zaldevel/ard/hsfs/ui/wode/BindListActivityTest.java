/*
 * Drives the video-work binding screens end to end in Robolectric against the stub server. Each
 * test first sets up a user in the server's Store. It then opens the list the way the "my" tab
 * opens it, clicks through, and checks both the Store and the app's caches. work() and open()
 * build the server-side data and the activity, and upload() plays the upload web page. The failure
 * tests wrap one action in callsWhileDown for one route, then expect a count of exactly 1 and the
 * network-error toast.
 */
package com.zaldevel.ard.hsfs.ui.wode;

import static com.zaldevel.ard.hsfs.ui.home.HomeActivityTest.row;
import static com.zaldevel.ard.hsfs.ui.home.HomeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.ServerTest;
import com.zaldevel.ard.hsfs.network.ApiRequests;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.user_auth_userinfo.UserAuthUserinfoModel;
import com.zaldevel.ard.hsfs.ui.home.HomeActivity;
import com.zaldevel.ard.hsfs.ui.home.HomeActivityTest;
import com.zaldevel.ard.hsfs.ui.task.TaskAdapter;
import com.zaldevel.ard.hsfs.utils.cache.BindCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class BindListActivityTest extends ServerTest {

    /**
     * Appends a video work to u.works and returns it, so an open() after it lists the work. bid
     * counts up from 1000 by the number of works u already holds: the first is 1000, the second
     * 1001.
     */
    private static Store.Work work(Store.User u, String name, boolean used) {
        Store.Work w = new Store.Work();
        w.bid = 1000 + u.works.size();
        w.type = "video";
        w.user_name = name;
        w.header_img = "";
        w.used = used;
        u.works.add(w);
        return w;
    }

    /** The list of the video works, opened from the "my" tab. */
    private static BindListActivity open(Store.User u) {
        // Clicking row 0 of the my tab's bind kinds makes the home screen start BindListActivity.
        // That intent is taken from HomeActivity.instance's shadow and built through setup,
        // because Robolectric does not launch started activities itself.
        RecyclerView kinds = HomeActivityTest.myTab(u).findViewById(R.id.bind_rv);
        row(kinds, 0).findViewById(R.id.item_ll).performClick();
        return Robolectric.buildActivity(BindListActivity.class, shadowOf(HomeActivity.instance).getNextStartedActivity()).setup().get();
    }

    @Test
    public void switchingTheActiveWorkChangesWhichOneIsUsed() {
        Store.User u = HomeActivityTest.phoneUser("bind-switch");
        work(u, "first", true);
        Store.Work second = work(u, "second", false);
        BindListActivity a = open(u);
        RecyclerView works = a.findViewById(R.id.recycler_rv);
        settle(() -> works.getAdapter().getItemCount() == 3); // two works and the footer
        // A count of 3 leaves no room for a header row, so row 0 is the first work and row 1 is
        // "second".
        assertEquals("second", text(row(works, 1), R.id.title_tv));

        // Tapping the status icon of the unused work makes it the active one. The test waits for
        // the adapter's selectedPosition to reach 1 before reading the Store, where
        // usedWork("video") must be that same object and the shared TaskAdapter.userName must
        // follow it.
        row(works, 1).findViewById(R.id.status_iv).performClick();
        settle(() -> a.adapter.selectedPosition == 1);
        assertSame(second, u.usedWork("video"));
        assertEquals("second", TaskAdapter.userName);
    }

    /** Types the link, commits and confirms on the upload page, run as a browser would: each of the
     *  app's links it goes to. Returns the upload dialog. */
    private static AlertDialog upload(BindActivity a, String link) throws Exception {
        ((EditText) a.findViewById(R.id.input_et)).setText(link);
        a.findViewById(R.id.commit_cv).performClick();
        WebView page = a.uploader.webView;
        String html = new OkHttpClient().newCall(new Request.Builder().url(shadowOf(page).getLastLoadedUrl()).build()).execute().body().string();
        Matcher m = Pattern.compile("'(hufenbao-new://[^']*)'").matcher(html);
        while (m.find()) shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, m.group(1));
        // The links are expected to leave the upload dialog showing; its neutral button confirms
        // the upload.
        AlertDialog upload = (AlertDialog) ShadowDialog.getLatestDialog();
        upload.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        return upload;
    }

    @Test
    public void aWorkBoundThroughTheUploadPageCountsAsBound() throws Exception {
        Store.User u = HomeActivityTest.phoneUser("bind-create");
        // Clearing u.bound starts the user with nothing bound, so the is_bind of "1" checked at
        // the end can only come from this flow.
        u.bound.clear();
        BindListActivity list = open(u);
        list.findViewById(R.id.commit_cv).performClick();
        Intent request = shadowOf(list).getNextStartedActivity();
        BindActivity a = Robolectric.buildActivity(BindActivity.class, request).setup().get();
        AlertDialog upload = upload(a, "https://video.example/alice");
        // The wait needs a dialog other than the upload one, because the upload dialog is itself
        // an AlertDialog and would satisfy the instanceof check at once.
        settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != upload); // the success message
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(a.isFinishing());
        assertEquals("alice", u.usedWork("video").user_name);

        // BindActivity's result is handed to the list by hand. The list must then finish, and the
        // first cached bind must read "1".
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        assertTrue(list.isFinishing());
        assertEquals("1", BindCache.getBinds().get(0).is_bind);
    }

    @Test
    public void aFailedListLoadIsReportedOnceAndAFailedUserInfoLoadIsNotSentAgain() {
        Store.User u = HomeActivityTest.phoneUser("bind-down");
        work(u, "first", true);
        AtomicReference<UserAuthUserinfoModel> info = new AtomicReference<>();
        // Fetches the user info straight from the API, so the test can build the intent the my tab
        // would send without opening the tab.
        ApiRequests.userInfo("test", CacheMode.NO_CACHE).execute(new JsonCallback<VipResponse<UserAuthUserinfoModel>>() {
            @Override
            public void onSuccess(Response<VipResponse<UserAuthUserinfoModel>> response) {
                info.set(response.body().data);
            }
        });
        waitFor(() -> info.get() != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindListActivity.class).putExtra("item", info.get().bind_init.get(0)); // as the "my" tab opens it
        // With the bind-photo route down, building the list must call that route exactly once and
        // show the network-error toast.
        assertEquals(1, callsWhileDown("user/auth_getbindphoto", () -> Robolectric.buildActivity(BindListActivity.class, intent).setup()));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());

        BindCache.setBinds(new ArrayList<>()); // no binds kept: the list fetches the user info
        // This time the user-info route is down, and it too must be called only once.
        assertEquals(1, callsWhileDown("user/auth_userinfo", () -> Robolectric.buildActivity(BindListActivity.class, intent).setup()));
    }

    @Test
    public void aFailedBindingIsReportedOnce() {
        Store.User u = HomeActivityTest.phoneUser("bind-create-down");
        u.bound.clear();
        BindListActivity list = open(u);
        list.findViewById(R.id.commit_cv).performClick();
        BindActivity a = Robolectric.buildActivity(BindActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // upload() throws checked exceptions, which the lambda cannot, so they are rethrown
        // unchecked.
        assertEquals(1, callsWhileDown("user/auth_create_bind", () -> {
            try {
                upload(a, "https://video.example/bob");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
        // A failed bind leaves BindActivity open.
        assertFalse(a.isFinishing());
    }
}
