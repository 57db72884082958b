/*
 * Drives the registration, login and reset screens against the server shared through ServerTest,
 * checking both what the app shows and what the server's store holds afterwards. Each test starts
 * RegistActivity through start() and fills fields with type(). When a verification code is needed,
 * sendCode() taps the send view and reads back the code the server issued. Screens the app would
 * open are built by hand from the intents Robolectric records, and their results are handed back
 * with receiveResult, so each activity sees the same chain a user would. The down-server tests use
 * callsWhileDown to require that each request goes out exactly once and ends in the network-error
 * toast.
 */
package com.zaldevel.ard.hsfs.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zaldevel.ard.hsfs.MainApplication;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.ServerTest;
import com.zaldevel.ard.hsfs.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.PhoneApi;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest extends ServerTest {

    /** Started the way HomeActivity starts it after its first-run result (isLock). */
    private static RegistActivity start() {
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners exist before the tests type or click.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistActivity.class);
        return Robolectric.buildActivity(RegistActivity.class, intent.putExtra("isLock", true)).setup().get();
    }

    /**
     * Casts the found view to EditText, so an id naming any other kind of view throws
     * ClassCastException.
     */
    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the send-code view and returns the code the server keeps for the phone. */
    public static String sendCode(Activity a, String phone, String purpose) {
        type(a, R.id.input_phone_et, phone);
        a.findViewById(R.id.fsyzm_tv).performClick();
        // Waiting on the server's record rather than on the UI means the returned code is the one
        // the server will check for this phone and purpose.
        waitFor(() -> server.smsCode(phone, purpose) != null);
        // Read again because waitFor only reports that the lambda became true; after that wait the
        // result is not null.
        return server.smsCode(phone, purpose);
    }

    private static void waitForToast(String text) {
        // Only the latest toast is compared, exactly.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registeringWithTheServersCodeSignsIn() {
        RegistActivity a = start();
        type(a, R.id.input_yzm_et, sendCode(a, "13900000001", PhoneApi.REGISTER));
        type(a, R.id.input_pwd_et, "secret1");
        // The count is taken before the click, so the final assertion measures exactly one login
        // caused by registering.
        int logins = MainApplication.loginCount;
        a.findViewById(R.id.next_btn).performClick();
        // Finishing marks the end of the register call and its follow-ups; asserting before it
        // would race the network replies.
        waitFor(a::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Going through the token the app stored proves the app kept a session the server
        // recognises for this phone.
        Store.User u = server.store.sessions.get(UserPrefs.getToken());
        assertEquals("13900000001", u.phone);
        assertEquals("secret1", u.password);
        assertEquals(u.uid(), UserPrefs.getUserId()); // user/auth_userinfo answered and kept
        assertEquals(logins + 1, MainApplication.loginCount);
    }

    @Test
    public void aWrongCodeIsRefused() {
        RegistActivity a = start();
        String code = sendCode(a, "13900000002", PhoneApi.REGISTER);
        // Chooses a code that always differs from the real one: if the server issued 000000,
        // 111111 is typed instead.
        type(a, R.id.input_yzm_et, code.equals("000000") ? "111111" : "000000");
        type(a, R.id.input_pwd_et, "secret2");
        a.findViewById(R.id.next_btn).performClick();
        waitForToast("wrong verification code");

        assertFalse(a.isFinishing());
        // The search runs under the store's monitor; null means no account was created for the
        // phone after the refused code.
        synchronized (server.store) {
            assertNull(server.store.find(x -> x.phone.equals("13900000002")));
        }
    }

    @Test
    public void afterAResetTheNewPasswordSignsInAndTheOldOneIsRefused() {
        Store.User u;
        // Seeds an account with a known phone and old password directly in the store, under its
        // lock.
        synchronized (server.store) {
            u = server.store.addUser("3", "");
            u.phone = "13900000003";
            u.password = "old-pass";
        }
        RegistActivity regist = start();
        // Robolectric only records the started intent, so the test builds LoginActivity from it
        // itself.
        regist.findViewById(R.id.dl_ll).performClick();
        Intent toLogin = shadowOf(regist).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        login.findViewById(R.id.zhmm_tv).performClick();
        Intent toReset = shadowOf(login).getNextStartedActivity();
        ResetActivity reset = Robolectric.buildActivity(ResetActivity.class, toReset).setup().get();
        type(reset, R.id.input_yzm_et, sendCode(reset, "13900000003", PhoneApi.RESET));
        type(reset, R.id.input_pwd_et, "new-pass");
        reset.findViewById(R.id.next_btn).performClick();
        waitFor(reset::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        // Delivers the reset screen's result to login as onActivityResult would, so login
        // continues from the state a real return leaves.
        shadowOf(login).receiveResult(toReset, Activity.RESULT_OK, shadowOf(reset).getResultIntent());

        type(login, R.id.input_phone_et, "13900000003");
        type(login, R.id.input_pwd_et, "old-pass");
        login.findViewById(R.id.next_btn).performClick();
        waitForToast("wrong phone number or password");
        assertFalse(login.isFinishing());

        type(login, R.id.input_pwd_et, "new-pass");
        login.findViewById(R.id.next_btn).performClick();
        waitFor(login::isFinishing);
        // assertSame proves the session belongs to the seeded account object and not to a newly
        // created one.
        assertSame(u, server.store.sessions.get(UserPrefs.getToken()));
        // Login's result passed back to RegistActivity must finish it as well.
        shadowOf(regist).receiveResult(toLogin, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        assertTrue(regist.isFinishing());
    }

    @Test
    public void signUpStepsMetByADownServerAreSentOnceAndSaySo() {
        RegistActivity a = start();
        type(a, R.id.input_phone_et, "13900000004");
        // With user/send_code down, one tap must send one request and show the network-error
        // toast.
        assertEquals(1, callsWhileDown("user/send_code", () -> a.findViewById(R.id.fsyzm_tv).performClick()));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
        type(a, R.id.input_yzm_et, "123456");
        type(a, R.id.input_pwd_et, "secret4");
        // The register button with a made-up code meets a down user/phone_register the same way,
        // and the screen stays open for a retry.
        assertEquals(1, callsWhileDown("user/phone_register", () -> a.findViewById(R.id.next_btn).performClick()));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void signInMetByADownServerIsSentOnceAndSaysSo() {
        synchronized (server.store) {
            Store.User u = server.store.addUser("3", "");
            u.phone = "13900000005";
            u.password = "pass5";
        }
        RegistActivity regist = start();
        regist.findViewById(R.id.dl_ll).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(regist).getNextStartedActivity()).setup().get();
        type(login, R.id.input_phone_et, "13900000005");
        type(login, R.id.input_pwd_et, "pass5");
        assertEquals(1, callsWhileDown("user/phone_login", () -> login.findViewById(R.id.next_btn).performClick()));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
        // Clears the toast record so the next check cannot pass on the previous toast.
        ShadowToast.reset();
        // This time user/auth_userinfo is the request that fails, the one the sign-in sends for
        // the user's info; it too must go out once and leave LoginActivity open.
        assertEquals(1, callsWhileDown("user/auth_userinfo", () -> login.findViewById(R.id.next_btn).performClick()));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aResetMetByADownServerIsSentOnceAndSaysSo() {
        RegistActivity regist = start();
        regist.findViewById(R.id.dl_ll).performClick();
        // The same chain as the reset test, RegistActivity to LoginActivity to ResetActivity,
        // built from the recorded intents.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(regist).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.zhmm_tv).performClick();
        ResetActivity reset = Robolectric.buildActivity(ResetActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        type(reset, R.id.input_phone_et, "13900000006");
        assertEquals(1, callsWhileDown("user/send_code", () -> reset.findViewById(R.id.fsyzm_tv).performClick()));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.input_yzm_et, "123456");
        type(reset, R.id.input_pwd_et, "new6");
        // user/reset_password down: one request, the toast, and the reset screen stays open.
        assertEquals(1, callsWhileDown("user/reset_password", () -> reset.findViewById(R.id.next_btn).performClick()));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
        assertFalse(reset.isFinishing());
    }
}
