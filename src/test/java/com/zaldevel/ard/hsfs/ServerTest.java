/*
 * Groundwork for Robolectric tests that run the app against a local ApiServer. The server starts
 * once in a static initializer, and its base URL goes into the api.baseUrl system property, which
 * every test sets again before it runs. waitFor and settle pump the main looper until replies have
 * been delivered. callsWhileDown makes one route fail for a while and counts the requests it gets.
 * signIn logs a user in over the app's real login request and saves that user's profile, so later
 * screens start as that user.
 */
package com.zaldevel.ard.hsfs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lzy.okgo.model.Response;
import com.zaldevel.ard.hsfs.network.RequestFactory;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.user_login.UserLoginModel;
import com.zaldevel.ard.hsfs.utils.UserPrefs;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/**
 * Base of the tests that talk to the API server's stand-in: it starts once for all tests, and the
 * app is pointed at it before any test class runs.
 */
public abstract class ServerTest {
    protected static final ApiServer server = start();

    private static ApiServer start() {
        try {
            // Port 0 asks for any free port; baseUrl reports the one that was chosen.
            ApiServer s = ApiServer.start(0);
            System.setProperty("api.baseUrl", s.baseUrl());
            return s;
        } catch (Exception e) {
            // A server that cannot start fails class initialization, so no test in a subclass
            // runs.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Test classes with another Robolectric configuration run in another sandbox with its own server:
     * each test points the app at the server of its own sandbox.
     */
    @Before
    public void pointTheAppAtThisServer() {
        System.setProperty("api.baseUrl", server.baseUrl());
    }

    /**
     * Runs the main looper until the condition holds: replies arrive on okhttp's threads and are
     * handed to the main thread.
     */
    protected static void waitFor(BooleanSupplier done) {
        // The 60 s deadline is checked between polls, so a slow poll can overshoot it slightly.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // idle runs every task already due on the main looper, where replies from okhttp's
            // threads are posted; the 5 ms sleep then gives those threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Like waitFor, also moving the main looper's clock (lists show a reply 1 s after it arrives). */
    protected static void settle(BooleanSupplier done) {
        waitFor(() -> {
            // Each poll moves the looper clock on by 50 ms, so a post delayed by 1 s runs after
            // about 20 polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    /**
     * Answers path with HTTP 500 while the action runs and for half a second after the first call, and
     * returns how many times the app asked for it: a failure a user's step met is sent once.
     */
    protected static int callsWhileDown(String path, Runnable action) {
        AtomicInteger calls = new AtomicInteger();
        // route returns the handler it replaced, and the finally block puts it back even when the
        // action or a wait fails.
        ApiServer.Handler old = server.route(path, r -> {
            calls.incrementAndGet();
            ApiServer.Reply down = new ApiServer.Reply("text/plain", "down");
            down.status = 500;
            return down;
        });
        try {
            action.run();
            // First waits for at least one request, then keeps the route failing 500 ms longer, so
            // a retry sent after the failure is still counted.
            settle(() -> calls.get() > 0);
            long end = System.currentTimeMillis() + 500;
            settle(() -> System.currentTimeMillis() > end);
            return calls.get();
        } finally {
            server.route(path, old);
        }
    }

    /**
     * Signs in through user/login as a QQ user with this openid (the session cookie lands in OkGo's
     * jar) and stores the profile the way BaseActivity.applyLoginData does, so the app starts as that
     * user.
     */
    protected static UserLoginModel signIn(String openid) {
        AtomicReference<UserLoginModel> got = new AtomicReference<>();
        RequestFactory.loginRequest("test", "2", "tester", "", openid).execute(new JsonCallback<VipResponse<UserLoginModel>>() {
            @Override
            public void onSuccess(Response<VipResponse<UserLoginModel>> response) {
                // Only onSuccess sets the result, so a failed login leaves got empty and waitFor
                // fails the test after 60 s.
                got.set(response.body().data);
            }
        });
        waitFor(() -> got.get() != null);
        UserLoginModel u = got.get();
        // Each KeyValue pairs a UserPrefs key with a field of the login reply. No phone is stored
        // here, and HomeActivityTest relies on that to tell when the user info has loaded.
        UserPrefs.saveAll(RuntimeEnvironment.getApplication(),
                new UserPrefs.KeyValue(UserPrefs.openid, u.openid),
                new UserPrefs.KeyValue(UserPrefs.nickname, u.name),
                new UserPrefs.KeyValue(UserPrefs.headerImg, u.header_img),
                new UserPrefs.KeyValue(UserPrefs.uid, u.uid),
                new UserPrefs.KeyValue(UserPrefs.subCash, u.sub_cash),
                new UserPrefs.KeyValue(UserPrefs.subCashFormat, u.sub_cash_format),
                new UserPrefs.KeyValue(UserPrefs.vipLv, u.vip_lv),
                new UserPrefs.KeyValue(UserPrefs.sumCash, u.sum_cash),
                new UserPrefs.KeyValue(UserPrefs.nextLvCash, u.next_lv_cash),
                new UserPrefs.KeyValue(UserPrefs.token, u.token),
                new UserPrefs.KeyValue(UserPrefs.needBind, u.need_bind));
        return u;
    }
}
