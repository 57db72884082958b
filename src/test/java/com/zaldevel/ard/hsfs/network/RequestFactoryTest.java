/*
 * Checks the auth-cash request against the local server. With a session from signIn, it returns
 * the balance the server holds for that user. Without one, it still answers code 1 but with no
 * data. Replies are read through Got, which pumps the main looper until either callback has fired.
 */
package com.zaldevel.ard.hsfs.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.zaldevel.ard.hsfs.ServerTest;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.user_auth_cash.UserAuthCashModel;
import com.zaldevel.ard.hsfs.network.model.user_login.UserLoginModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RequestFactoryTest extends ServerTest {

    /** Records the reply its JsonCallback got, success or refusal; subclass it with the reply's type. */
    private static class Got<T> extends JsonCallback<T> {
        final AtomicReference<Response<T>> response = new AtomicReference<>();

        @Override
        public void onSuccess(Response<T> r) {
            response.set(r);
        }

        @Override
        public void onError(Response<T> r) {
            response.set(r);
        }

        T run(Request request) {
            request.execute(this);
            waitFor(() -> response.get() != null);
            // A reply without a body fails the test at this point, with the exception OkGo
            // recorded attached, instead of causing a null dereference later.
            if (response.get().body() == null) throw new AssertionError(response.get().getException());
            return response.get().body();
        }
    }

    @Test
    public void loginThenAuthCashAnswersThatUsersBalance() {
        server.setStartCash(100);
        UserLoginModel user = signIn("rf-login");
        // Set after login, so the expected 250 can only come from the server's current record and
        // not from the 100 start cash.
        server.user(user.uid).sub_cash = 250;

        VipResponse<UserAuthCashModel> cash = new Got<VipResponse<UserAuthCashModel>>() {}.run(RequestFactory.authCashRequest("t"));

        assertEquals(1, cash.code);
        assertEquals("250", cash.data.sub_cash);
    }

    @Test
    public void authCashWithoutSessionHasNoData() {
        // No signIn runs in this test before the request, and the server still answers success
        // (code 1) but leaves data null.
        VipResponse<UserAuthCashModel> cash = new Got<VipResponse<UserAuthCashModel>>() {}.run(RequestFactory.authCashRequest("t"));

        assertEquals(1, cash.code);
        assertNull(cash.data);
    }
}
