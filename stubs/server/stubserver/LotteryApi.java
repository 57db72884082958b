// Stand-in for the app's API server: the lotteries (lottery/*, user/auth_lottery). Entries cost the
// lottery's unit_price in stamina; when the last place is taken a winner is drawn among the entries.
package stubserver;

import com.zaldevel.ard.hsfs.network.model.lottery_auth_detail.LotteryAuthDetailModel;
import com.zaldevel.ard.hsfs.network.model.lottery_auth_join.LotteryAuthJoinModel;
import com.zaldevel.ard.hsfs.network.model.lottery_auth_receive.LotteryAuthReceiveModel;
import com.zaldevel.ard.hsfs.network.model.lottery_list.LotteryListModel;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.ApiServer.*;

public final class LotteryApi {
    public static final int OPEN = 1, FULL = 2, DRAWN = 3, ENDED = 4; // LotteryList.status

    public static class Lottery {
        public int id;
        public String title, desc, prize_value; // prize_value: a text prize ("" = the prize is stamina)
        public long unit_price, prize_cash, create_time;
        public int num_max, status = OPEN;
        public final List<Store.User> entries = new ArrayList<>(); // one per join
        public final List<Long> entry_times = new ArrayList<>();
        public Store.User winner;
    }

    private final ApiServer server;
    private final List<Lottery> lotteries = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    private LotteryApi(ApiServer server) { this.server = server; }

    static LotteryApi register(ApiServer s) {
        LotteryApi api = new LotteryApi(s);
        // The lotteries the server starts with: title, desc, unit_price, num_max, prize_value, prize_cash
        api.add("500 stamina", "500 stamina for one lucky entrant", 10, 20, "", 500);
        api.add("VIP month card", "a month of VIP privileges", 20, 10, "VIP month card: show this page to customer service", 0);
        api.add("2000 stamina", "the big one", 50, 100, "", 2000);
        s.route("lottery/list", api::list);
        s.route("user/auth_lottery", api::mine);
        s.route("lottery/auth_detail", api::detail);
        s.route("lottery/auth_join", api::join);
        s.route("lottery/auth_receive", api::receive);
        return api;
    }

    /** Adds an open lottery (a setting; tests add their own). */
    public Lottery add(String title, String desc, long unitPrice, int numMax, String prizeValue, long prizeCash) {
        synchronized (server.store) {
            Lottery l = new Lottery();
            l.id = lotteries.size() + 1;
            l.title = title;
            l.desc = desc;
            l.unit_price = unitPrice;
            l.num_max = numMax;
            l.prize_value = prizeValue;
            l.prize_cash = prizeCash;
            l.create_time = Store.now();
            lotteries.add(l);
            return l;
        }
    }

    public Lottery get(String id) {
        synchronized (server.store) {
            for (Lottery l : lotteries) if (String.valueOf(l.id).equals(id)) return l;
            return null;
        }
    }

    private Map<String, Object> row(Lottery l) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("lottery_id", String.valueOf(l.id));
        m.put("title", l.title);
        m.put("desc", l.desc);
        m.put("unit_price", String.valueOf(l.unit_price));
        m.put("create_time", String.valueOf(l.create_time));
        m.put("num_join", l.entries.size());
        m.put("num_max", l.num_max);
        m.put("thumb", server.baseUrl() + "static/lottery" + l.id + ".png");
        m.put("status", l.status);
        return m;
    }

    private static Map<String, Object> user(Store store, Store.User u) {
        Map<String, Object> m = store.profile(u);
        m.put("uid", u.uid());
        return m;
    }

    Reply list(Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Lottery l : lotteries) rows.add(row(l));
        return ok(as(LotteryListModel.class, page(rows, r)));
    }

    /** The lotteries the user has joined. */
    Reply mine(Req r) {
        if (r.user == null) return loginFirst();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Lottery l : lotteries) if (l.entries.contains(r.user)) rows.add(row(l));
        return ok(as(LotteryListModel.class, page(rows, r)));
    }

    /** One lottery with the user's own entry count, the winner and the entrants (newest first), as page 1 of 1. */
    Reply detail(Req r) {
        if (r.user == null) return loginFirst();
        Lottery l = get(r.param("lottery_id"));
        if (l == null) return fail(0, "no such lottery");
        List<Map<String, Object>> joins = new ArrayList<>();
        for (int i = l.entries.size() - 1; i >= 0; i--) {
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("header_img", l.entries.get(i).header_img);
            j.put("uid", l.entries.get(i).uid());
            j.put("create_time", String.valueOf(l.entry_times.get(i)));
            joins.add(j);
        }
        Map<String, Object> m = row(l);
        m.put("page", 1);
        m.put("totalPage", 1);
        m.put("pageSize", joins.size());
        m.put("totalSize", joins.size());
        m.put("join_count", l.entries.stream().filter(u -> u == r.user).count());
        m.put("curr_user_hit", l.winner == r.user ? "1" : "0");
        m.put("hit_user", l.winner == null ? null : user(r.store, l.winner));
        m.put("join_list", joins);
        return ok(as(LotteryAuthDetailModel.class, m));
    }

    /** One entry for unit_price stamina; 4044 (with data) when the lottery is closed or the balance is short. */
    Reply join(Req r) {
        if (r.user == null) return loginFirst();
        Lottery l = get(r.param("lottery_id"));
        if (l == null) return fail(0, "no such lottery");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("lottery", row(l));
        m.put("user", user(r.store, r.user));
        if (l.status != OPEN) return envelope(4044, "this lottery is full", as(LotteryAuthJoinModel.class, m));
        if (!r.store.debit(r.user, l.unit_price, "lottery entry: " + l.title))
            return envelope(4044, "not enough stamina", as(LotteryAuthJoinModel.class, m));
        l.entries.add(r.user);
        l.entry_times.add(Store.now());
        if (l.entries.size() >= l.num_max) l.status = FULL; // the reply tells the last entrant: the draw follows
        m.put("lottery", row(l));
        m.put("user", user(r.store, r.user));
        if (l.status == FULL) {
            l.winner = l.entries.get(random.nextInt(l.entries.size()));
            l.status = DRAWN;
        }
        return ok(as(LotteryAuthJoinModel.class, m), "joined");
    }

    /** The winner claims the prize, once: stamina is credited, a text prize is handed over. */
    Reply receive(Req r) {
        if (r.user == null) return loginFirst();
        Lottery l = get(r.param("lottery_id"));
        if (l == null) return fail(0, "no such lottery");
        if (l.winner != r.user) return fail(0, "only the winner can claim this prize");
        if (l.status == ENDED) return fail(0, "the prize has already been claimed");
        l.status = ENDED;
        if (l.prize_cash > 0) r.store.credit(r.user, l.prize_cash, "lottery prize: " + l.title);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("lottery", row(l));
        m.put("user", user(r.store, r.user));
        m.put("prize_value", l.prize_value);
        return ok(as(LotteryAuthReceiveModel.class, m), l.prize_cash > 0 ? "prize received: +" + l.prize_cash + " stamina" : "prize received");
    }
}
