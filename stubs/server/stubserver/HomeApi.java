// Stand-in for the app's API server: what HomeActivity and its tabs show (notices, withdrawal
// accounts, the kinds of commission tasks, the services one can order, the team and its commission).
package stubserver;

import com.zaldevel.ard.hsfs.network.model.index_list.IndexListModel;
import com.zaldevel.ard.hsfs.network.model.notice_sys_list.NoticeSysListModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_bindinfo.UserAuthBindinfoModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_zhuanyongjin.UserAuthZhuanyongjinModel;
import com.zaldevel.ard.hsfs.network.model.user_yongji_rank.UserYongjiRankModel;
import com.zaldevel.ard.hsfs.network.model.yewu_list.YewuListModel;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.ApiServer.*;

final class HomeApi {
    // the ways to withdraw: pay_type (as the settings screen reads it: 1 Alipay, 2 WeChat, 3 bank card), is_show,
    // pay_type_str (the model's codes: 1 WeChat, 2 bank card, 3 Alipay)
    private static final int[][] PAY_TYPES = {{1, 1, 3}, {2, 1, 1}, {3, 0, 2}};

    static void register(ApiServer s) {
        s.route("notice/sys_list", r -> notices(r, null));
        s.route("notice/user_list", r -> r.user == null ? loginFirst() : notices(r, r.user));
        s.route("user/auth_bindinfo", HomeApi::bindInfo);
        s.route("index/list", HomeApi::index);
        s.route("yewu/list", HomeApi::yewu);
        s.route("user/auth_zhuanyongjin", HomeApi::zhuanyongjin);
        s.route("user/yongji_rank", HomeApi::rank);
    }

    /** The system notices (to = null) or the user's own, newest first. */
    static Reply notices(Req r, Store.User to) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Store.Notice n : r.store.notices)
            if (n.user == to) items.add(0, Map.of("msg_id", String.valueOf(n.id), "content", n.content, "create_time", String.valueOf(n.time)));
        return ok(as(NoticeSysListModel.class, Map.of("items", items)));
    }

    static Reply bindInfo(Req r) {
        if (r.user == null) return loginFirst();
        List<Map<String, Object>> infos = new ArrayList<>();
        for (int[] t : PAY_TYPES) {
            String[] payee = r.user.payees.getOrDefault(t[0], new String[]{"", ""});
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("uid", r.user.uid());
            m.put("pay_type", t[0]);
            m.put("pay_type_str", String.valueOf(t[2]));
            m.put("is_show", t[1]);
            m.put("is_bind", r.user.payees.containsKey(t[0]) ? 1 : 0);
            m.put("real_name", payee[0]);
            m.put("payee_account", payee[1]);
            m.put("icon_1", r.server.baseUrl() + "static/pay_" + t[0] + "_1.png");
            m.put("icon_2", r.server.baseUrl() + "static/pay_" + t[0] + "_2.png");
            infos.add(m);
        }
        return ok(as(UserAuthBindinfoModel.class, Map.of("tixian_info", infos)));
    }

    /** The system notices' texts, and per service the task it gives with the units still to do. */
    static Reply index(Req r) {
        List<String> notice = new ArrayList<>();
        for (Store.Notice n : r.store.notices) if (n.user == null) notice.add(0, n.content);
        List<Map<String, Object>> tasks = new ArrayList<>();
        for (Store.Yewu y : r.store.yewu) {
            int left = 0;
            for (Store.Order o : r.store.orders) if (o.yewu == y && o.paid && o.user != r.user) left += o.num - o.done;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("pid", y.yw_id);
            m.put("yid", y.bind_yid);
            m.put("title", y.task_title);
            m.put("task_desc", y.task_desc);
            m.put("pic", r.server.baseUrl() + "static/task_" + y.yw_id + ".png");
            m.put("unit_price", String.valueOf(y.unit_price));
            m.put("addicon", "¥");
            m.put("total_task_money", String.valueOf(left * y.unit_price));
            m.put("total_task_num", String.valueOf(left));
            tasks.add(m);
        }
        return ok(as(IndexListModel.class, Map.of("notice", notice, "task", tasks)));
    }

    /** The services by category, in the catalogue's order. */
    static Reply yewu(Req r) {
        Map<String, Map<String, Object>> categories = new LinkedHashMap<>();
        for (Store.Yewu y : r.store.yewu) {
            Map<String, Object> c = categories.computeIfAbsent(y.cid, k -> new LinkedHashMap<>(Map.of("cid", y.cid,
                    "title", y.category, "pic", r.server.baseUrl() + "static/cat_" + y.cid + ".png", "ywlist", new ArrayList<>())));
            ((List<Object>) c.get("ywlist")).add(Map.of("yw_id", y.yw_id, "order_title", y.order_title, "cid", y.cid,
                    "bg_img", r.server.baseUrl() + "static/yewu_" + y.yw_id + ".png"));
        }
        return ok(as(YewuListModel.class, Map.of("list", new ArrayList<>(categories.values()))));
    }

    static String rankStr(Store.User u) {
        return "1".equals(u.vip_rank) ? "team leader" : "member";
    }

    /** The team page: u's team and commission, u's team leader, the ways to invite, the team-leader offer. */
    static Reply zhuanyongjin(Req r) {
        Store.User u = r.user;
        if (u == null) return loginFirst();
        Map<String, Object> info = team(r.store, u);
        info.put("link_url", inviteLink(r, u));
        info.put("haibao_url", r.server.baseUrl() + "static/haibao_" + u.uid() + ".png");
        if (!"1".equals(u.vip_rank)) { // a member's agent is its inviter; with no inviter, an agent with nothing set
            Map<String, Object> agent = u.master == null ? new LinkedHashMap<>() : team(r.store, u.master);
            if (u.master != null) {
                agent.put("header_img", u.master.header_img);
                agent.put("agent_uid", u.master.uid());
            }
            info.put("agent_info", agent);
        }
        long leader = "1".equals(u.vip_rank) ? 0 : r.store.needTudi;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("desc", "Invite friends: their tasks earn you " + r.store.commissionRate + "% commission once you lead a team");
        m.put("userinfo", info);
        m.put("share_center", shares(r, u));
        m.put("payconf", Map.of("pid", "1", "title", "Become a team leader", "price", r.store.leaderPrice, "need_tudi_num", leader,
                "desc", "Invite " + r.store.needTudi + " friends or pay to lead a team", "until", "forever"));
        m.put("tz_total", Map.of("task_tc", String.valueOf(r.store.commission(u, "task ", 0)),
                "kaituan_tc", String.valueOf(r.store.commission(u, "team ", 0)),
                "order_tc", String.valueOf(r.store.commission(u, "order ", 0)),
                "total_yongjin", String.valueOf(r.store.commission(u, "", 0))));
        return ok(as(UserAuthZhuanyongjinModel.class, m));
    }

    /** A user's team figures (UserAuthZhuanyongjinModel.Userinfo / AgentInfo). */
    static Map<String, Object> team(Store store, Store.User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("total_tudi_num", store.team(u));
        m.put("total_rmb", u.sum_cash);
        m.put("total_yj_rmb", store.commission(u, "", 0));
        m.put("vip_rank", Integer.parseInt(u.vip_rank));
        m.put("vip_rank_str", rankStr(u));
        return m;
    }

    static String inviteLink(Req r, Store.User u) {
        return r.server.baseUrl() + "invite?code=" + u.invite_code;
    }

    /** The ways to invite: each copies the invitation, and the apps' ones then open that app (jump). */
    static List<Map<String, Object>> shares(Req r, Store.User u) {
        String text = "Earn with me: " + inviteLink(r, u);
        List<Map<String, Object>> list = new ArrayList<>();
        String[][] ways = {{"weixin", "WeChat", "com.tencent.mm", "weixin://"}, {"qq", "QQ", "com.tencent.mobileqq", "mqqapi://"},
                {"copy_url", "Copy the link", "", ""}};
        for (String[] w : ways)
            list.add(Map.of("stype", w[0], "desc_title", w[1], "desc_content", text, "fuzhi_text_url", text, "jump", w[2],
                    "protocol", w[3], "icon", r.server.baseUrl() + "static/share_" + w[0] + ".png", "error_msg", w[1] + " is not installed"));
        return list;
    }

    /** Today's commission per user, highest first. */
    static Reply rank(Req r) {
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        List<Store.User> users = new ArrayList<>();
        for (Store.User u : r.store.users) if (r.store.commission(u, "", today) > 0) users.add(u);
        users.sort((a, b) -> Long.compare(r.store.commission(b, "", today), r.store.commission(a, "", today)));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Store.User u : users) {
            long day = r.store.commission(u, "", today);
            int team = r.store.team(u);
            rows.add(Map.of("header_img", u.header_img, "uid", u.uid(), "uid_str", "ID " + u.uid(), "total_day_rmb", String.valueOf(day),
                    "total_day_rmb_str", day + " today", "total_tudi_num", String.valueOf(team), "total_tudi_num_str", "team of " + team));
        }
        return ok(as(UserYongjiRankModel.class, page(rows, r)));
    }
}
