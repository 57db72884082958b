package com.zaldevel.ard.hsfs.ui.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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
import com.zaldevel.ard.hsfs.ui.setting.TextActivity;
import com.zaldevel.ard.hsfs.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.LotteryApi;
import stubserver.Store;

/**
 * Lottery detail, started as MarketFragment starts it: a row of lottery/list as extra "market".
 * Routing through MainActivity's tab 2 comes when the tab fragments are in the build.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketInfoActivityTest extends ServerTest {

    /** The lottery/list row MarketFragment would hand over (rows come in id order, 10 a page). */
    static LotteryListModel.LotteryList row(LotteryApi.Lottery l) {
        AtomicReference<LotteryListModel> got = new AtomicReference<>();
        RequestFactory.lotteryListRequest("test", (l.id + 9) / 10).execute(new JsonCallback<VipResponse<LotteryListModel>>() {
            @Override
            public void onSuccess(Response<VipResponse<LotteryListModel>> response) {
                got.set(response.body().data);
            }
        });
        waitFor(() -> got.get() != null);
        for (LotteryListModel.LotteryList row : got.get().items)
            if (row.lottery_id.equals(String.valueOf(l.id))) return row;
        throw new AssertionError("lottery not listed");
    }

    /** Opens the detail screen and waits for the detail (applied one second after the reply). */
    static MarketInfoActivity open(LotteryApi.Lottery l) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarketInfoActivity.class);
        intent.putExtra("market", row(l));
        MarketInfoActivity activity = Robolectric.buildActivity(MarketInfoActivity.class, intent).setup().get();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return activity.lotteryDetail != null;
        });
        return activity;
    }

    static String text(MarketInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void join(MarketInfoActivity activity) {
        int joins = activity.lotteryDetail.join_count;
        activity.findViewById(R.id.tj_tv).performClick();
        waitFor(() -> activity.lotteryDetail.join_count > joins);
    }

    @Test
    public void joiningDebitsTheStaminaAndRaisesTheCounts() {
        UserLoginModel user = signIn("lottery-join");
        LotteryApi.Lottery l = server.lotteries.add("join", "d", 30, 5, "", 100);
        MarketInfoActivity activity = open(l);
        assertEquals("参加", text(activity, R.id.tj_tv));
        assertEquals("已有0人次参加", text(activity, R.id.gotnub_tv));

        join(activity);

        assertEquals("已有1人次参加", text(activity, R.id.gotnub_tv));
        assertEquals("还需要4人次参加即可开奖", text(activity, R.id.hit_tv));
        assertTrue(text(activity, R.id.mehit_tv).startsWith("我已参加1次"));
        assertEquals(1, activity.lotteryDetail.join_list.size());
        assertEquals("70", UserPrefs.getString2(activity, UserPrefs.subCash));
        assertEquals(70, server.user(user.uid).sub_cash);
        assertEquals(1, l.entries.size());
    }

    @Test
    public void joiningWithoutEnoughStaminaIsRefused() {
        UserLoginModel user = signIn("lottery-poor");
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
        LotteryApi.Lottery l = server.lotteries.add("card", "d", 10, 2, "code 7788", 0);
        signIn("lottery-a");
        join(open(l));
        signIn("lottery-b");
        join(open(l));
        Store.User winner = l.winner, loser = l.entries.get(0) == winner ? l.entries.get(1) : l.entries.get(0);
        assertEquals(LotteryApi.DRAWN, l.status);

        signIn(loser.openid);
        MarketInfoActivity seen = open(l);
        assertEquals("未中奖", text(seen, R.id.tj_tv));
        assertFalse(seen.findViewById(R.id.tj_tv).isClickable());
        AtomicReference<Integer> refused = new AtomicReference<>();
        RequestFactory.lotteryAuthReceiveRequest("test", String.valueOf(l.id)).execute(new JsonCallback<VipResponse<LotteryAuthReceiveModel>>() {
            @Override
            public void onError(Response<VipResponse<LotteryAuthReceiveModel>> response) {
                refused.set(response.body().code);
            }
        });
        waitFor(() -> refused.get() != null);
        assertEquals(LotteryApi.DRAWN, l.status);

        signIn(winner.openid);
        MarketInfoActivity won = open(l);
        assertEquals("领奖", text(won, R.id.tj_tv));
        won.findViewById(R.id.tj_tv).performClick();
        waitFor(() -> shadowOf(won).peekNextStartedActivity() != null);

        Intent prize = shadowOf(won).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), prize.getComponent().getClassName());
        TextActivity page = Robolectric.buildActivity(TextActivity.class, prize).setup().get();
        assertEquals("code 7788", ((TextView) page.findViewById(R.id.text_tv)).getText().toString());
        assertEquals("我的奖品", ((TextView) page.findViewById(R.id.toolbar_cent_tv)).getText().toString());
        assertEquals(LotteryApi.ENDED, l.status);
    }
}
