// Stand-in for the app's API server: stamina and VIP (vip/*, user/auth_gift, user/auth_cash_log). Recharge
// orders stay unpaid; only a test's own markPaid(oid) marks one paid, and checking it then credits it once.
package stubserver;

import com.zaldevel.ard.hsfs.network.model.user_auth_cash_log.UserAuthCashLogModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_gift.UserAuthGiftModel;
import com.zaldevel.ard.hsfs.network.model.vip_auth_check_payed.VipAuthCheckPayedModel;
import com.zaldevel.ard.hsfs.network.model.vip_auth_option.VipAuthOptionModel;
import com.zaldevel.ard.hsfs.network.model.vip_auth_recharge.VipAuthRechargeModel;
import com.zaldevel.ard.hsfs.network.model.vip_list.VipListModel;
import com.zaldevel.ard.hsfs.network.model.vip_payment.VipPaymentModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.ApiServer.*;

public final class VipApi {
    static final long GIFT = 20, GIFT_PER_LV = 10, GIFT_INTERVAL = 24 * 3600;
    static final int LEVELS = 10;
    // recharge options: id -> {price in yuan, stamina}
    static final Map<String, long[]> OPTIONS = new LinkedHashMap<>();
    // pay types: {pay_type, name, extra share, open_type (1 in-app page, 2 browser)}
    static final Object[][] PAYMENTS = {{"wx", "WeChat Pay", 0.1f, 1}, {"qq", "QQ Wallet", 0.05f, 1}, {"alipay", "Alipay", 0f, 2}};

    static {
        OPTIONS.put("1", new long[]{6, 600});
        OPTIONS.put("2", new long[]{30, 3000});
        OPTIONS.put("3", new long[]{98, 10000});
    }

    static class Order {
        String oid, payType;
        Store.User user;
        long cash;
        boolean paid, credited;
    }

    private final ApiServer server;
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<Store.User, Long> giftNext = new HashMap<>();

    private VipApi(ApiServer server) { this.server = server; }

    static VipApi register(ApiServer s) {
        VipApi v = new VipApi(s);
        s.route("vip/auth_option", v::option);
        s.route("vip/payment", v::payment);
        s.route("vip/auth_recharge", v::recharge);
        s.route("vip/pay", v::payPage);
        s.route("vip/service", r -> html("<p>Customer service: write to us through Feedback in Settings.</p>"));
        s.route("vip/auth_check_payed", v::checkPayed);
        s.route("vip/list", v::list);
        s.route("user/auth_gift", v::gift);
        s.route("user/auth_cash_log", v::cashLog);
        return v;
    }

    /** The test's own confirmation that an order was paid (nothing else marks one paid). */
    public void markPaid(String oid) { synchronized (server.store) { orders.get(oid).paid = true; } }

    Reply option(Req r) {
        if (r.user == null) return loginFirst();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, long[]> o : OPTIONS.entrySet())
            list.add(option(o.getKey(), "recharge", "¥" + o.getValue()[0], o.getValue()[1] + " stamina", "#E85C2B"));
        Map<String, Object> share = option("share", "share", "share", "+" + r.store.shareReward + " stamina a day", "#1E88E5");
        share.put("share_title", "Stamina for everyone");
        share.put("share_content", "Publish and earn stamina together");
        share.put("share_url", r.server.baseUrl() + "invite/page?invite_code=" + r.user.invite_code);
        share.put("share_icon", r.server.baseUrl() + "static/share_icon.png");
        list.add(share);
        list.add(option("task", "task", "tasks", "earn stamina with tasks", "#43A047"));
        Map<String, Object> gift = option("gift", "gift", "送体力", "+" + giftCash(r.user) + " stamina a day", "#E53935");
        long next = giftNext.getOrDefault(r.user, 0L);
        gift.put("recharge_option_next", next > Store.now() ? String.valueOf(next) : "");
        gift.put("recharge_option_next_format", next > Store.now() ? time(next) : "");
        list.add(gift);
        return ok(as(VipAuthOptionModel.class, Map.of("list", list)));
    }

    private static Map<String, Object> option(String id, String type, String money, String cash, String color) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("recharge_option_id", id);
        m.put("recharge_option_type", type);
        m.put("recharge_option_money_format", money);
        m.put("recharge_option_cash_format", cash);
        m.put("recharge_option_money_color", color);
        m.put("recharge_option_money_icon", "");
        return m;
    }

    Reply payment(Req r) {
        long[] o = OPTIONS.get(r.param("recharge_option_id"));
        if (o == null) return fail(0, "no such recharge option");
        List<Map<String, Object>> payment = new ArrayList<>();
        for (Object[] p : PAYMENTS)
            payment.add(Map.of("pay_type", p[0], "pay_format", p[1], "pay_gift", p[2], "pay_icon", "",
                    "pay_gift_format", "+" + Math.round((Float) p[2] * 100) + "%", "pay_gift_color", "#E85C2B"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("payment", payment);
        m.put("option", Map.of("recharge_option_id", r.param("recharge_option_id"), "recharge_option_cash", o[1],
                "recharge_option_money", String.valueOf(o[0]), "recharge_option_money_format", "¥" + o[0]));
        m.put("notice", "Stamina is credited once the payment is confirmed.");
        m.put("service_link", r.server.baseUrl() + "vip/service");
        return ok(as(VipPaymentModel.class, m));
    }

    /** Creates an unpaid order; its pay_url is this server's payment page. */
    Reply recharge(Req r) {
        if (r.user == null) return loginFirst();
        long[] o = OPTIONS.get(r.param("recharge_option_id"));
        Object[] p = null;
        for (Object[] x : PAYMENTS) if (x[0].equals(r.param("pay_type"))) p = x;
        if (o == null || p == null) return fail(0, "no such recharge option or payment method");
        Order order = new Order();
        order.oid = "V" + (orders.size() + 1);
        order.user = r.user;
        order.payType = r.param("pay_type");
        order.cash = Math.round(o[1] * (1 + (Float) p[2]));
        orders.put(order.oid, order);
        Map<String, Object> cf = Map.of("open_type", p[3], "pay_type", order.payType, "pay_method", p[1],
                "pay_url", r.server.baseUrl() + "vip/pay?oid=" + order.oid);
        return ok(as(VipAuthRechargeModel.class, Map.of("oid", order.oid, "zhifu_cf", cf, "ok_val", "",
                "return_title", "Payment", "return_content", "Tap the button once you have paid.")));
    }

    /** The payment page: hands an in-app payment over to the wallet app, otherwise shows the order. */
    Reply payPage(Req r) {
        Order o = orders.get(r.param("oid"));
        if (o == null) return html("<p>No such order.</p>");
        String app = o.payType.equals("wx") ? "weixin://wap/pay?oid=" : o.payType.equals("qq") ? "mqqapi://forward/url?oid=" : null;
        return html(app != null ? "<script>location.href='" + app + o.oid + "'</script>"
                : "<p>Order " + o.oid + ": " + o.cash + " stamina, " + (o.paid ? "paid" : "awaiting payment") + "</p>");
    }

    /** pay_status 1 only for an order marked paid; its stamina is credited the first time. */
    Reply checkPayed(Req r) {
        if (r.user == null) return loginFirst();
        Order o = orders.get(r.param("oid"));
        if (o == null || o.user != r.user) return fail(0, "no such order");
        if (o.paid && !o.credited) {
            o.credited = true;
            r.store.credit(r.user, o.cash, "recharge " + o.oid);
        }
        Map<String, Object> m = r.store.profile(r.user);
        m.put("oid", o.oid);
        m.put("pay_status", o.paid ? 1 : 0);
        return ok(as(VipAuthCheckPayedModel.class, m), o.paid ? "Paid: +" + o.cash + " stamina" : "Not paid yet");
    }

    Reply list(Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int lv = 1; lv <= LEVELS; lv++) {
            Map<String, Object> m = level(r.store, lv);
            m.put("prev_lv", level(r.store, lv - 1));
            m.put("vip_privilege_format", "VIP " + lv + ": " + lv * r.store.lvStep + " stamina bought in total; daily gift "
                    + (GIFT + GIFT_PER_LV * lv) + " stamina");
            list.add(m);
        }
        return ok(as(VipListModel.class, Map.of("list", list)));
    }

    private static Map<String, Object> level(Store s, int lv) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("vip_lv", String.valueOf(lv));
        m.put("vip_cash", String.valueOf(lv * s.lvStep));
        m.put("vip_gift_cash", String.valueOf(GIFT + GIFT_PER_LV * lv));
        return m;
    }

    private static long giftCash(Store.User u) { return GIFT + GIFT_PER_LV * u.vip_lv; }

    /** Credits the daily gift once per interval. */
    Reply gift(Req r) {
        if (r.user == null) return loginFirst();
        long next = giftNext.getOrDefault(r.user, 0L);
        if (next > Store.now()) return fail(0, "The next gift is ready at " + time(next));
        r.store.credit(r.user, giftCash(r.user), "daily gift");
        next = Store.now() + GIFT_INTERVAL;
        giftNext.put(r.user, next);
        UserAuthGiftModel m = as(UserAuthGiftModel.class, r.store.profile(r.user));
        m.uid = r.user.uid();
        m.next_time = String.valueOf(next);
        m.next_time_format = time(next);
        return ok(m);
    }

    Reply cashLog(Req r) {
        if (r.user == null) return loginFirst();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Store.CashLog l : r.store.cashLog) if (l.user == r.user) rows.add(0, row(l));
        return ok(as(UserAuthCashLogModel.class, page(rows, r)));
    }

    /** A balance change as a row of the app's log models. */
    static Map<String, Object> row(Store.CashLog l) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("cash_log_id", String.valueOf(l.id));
        m.put("type", l.amount < 0 ? "2" : "1");
        m.put("desc", l.desc);
        m.put("cash_num", String.valueOf(l.amount));
        m.put("cash_num_format", (l.amount < 0 ? "" : "+") + l.amount);
        m.put("create_time", time(l.time));
        m.put("type_icon", "");
        m.put("color", l.amount < 0 ? "#E53935" : "#43A047");
        return m;
    }

    static String time(long seconds) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000)); }
}
