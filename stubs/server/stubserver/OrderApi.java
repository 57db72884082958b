// Stand-in for the app's API server: ordering a service and becoming a team leader (taskorder/*,
// order/auth_getorderstatusbyid, user/auth_tzpconf), with the upload page the order starts from and the
// pay page an unpaid order links to. An order the balance covers is paid from it; any other stays unpaid
// until a test's own markPaid(oid). A paid service order is a Store.Order its units become tasks of; a
// paid team-leader order makes its user a team leader.
package stubserver;

import com.zaldevel.ard.hsfs.network.model.order_auth_getorderstatusbyid.OrderAuthGetOrderStatusByIdModel;
import com.zaldevel.ard.hsfs.network.model.taskorder_auth_ordertask.TaskorderAuthOrdertaskModel;
import com.zaldevel.ard.hsfs.network.model.taskorder_auth_pconf.TaskorderAuthPconfModel;
import com.zaldevel.ard.hsfs.network.model.taskorder_auth_taskorder_list.TaskorderAuthTaskorderListModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_tzpconf.UserAuthTzpconfModel;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.ApiServer.*;

public final class OrderApi {
    // pay types: {type, title, open_type (1 in-app pay page, 2 browser)}; none gives a discount (zhekou 1)
    static final String[][] PAY_TYPES = {{"wechat", "WeChat Pay", "1"}, {"alipay", "Alipay", "2"}};
    static final int MIN = 10, MAX = 1000; // units a service order may have
    static final int[] NUMS = {10, 50, 100}; // the preset quantities

    /** An order placed through taskorder/auth_ordertask. */
    public static class Bill {
        public String oid, type, title;
        public Store.User user;
        public Store.Order order; // null: a team-leader order
        public long price, time;
        public boolean paid;
    }

    private final ApiServer server;
    public final Map<String, Bill> bills = new LinkedHashMap<>();

    private OrderApi(ApiServer server) { this.server = server; }

    static OrderApi register(ApiServer s) {
        OrderApi api = new OrderApi(s);
        s.route("taskorder/auth_pconf", api::pconf);
        s.route("taskorder/auth_ckphoto", api::ckphoto);
        s.route("taskorder/auth_ordertask", api::ordertask);
        s.route("taskorder/pay", api::payPage);
        s.route("order/auth_getorderstatusbyid", api::status);
        s.route("taskorder/auth_taskorder_list", api::list);
        s.route("user/auth_tzpconf", api::tzpconf);
        return api;
    }

    /** The test's own confirmation that an order was paid (nothing else marks one paid). */
    public void markPaid(String oid) { synchronized (server.store) { pay(bills.get(oid)); } }

    /** The newest order of a user. */
    public Bill last(Store.User u) {
        synchronized (server.store) {
            Bill last = null;
            for (Bill b : bills.values()) if (b.user == u) last = b;
            return last;
        }
    }

    private static void pay(Bill b) {
        b.paid = true;
        if (b.order != null) b.order.paid = true;
        else b.user.vip_rank = "1";
    }

    // A member pays twice what the doers earn per unit, a team leader one more than they earn.
    static long memberPrice(Store.Yewu y) { return y.unit_price * 2; }

    static long leaderPrice(Store.Yewu y) { return y.unit_price + 1; }

    static Store.Yewu yewu(Req r) {
        for (Store.Yewu y : r.store.yewu) if (y.yw_id.equals(r.param("yw_id"))) return y;
        return null;
    }

    static String[] payType(String type) {
        for (String[] p : PAY_TYPES) if (p[0].equals(type)) return p;
        return null;
    }

    static List<Map<String, Object>> paylist(Req r, int from, int to) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = from; i < to; i++) {
            String[] p = PAY_TYPES[i];
            list.add(Map.of("type", p[0], "title", p[1], "zhekou", "1", "open_type", p[2], "is_show", "1",
                    "status", i == 0 ? "1" : "0", "img", r.server.baseUrl() + "static/pay_" + p[0] + ".png"));
        }
        return list;
    }

    Reply pconf(Req r) {
        if (r.user == null) return loginFirst();
        Store.Yewu y = yewu(r);
        if (y == null) return fail(0, "no such service");
        List<Map<String, Object>> plist = new ArrayList<>();
        for (int n : NUMS) plist.add(Map.of("num", n, "unit", " units"));
        Map<String, Object> pinfo = new LinkedHashMap<>();
        pinfo.put("title", y.order_title);
        pinfo.put("order_title", y.order_title);
        pinfo.put("status", "1");
        pinfo.put("is_auto_num", "1");
        pinfo.put("xiaofei_price", String.valueOf(memberPrice(y)));
        pinfo.put("vip_price", String.valueOf(leaderPrice(y)));
        pinfo.put("jiaocheng_url", r.server.baseUrl() + "static/jiaocheng_" + y.yw_id + ".html");
        pinfo.put("photo_use_tit", "The link the doers open");
        pinfo.put("photo_placeholder", "Paste the link of your video");
        pinfo.put("num_tit", "How many");
        pinfo.put("min", MIN);
        pinfo.put("max", MAX);
        pinfo.put("plist", plist);
        Map<String, Object> userinfo = Map.of("uid", r.user.uid(), "vip_rank", r.user.vip_rank,
                "vip_rank_str", HomeApi.rankStr(r.user), "tixian_rmb", String.valueOf(r.user.sub_cash));
        return ok(as(TaskorderAuthPconfModel.class, Map.of("pinfo", pinfo, "userinfo", userinfo, "paylist", paylist(r, 0, PAY_TYPES.length))));
    }

    /** The upload page: it takes the link s as the order's target (setPostParm), then enables the confirm. */
    Reply ckphoto(Req r) {
        String p = r.param("protocol") + "://", s = r.param("s").trim();
        if (!r.store.sessions.containsKey(r.param("token"))) return html("<p>Please log in first.</p>");
        if (!s.startsWith("http")) return html("<p>Paste a link that starts with http.</p>");
        String target = URLEncoder.encode(s, StandardCharsets.UTF_8);
        return html("<p>Link: " + s.replace("<", "&lt;") + "</p><script>\nlocation.href = '" + p + "setPostParm?target=" + target
                + "';\nsetTimeout(function () { location.href = '" + p + "checkOk'; }, 300);\n</script>");
    }

    Reply ordertask(Req r) {
        Store.User u = r.user;
        if (u == null) return loginFirst();
        String[] p = payType(r.param("type"));
        if (p == null) return fail(0, "choose a way to pay");
        Bill b = new Bill();
        long unit;
        int num = 1;
        if (r.param("yw_id").isEmpty()) {
            if ("1".equals(u.vip_rank)) return fail(0, "you already lead a team");
            unit = r.store.leaderPrice;
            b.title = "Team leader";
        } else {
            Store.Yewu y = yewu(r);
            num = r.intParam("num", 0);
            if (y == null) return fail(0, "no such service");
            if (num < MIN || num > MAX) return fail(0, "order between " + MIN + " and " + MAX + " units");
            if (r.param("target").isEmpty()) return fail(0, "upload the link first");
            unit = "1".equals(u.vip_rank) ? leaderPrice(y) : memberPrice(y);
            b.order = r.store.addOrder(u, y, num, r.param("target"));
            b.title = y.order_title;
        }
        b.oid = String.valueOf(bills.size() + 1);
        b.user = u;
        b.type = p[0];
        b.time = Store.now();
        b.price = unit * num;
        bills.put(b.oid, b);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ok_val", "View orders");
        if (r.store.debit(u, b.price, b.title + " order")) {
            pay(b);
            m.put("online_pay", 0);
            m.put("tixian_rmb", String.valueOf(u.sub_cash));
            return ok(as(TaskorderAuthOrdertaskModel.class, m), "Paid " + b.price + " from your balance");
        }
        m.put("online_pay", 1);
        m.put("tixian_rmb", String.valueOf(u.sub_cash));
        m.put("pay_title", "Order placed, please pay");
        m.put("pay_desc", "Pay " + b.price + ", then tap View orders");
        m.put("cpay", Map.of("oid", b.oid, "pay_type", p[0], "open_type", Integer.parseInt(p[2]),
                "pay_url", r.server.baseUrl() + "taskorder/pay?oid=" + b.oid));
        return ok(as(TaskorderAuthOrdertaskModel.class, m), "Order placed");
    }

    /** The pay page of an order; the WeChat one hands over to WeChat at once. */
    Reply payPage(Req r) {
        Bill b = bills.get(r.param("oid"));
        if (b == null) return html("<p>No such order.</p>");
        String handOver = "wechat".equals(b.type) && !b.paid ? "<script>location.href = 'weixin://wap/pay?oid=" + b.oid + "';</script>" : "";
        return html("<p>Order " + b.oid + ": " + b.title + ", " + b.price + ", " + (b.paid ? "paid" : "awaiting payment") + "</p>" + handOver);
    }

    Reply status(Req r) {
        if (r.user == null) return loginFirst();
        Bill b = bills.get(r.param("oid"));
        if (b == null || b.user != r.user) return fail(0, "no such order");
        return ok(as(OrderAuthGetOrderStatusByIdModel.class, Map.of("pay_status", b.paid ? 1 : 0)),
                b.paid ? "Payment received" : "Not paid yet");
    }

    /** The user's paid orders, newest first. */
    Reply list(Req r) {
        if (r.user == null) return loginFirst();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Bill b : bills.values()) {
            if (b.user != r.user || !b.paid) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("task_uuid", b.oid);
            m.put("p_name", b.title);
            m.put("p_id", b.order == null ? "" : b.order.yewu.yw_id);
            m.put("img", r.server.baseUrl() + "static/order_" + m.get("p_id") + ".png");
            m.put("cost_price", String.valueOf(b.price));
            m.put("photo_need_num", b.order == null ? "" : String.valueOf(b.order.num));
            m.put("photo_url", b.order == null ? "" : b.order.target);
            m.put("pay_type", b.type);
            m.put("create_time", String.valueOf(b.time));
            rows.add(0, m);
        }
        return ok(as(TaskorderAuthTaskorderListModel.class, page(rows, r)));
    }

    /** The ways to pay for leading a team: the first shown, the rest behind "more". */
    Reply tzpconf(Req r) {
        if (r.user == null) return loginFirst();
        return ok(as(UserAuthTzpconfModel.class, Map.of("show", paylist(r, 0, 1), "hide", paylist(r, 1, PAY_TYPES.length))));
    }
}
