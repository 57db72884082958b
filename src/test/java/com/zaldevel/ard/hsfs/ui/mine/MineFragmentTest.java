/*
 * Checks the mine tab against the server. The VIP level, balance, progress toward the next level
 * and uid shown there must match the server's user. The customer-service item must open a web page
 * with the channel id appended to its URL. The store's level step is widened for the test and
 * restored afterwards, because the store is shared.
 */
package com.zaldevel.ard.hsfs.ui.mine;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldevel.ard.hsfs.MainApplication;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.ServerTest;
import com.zaldevel.ard.hsfs.network.model.user_login.UserLoginModel;
import com.zaldevel.ard.hsfs.ui.main.MainActivity;
import com.zaldevel.ard.hsfs.ui.main.Tabs;
import com.zaldevel.ard.hsfs.ui.setting.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest extends ServerTest {
    /**
     * Saved when the test instance is created so that sameLevelStep can put the shared store's
     * step back after each test.
     */
    private final long step = server.store.lvStep;

    @After
    public void sameLevelStep() {
        server.store.lvStep = step;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void myPageShowsTheServersBalanceAndVipProgress() {
        // With the step 1000 times larger, a credit of 2 old steps stays well under the next
        // level. The level therefore stays put and the bar shows only a partial fill.
        server.store.lvStep = 1000 * step; // the bar still shows a balance far below the next level
        UserLoginModel user = signIn("mine-page");
        Store.User u = server.user(user.uid);
        synchronized (server.store) { // after the sign-in: the app still holds the old figures
            server.store.credit(u, 2 * step, "test top-up");
        }
        // The next level's threshold is (vip_lv + 1) * lvStep. For example, level 0 with a step of
        // S gives S, and the label must read sum_cash/S.
        long next = (u.vip_lv + 1) * server.store.lvStep;
        MainActivity main = Tabs.open(R.id.wode_ll);
        View page = MainActivity.mineFragment.rootView;
        // settle retries until the label matches the server's figures, which only happens once the
        // page has fetched them after the credit.
        settle(() -> text(page, R.id.vip_bili_tv).equals(u.sum_cash + "/" + next));

        assertEquals(String.valueOf(u.vip_lv), text(page, R.id.vip_nub_tv));
        assertEquals(String.valueOf(u.sub_cash), text(page, R.id.toolbar_tili_tv));
        ProgressBar progress = page.findViewById(R.id.progress);
        // The bar's fraction is compared rather than its raw progress, so the check holds whatever
        // max the view uses, within 0.0001.
        assertEquals((double) u.sum_cash / next, (double) progress.getProgress() / progress.getMax(), 0.0001);
        assertEquals("UID:" + user.uid, text(page, R.id.uid_tv));
        assertEquals(MineFragment.customerServiceUrl + "&ditch_id=" + MainApplication.ditchId,
                Tabs.click(main, R.id.kefu, WebViewActivity.class).intent.getStringExtra("url"));
    }
}
