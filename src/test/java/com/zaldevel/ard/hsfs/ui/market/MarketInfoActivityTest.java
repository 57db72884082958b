/*
 * Drives the lottery detail screen against the stub server. Each test signs in, adds a lottery on
 * the server, reaches its detail from tab 2 through open, then taps the action button and checks
 * both the screen text and the server's records. open, text and join are also used by
 * MarketMineActivityTest. open needs a signed-in user, and join needs a detail whose lotteryDetail
 * has already loaded. The cases are a paid join, a refused join, the draw and the winner's claim,
 * and a single request per action while the server is down.
 */
package com.zaldevel.ard.hsfs.ui.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.ServerTest;
import com.zaldevel.ard.hsfs.network.RequestFactory;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.lottery_auth_receive.LotteryAuthReceiveModel;
import com.zaldevel.ard.hsfs.network.model.lottery_list.LotteryListModel;
import com.zaldevel.ard.hsfs.network.model.user_login.UserLoginModel;
import com.zaldevel.ard.hsfs.ui.main.MainActivity;
import com.zaldevel.ard.hsfs.ui.main.Tabs;
import com.zaldevel.ard.hsfs.ui.setting.TextActivity;
import com.zaldevel.ard.hsfs.ui.tili.TiliActivityTest;
import com.zaldevel.ard.hsfs.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.LotteryApi;
import stubserver.Store;

/**
 * Lottery detail, from tab 2 as a signed-in user: a row of the list opens it with the row as extra "market".
 */
@RunWith(RobolectricTestRunner.class)
public class MarketInfoActivityTest extends ServerTest {

    /**
     * Opens tab 2, scrolls the list to its end until the lottery's row has paged in, clicks the row and
     * waits for the detail (applied one second after the reply).
     */
    static MarketInfoActivity open(LotteryApi.Lottery l) {
        // Tabs.open returns the MainActivity showing the given tab. The market fragment is then
        // read from the static field MainActivity.marketFragment, so it must have been created by
        // that tab.
        MainActivity main = Tabs.open(R.id.fuli_ll);
        MarketFragment tab = MainActivity.marketFragment;
        // -1 means the row has not been found yet. The index is held in an AtomicInteger because
        // the lambda given to settle cannot assign a local variable.
        AtomicInteger at = new AtomicInteger(-1);
        settle(() -> {
            // The scroll to the last item runs again on every settle pass, so the list keeps
            // paging in until the lottery's row has arrived.
            tab.recyclerView.scrollToPosition(tab.marketAdapter.getItemCount() - 1);
            // The scan stops at the first index where getItem returns null, treating that as the
            // end of the loaded rows. If the id matched more than once, the last match would win.
            // The server's id is turned into a String because lottery_id is compared as a String.
            for (int i = 0; tab.marketAdapter.getItem(i) != null; i++)
                if (((LotteryListModel.LotteryList) tab.marketAdapter.getItem(i)).lottery_id.equals(String.valueOf(l.id))) at.set(i);
            return at.get() >= 0;
        });
        // The click goes to the view at the found adapter position. The row starts the detail from
        // the main activity, which is why the next started intent is read from main.
        TiliActivityTest.row(tab.recyclerView, at.get()).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Checks that the row really targets MarketInfoActivity before building it from the same
        // intent, so the detail gets exactly the extras the row set.
        assertEquals(MarketInfoActivity.class.getName(), intent.getComponent().getClassName());
        MarketInfoActivity activity = Robolectric.buildActivity(MarketInfoActivity.class, intent).setup().get();
        // lotteryDetail stays null until the detail reply has been applied, so callers can read
        // the views as soon as open returns.
        settle(() -> activity.lotteryDetail != null);
        return activity;
    }

    static String text(MarketInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Records the join count before the tap, then waits until the reloaded detail shows a larger
     * one. A refused join would never meet this wait, which is why the refusal test taps directly
     * instead.
     */
    static void join(MarketInfoActivity activity) {
        int joins = activity.lotteryDetail.join_count;
        activity.findViewById(R.id.tj_tv).performClick();
        waitFor(() -> activity.lotteryDetail.join_count > joins);
    }

    @Test
    public void joiningDebitsTheStaminaAndRaisesTheCounts() {
        UserLoginModel user = signIn("lottery-join");
        // Priced 30 and needing 5 entries. After one join the user's stamina goes from 100 to 70,
        // and the hint says 4 more are needed (5 - 1).
        LotteryApi.Lottery l = server.lotteries.add("join", "d", 30, 5, "", 100);
        MarketInfoActivity activity = open(l);
        assertEquals("参加", text(activity, R.id.tj_tv));
        assertEquals("已有0人次参加", text(activity, R.id.gotnub_tv));

        join(activity);

        assertEquals("已有1人次参加", text(activity, R.id.gotnub_tv));
        assertEquals("还需要4人次参加即可开奖", text(activity, R.id.hit_tv));
        assertTrue(text(activity, R.id.mehit_tv).startsWith("我已参加1次"));
        assertEquals(1, activity.lotteryDetail.join_list.size());
        // The balance is checked both in the app's saved prefs and on the server's user record, so
        // both sides must agree on 70.
        assertEquals("70", UserPrefs.getString(activity, UserPrefs.subCash));
        assertEquals(70, server.user(user.uid).sub_cash);
        assertEquals(1, l.entries.size());
    }

    @Test
    public void joiningWithoutEnoughStaminaIsRefused() {
        UserLoginModel user = signIn("lottery-poor");
        // A price of 1000 is more than the user's 100. The test therefore waits for the refusal
        // toast rather than for a count that will never rise.
        LotteryApi.Lottery l = server.lotteries.add("dear", "d", 1000, 5, "", 100);
        MarketInfoActivity activity = open(l);

        activity.findViewById(R.id.tj_tv).performClick();
        waitFor(() -> "not enough stamina".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("已有0人次参加", text(activity, R.id.gotnub_tv));
        assertEquals(100, server.user(user.uid).sub_cash);
        assertTrue(l.entries.isEmpty());
    }

    @Test
    public void whenTheLotteryFillsOnlyTheDrawnWinnerCanClaimAndTheTextPrizeOpens() {
        // Two entries fill this lottery, so the second join triggers the draw. The prize text is
        // what the winner's TextActivity shows at the end.
        LotteryApi.Lottery l = server.lotteries.add("card", "d", 10, 2, "code 7788", 0);
        signIn("lottery-a");
        join(open(l));
        signIn("lottery-b");
        join(open(l));
        // The server picks the winner, so the loser is whichever of the two entries is not the
        // winner. The entries hold the same Store.User objects, which is why == works here.
        Store.User winner = l.winner, loser = l.entries.get(0) == winner ? l.entries.get(1) : l.entries.get(0);
        assertEquals(LotteryApi.DRAWN, l.status);

        // Signing in again by openid switches the app to that user before the detail is reopened.
        signIn(loser.openid);
        MarketInfoActivity seen = open(l);
        assertEquals("未中奖", text(seen, R.id.tj_tv));
        // The loser's button cannot be clicked, so the claim is sent directly through
        // RequestFactory to show the server refuses it too. Only onError records the reply code,
        // so the wait below ends only on a refusal.
        assertFalse(seen.findViewById(R.id.tj_tv).isClickable());
        AtomicReference<Integer> refused = new AtomicReference<>();
        RequestFactory.lotteryAuthReceiveRequest("test", String.valueOf(l.id)).execute(new JsonCallback<VipResponse<LotteryAuthReceiveModel>>() {
            @Override
            public void onError(Response<VipResponse<LotteryAuthReceiveModel>> response) {
                refused.set(response.body().code);
            }
        });
        waitFor(() -> refused.get() != null);
        // A refused claim leaves the lottery drawn; only the winner's claim moves it to ENDED.
        assertEquals(LotteryApi.DRAWN, l.status);

        signIn(winner.openid);
        MarketInfoActivity won = open(l);
        assertEquals("领奖", text(won, R.id.tj_tv));
        won.findViewById(R.id.tj_tv).performClick();
        // The claim runs asynchronously, so the test waits until the activity has started
        // something before reading the intent.
        waitFor(() -> shadowOf(won).peekNextStartedActivity() != null);

        Intent prize = shadowOf(won).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), prize.getComponent().getClassName());
        TextActivity page = Robolectric.buildActivity(TextActivity.class, prize).setup().get();
        assertEquals("code 7788", ((TextView) page.findViewById(R.id.text_tv)).getText().toString());
        assertEquals("我的奖品", ((TextView) page.findViewById(R.id.toolbar_cent_tv)).getText().toString());
        assertEquals(LotteryApi.ENDED, l.status);
    }

    @Test
    public void aJoinAndAPullMetByADownServerAreSentOnceAndSaySo() {
        signIn("lottery-down");
        MarketInfoActivity activity = open(server.lotteries.add("down", "d", 10, 5, "", 100));
        // callsWhileDown returns how many requests reached the named path while the server was
        // down. Exactly 1 shows that neither the join nor the pull was retried.
        assertEquals(1, callsWhileDown("lottery/auth_join", () -> activity.findViewById(R.id.tj_tv).performClick()));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
        // Reset so the second check sees the toast from the refresh, not the one left over from
        // the join.
        ShadowToast.reset();
        assertEquals(1, callsWhileDown("lottery/auth_detail", activity::onRefresh));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
    }
}
