/*
 * Walks the settings screen from the my tab. It binds an Alipay payee through
 * TixianEditZFBActivity and sees it on the settings page after a resume. It then logs out and
 * signs up again on the locked sign-up screen that home opens. Results between activities are
 * passed by hand with receiveResult, in the order the app would get them. The Store's payees and
 * sessions are checked directly.
 */
package com.zaldevel.ard.hsfs.ui.wode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.ServerTest;
import com.zaldevel.ard.hsfs.ui.home.HomeActivity;
import com.zaldevel.ard.hsfs.ui.home.HomeActivityTest;
import com.zaldevel.ard.hsfs.ui.login.RegistActivity;
import com.zaldevel.ard.hsfs.ui.login.RegistActivityTest;
import com.zaldevel.ard.hsfs.ui.tixian.TixianEditZFBActivity;
import com.zaldevel.ard.hsfs.utils.UserPrefs;
import com.zaldevel.ard.hsfs.utils.cache.BindCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PhoneApi;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest extends ServerTest {

    /**
     * Fills both copies of the name and the account, then taps save. A mismatched pair gives a
     * toast instead of the confirmation dialog.
     */
    private static void type(TixianEditZFBActivity a, String name, String name2, String account, String account2) {
        ((EditText) a.findViewById(R.id.name_et)).setText(name);
        ((EditText) a.findViewById(R.id.name2_et)).setText(name2);
        ((EditText) a.findViewById(R.id.account_et)).setText(account);
        ((EditText) a.findViewById(R.id.account2_et)).setText(account2);
        a.findViewById(R.id.save_cv).performClick();
    }

    @Test
    public void aSavedAlipayAccountShowsAsBoundAndLoggingOutEndsTheSessionAndLocksOnSignUp() {
        Store.User u = HomeActivityTest.phoneUser("set-alipay");
        HomeActivityTest.myTab(u).findViewById(R.id.set_iv).performClick();
        HomeActivity home = HomeActivity.instance;
        ShadowActivity.IntentForResult toSet = shadowOf(home).getNextStartedActivityForResult();
        // Settings is started for result with request code 10001. Its result later leads home to
        // start sign-up with 10002.
        assertEquals(10001, toSet.requestCode);
        ActivityController<SetActivity> set = Robolectric.buildActivity(SetActivity.class, toSet.intent).setup();
        TextView alipay = set.get().findViewById(R.id.zfb_tv);
        assertEquals(View.VISIBLE, set.get().findViewById(R.id.content_set_zfb).getVisibility());
        // No payee exists yet, so the Alipay line is empty even though its section is visible.
        assertEquals("", alipay.getText().toString());

        set.get().findViewById(R.id.zfb_ll).performClick();
        Intent edit = shadowOf(set.get()).getNextStartedActivity();
        TixianEditZFBActivity a = Robolectric.buildActivity(TixianEditZFBActivity.class, edit).setup().get();
        type(a, "Tester", "Testr", "tester@example.com", "tester@example.com");
        // The two names differ by one letter, so the save is refused with the mismatch toast.
        assertEquals("两次真实姓名不一致！", ShadowToast.getTextOfLatestToast());
        type(a, "Tester", "Tester", "tester@example.com", "tester@example.com");
        settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(a.isFinishing());
        // The payee is stored under key 1 as name and account, and the cached withdraw info must
        // mark it bound.
        assertArrayEquals(new String[]{"Tester", "tester@example.com"}, u.payees.get(1));
        assertEquals(1, BindCache.getTixianInfos().get(0).is_bind);

        // The settings page was built before the save; pausing and resuming it must make the
        // Alipay line show the new account.
        set.pause().resume();
        assertEquals("tester@example.com", alipay.getText().toString());

        set.get().findViewById(R.id.exit_ll).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Logout finishes settings later, hence the wait. The session map is read under the
        // store's lock, the same lock the test holds while reading it.
        settle(set.get()::isFinishing);
        assertFalse(UserPrefs.isLoggedIn());
        synchronized (server.store) {
            assertFalse(server.store.sessions.containsValue(u));
        }

        // Handing settings' result to home must make home start RegistActivity for result 10002
        // with isLock set.
        shadowOf(home).receiveResult(toSet.intent, shadowOf(set.get()).getResultCode(), shadowOf(set.get()).getResultIntent());
        ShadowActivity.IntentForResult toRegist = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(10002, toRegist.requestCode);
        assertTrue(toRegist.intent.getBooleanExtra("isLock", false));
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, toRegist.intent).setup().get();
        // A code is sent for a new number and typed in with a password. Sign-up must finish, and
        // once its result reaches home, home stays open with a session for that number.
        RegistActivityTest.type(regist, R.id.input_yzm_et, RegistActivityTest.sendCode(regist, "13900000021", PhoneApi.REGISTER));
        RegistActivityTest.type(regist, R.id.input_pwd_et, "secret21");
        regist.findViewById(R.id.next_btn).performClick();
        waitFor(regist::isFinishing);
        shadowOf(home).receiveResult(toRegist.intent, shadowOf(regist).getResultCode(), shadowOf(regist).getResultIntent());
        assertFalse(home.isFinishing());
        assertTrue(UserPrefs.isLoggedIn());
        assertEquals("13900000021", server.store.sessions.get(UserPrefs.getToken()).phone);
    }
}
