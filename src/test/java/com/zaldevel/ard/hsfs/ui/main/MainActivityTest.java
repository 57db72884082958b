/*
 * Checks where MainActivity lands and what it starts for a tourist and for a signed-in user, plus
 * the update prompt driven by the server's update record. MainActivity.viewPager is a static
 * field, so the tests read the current page straight from it, and values carry over between
 * activities built within one test. startedVideo() consumes the next recorded start and so
 * observes each tutorial video once. The update tests set the record with server.setUpdate; the
 * @After method clears it so later tests start without an update. loginPrompt() is the
 * application's latest popup, so null means no popup was shown in the test.
 */
package com.zaldevel.ard.hsfs.ui.main;

import static com.zaldevel.ard.hsfs.ui.main.StartAppTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.widget.PopupWindow;

import com.zaldevel.ard.hsfs.MainApplication;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.ServerTest;
import com.zaldevel.ard.hsfs.network.model.user_login.UserLoginModel;
import com.zaldevel.ard.hsfs.ui.setting.VideoActivity;
import com.zaldevel.ard.hsfs.utils.Base64Utils;
import com.zaldevel.ard.hsfs.utils.Md5Utils;
import com.zaldevel.ard.hsfs.utils.UserPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTest {

    private static MainActivity start() {
        // No intent is passed, as when the launcher starts it.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static PopupWindow loginPrompt() {
        // Returns null when no popup has been shown during the test, which the signed-in test
        // relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String startedVideo(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Each call takes one recorded start, so successive calls see successive starts and null
        // once none remain.
        if (intent == null) return null;
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("filepath");
    }

    @Test
    public void touristLandsOnPublishBehindTheLoginPromptAndSeesEachTutorialOnce() {
        MainActivity activity = start();
        View root = activity.getWindow().getDecorView();
        // A tourist lands on page 1.
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
        assertEquals("android.resource://com.zaldevel.ard.hsfs/2131492864", startedVideo(activity));
        // waitForText returns every visible text once the awaited one appears, and finding "业务"
        // among them shows the page has loaded.
        assertTrue(waitForText(root, "关注主播").contains("业务"));
        assertTrue(loginPrompt().isShowing());
        loginPrompt().dismiss();

        // The first tap on tab 0 plays the second tutorial; after that tabs 0, 2, 3, 4 ask to log in.
        activity.findViewById(R.id.task_ll).performClick();
        assertEquals("android.resource://com.zaldevel.ard.hsfs/2131492865", startedVideo(activity));
        // After the second tutorial, each of these four tabs only shows the login popup and leaves
        // the pager on page 1.
        for (int tab : new int[]{R.id.task_ll, R.id.fuli_ll, R.id.jilu_ll, R.id.wode_ll}) {
            activity.findViewById(tab).performClick();
            assertTrue(loginPrompt().isShowing());
            loginPrompt().dismiss();
            assertEquals(1, MainActivity.viewPager.getCurrentItem());
        }
        assertNull(startedVideo(activity));
        // A new MainActivity starts no tutorial either, so the tutorial state outlives the
        // activity.
        assertNull(startedVideo(start()));
    }

    @Test
    public void signedInUserLandsOnRecordsUntilTheGuideIsClosedAndSwitchesTabs() {
        UserLoginModel user = signIn("main-tabs");
        server.user(user.uid).sub_cash = 345; // the stamina bar shows the server's balance
        MainActivity activity = start();
        View root = activity.getWindow().getDecorView();
        assertNull(startedVideo(activity));
        // A signed-in user lands on page 3 while the guide layer is up.
        assertEquals(3, MainActivity.viewPager.getCurrentItem());
        waitForText(root, "还没有发布过任务");

        // Closing the guide stores "1" under tutorial1 and hides popLayout.
        activity.findViewById(R.id.wzdl_iv).performClick();
        assertEquals("1", UserPrefs.getString(activity, UserPrefs.tutorial1));
        assertEquals(View.GONE, activity.popLayout.getVisibility());

        // The fuli_v marker shows until page 2 is first opened.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fuli_v).getVisibility());
        activity.findViewById(R.id.fuli_ll).performClick();
        assertEquals(2, MainActivity.viewPager.getCurrentItem());
        assertEquals(View.GONE, activity.findViewById(R.id.fuli_v).getVisibility());
        waitForText(root, "参与需要10体力");

        activity.findViewById(R.id.wode_ll).performClick();
        assertEquals(4, MainActivity.viewPager.getCurrentItem());
        assertTrue(waitForText(root, "UID:" + user.uid).contains("tester"));

        activity.findViewById(R.id.task_ll).performClick();
        assertEquals(0, MainActivity.viewPager.getCurrentItem());
        // The balance set on the server above must appear on page 0.
        waitForText(root, "345");

        activity.findViewById(R.id.fabu_ll).performClick();
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
        // Null here means no login popup was shown at all to the signed-in user.
        assertNull(loginPrompt());

        activity.onActivityResult(10007, Activity.RESULT_OK, null); // stamina bought: back to earning
        assertEquals(0, MainActivity.viewPager.getCurrentItem());
        activity.onActivityResult(10005, 10005, null); // logged out in the settings
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
        // After the logout result, a new MainActivity also lands on page 1.
        start();
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
    }

    @Test
    public void updatePromptShowsOnlyWhenStitMatchesTheSignedUrl() {
        String url = server.baseUrl() + "static/update.apk";
        String ddd = Base64.encodeToString(url.getBytes(), Base64.NO_WRAP);
        // The record is signed with a salt other than MainApplication.signSalt, so the app must
        // show no update dialog; ddd is the URL in Base64.
        server.setUpdate(Md5Utils.md5(url + "another salt" + "123456789...", true), ddd, "", "");
        MainActivity activity = start();
        waitForText(activity.getWindow().getDecorView(), "关注主播"); // the first screen has loaded
        assertNull(ShadowDialog.getLatestDialog());

        // Re-signed with MainApplication.signSalt and given a Base64 title and notes, the same URL
        // must now bring up the dialog after a tap on fabu_ll.
        server.setUpdate(Md5Utils.md5(url + MainApplication.signSalt + "123456789...", true), ddd,
                Base64Utils.encode("修复了一些问题"), Base64Utils.encode("新版本"));
        activity.findViewById(R.id.fabu_ll).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog must show the title, the notes and the "更新" button.
        assertTrue(StartAppTest.texts(dialog.getWindow().getDecorView()).containsAll(
                Arrays.asList("新版本", "修复了一些问题", "更新")));
    }

    @After
    public void noUpdate() {
        // Cleared under the store's lock so no other test starts with an update record.
        synchronized (server.store) { server.store.update = null; }
    }

    @Test
    public void startingWhileTheServerIsDownAsksForTheUserAndLoginInfoOnce() {
        int[] userInfo = new int[1];
        // The inner count of user/userInfoDDD is taken inside the outer count of public/loginC;
        // the array carries it out of the lambda, and both must be one.
        assertEquals(1, callsWhileDown("public/loginC", () -> userInfo[0] = callsWhileDown("user/userInfoDDD", MainActivityTest::start)));
        assertEquals(1, userInfo[0]);
    }

    @Test
    public void userInfoWithoutAnUpdateUrlPromptsNothing() {
        // An empty signature and a null URL must not bring up any prompt.
        server.setUpdate("", null, "", "");
        start();
        // There is nothing to wait for, so the main looper is settled for a fixed second of wall
        // time before checking.
        long end = System.currentTimeMillis() + 1000;
        settle(() -> System.currentTimeMillis() > end);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFailedUpdateDownloadClosesItsDialogAndThePromptComesBack() {
        String url = server.baseUrl() + "update/gone.apk";
        server.setUpdate(Md5Utils.md5(url + MainApplication.signSalt + "123456789...", true),
                Base64.encodeToString(url.getBytes(), Base64.NO_WRAP), "", "");
        // The permission is granted up front so the download starts without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = start();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button starts the download and its own dialog.
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != prompt);
        Dialog download = ShadowDialog.getLatestDialog();
        // The download to update/gone.apk fails; its dialog must close and the network-error toast
        // appear.
        waitFor(() -> !download.isShowing());
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.fabu_ll).performClick();
        // A later tap on fabu_ll must bring up a dialog other than the closed download dialog, and
        // it must be showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != download);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
