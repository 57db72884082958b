/*
 * Tests QQ sign-in started from the login popup MainActivity shows a tourist, and the phone
 * binding the server can require before the session counts. prompt() waits for that popup and
 * returns one of its buttons; sessionUser() maps the token stored in UserPrefs to the server's
 * account. When the server requires binding, the sign-in instead starts BindActivity for result
 * with request code 10002, and the app stays a tourist until the bind result is handed back to
 * MainActivity. Tests that turn binding on rely on the @After method to turn it off again.
 */
package com.zaldevel.ard.hsfs.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.ServerTest;
import com.zaldevel.ard.hsfs.network.RequestFactory;
import com.zaldevel.ard.hsfs.ui.setting.BindActivity;
import com.zaldevel.ard.hsfs.utils.UserPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;
import stubserver.Store;

/**
 * QQ sign-in from the tourist's login prompt, and the phone binding the server may ask for after it.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends ServerTest {

    @After
    public void noBinding() {
        // Turns binding off so the next test's server does not ask for it.
        server.setBindRequired(false);
    }

    /** A button of the login prompt MainActivity opens for a tourist. */
    public static View prompt(int button) {
        // The popup appears after the activity starts, so it is awaited before its content is
        // read.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button);
    }

    /** The user the server holds the app's stored session for. */
    public static Store.User sessionUser() {
        String token = UserPrefs.getString(RuntimeEnvironment.getApplication(), UserPrefs.token);
        // The lookup runs under the store's lock; an unknown token gives null.
        synchronized (server.store) { return server.store.sessions.get(token); }
    }

    @Test
    public void qqSignInFromTheLoginPromptStartsASession() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        prompt(R.id.qq_ll).performClick();
        // Sign-in is complete once the app no longer counts as a tourist.
        waitFor(() -> !UserPrefs.isTourist());

        Store.User user = sessionUser();
        // The server records login_type "2" for this account, and the app keeps the same openid.
        assertEquals("2", user.login_type);
        assertEquals(user.openid, UserPrefs.getString(main, UserPrefs.openid));
        assertTrue(user.name.startsWith("QQ用户"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // "QQ登录中..."
        // The push channel id reaches the server after sign-in, so it is awaited separately.
        waitFor(() -> RequestFactory.channelId.equals(sessionUser().channel_id)); // the push token
    }

    @Test
    public void aUserTheServerAsksToBindIsSavedAfterTheRightCodeOnly() {
        server.setBindRequired(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivityForResult() != null) ; // the tutorial video
        prompt(R.id.qq_ll).performClick();
        // peek leaves the start recorded so the next line can take it.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(10002, sent.requestCode);
        assertEquals(BindActivity.class.getName(), sent.intent.getComponent().getClassName());
        // Still a tourist while binding is pending.
        assertTrue(UserPrefs.isTourist());

        BindActivity bind = Robolectric.buildActivity(BindActivity.class, sent.intent).setup().get();
        String phone = "13800000005";
        ((EditText) bind.findViewById(R.id.phone_et)).setText(phone);
        bind.findViewById(R.id.getcode_tv).performClick();
        // The button turning to "60S" shows the code request succeeded and the countdown began.
        waitFor(() -> "60S".equals(((TextView) bind.findViewById(R.id.getcode_tv)).getText().toString()));

        ((EditText) bind.findViewById(R.id.code_et)).setText(server.smsCode(phone) + "9");
        bind.findViewById(R.id.bd_btn).performClick();
        waitFor(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());
        // The refused code leaves the account's phone empty.
        assertEquals("", server.user(main.userLogin.uid).phone);

        ((EditText) bind.findViewById(R.id.code_et)).setText(server.smsCode(phone));
        bind.findViewById(R.id.bd_btn).performClick();
        waitFor(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // Handing the bind result back to MainActivity completes the sign-in: no longer a tourist,
        // the phone saved, need_bind "0".
        shadowOf(main).receiveResult(sent.intent, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
        assertFalse(UserPrefs.isTourist());
        assertEquals(phone, sessionUser().phone);
        assertEquals("0", sessionUser().need_bind);
    }

    @Test
    public void aSignInThatFailsIsSentOnce() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View qq = prompt(R.id.qq_ll);
        // First attempt with user/login down: one request, the toast, still a tourist.
        assertEquals(1, callsWhileDown("user/login", qq::performClick));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
        assertTrue(UserPrefs.isTourist());

        // route returns the handler it replaces, kept here so the finally block can put it back
        // whatever happens.
        ApiServer.Handler login = server.route("user/login", r -> new ApiServer.Reply("application/json", "")); // an empty reply
        try {
            qq.performClick();
            // Waits for the loading dialog to close; an empty reply must not start a session.
            settle(() -> !ShadowDialog.getLatestDialog().isShowing()); // "QQ登录中..."
        } finally {
            server.route("user/login", login);
        }
        assertTrue(UserPrefs.isTourist());

        // user/login works again and only user/auth_channelid is down, yet the sign-in still
        // completes.
        assertEquals(1, callsWhileDown("user/auth_channelid", qq::performClick)); // sent after the sign-in, in the background
        assertFalse(UserPrefs.isTourist());
    }

    @Test
    public void bindingRequestsThatFailAreSentOnceAndToasted() {
        server.setBindRequired(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivityForResult() != null) ; // the tutorial video
        prompt(R.id.qq_ll).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        BindActivity bind = Robolectric.buildActivity(BindActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) bind.findViewById(R.id.phone_et)).setText("13800000006");
        // With user/auth_code down, the button must go back to "获取验证码" instead of counting down.
        assertEquals(1, callsWhileDown("user/auth_code", () -> bind.findViewById(R.id.getcode_tv).performClick()));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
        assertEquals("获取验证码", ((TextView) bind.findViewById(R.id.getcode_tv)).getText().toString());

        ((EditText) bind.findViewById(R.id.code_et)).setText("123456");
        // user/auth_cellphone down: one request, the toast, and BindActivity stays open.
        assertEquals(1, callsWhileDown("user/auth_cellphone", () -> bind.findViewById(R.id.bd_btn).performClick()));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isFinishing());
    }
}
