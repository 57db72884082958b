// Stand-in for the app's API server: the server's state, held in memory (settings, users, sessions,
// SMS codes, feedback, balance changes, the kinds of works a user can bind, the services one can order and
// their orders, notices).
package stubserver;

import com.zaldevel.ard.hsfs.network.model.user_auth_userinfo.UserAuthUserinfoModel;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

public class Store {
    public static final String BIND = "bind"; // SMS purpose of user/auth_code

    // Settings
    public long startCash = 100, shareReward = 10, lvStep = 1000;
    public String p3lk = "";
    public boolean bindRequired;
    public String[] update; // stit, ddd, desc, tit of user/userInfoDDD, null = no update
    // invitees a user needs to become a team leader, and what it costs; the % of a task's reward its
    // doer's team leader earns
    public long needTudi = 3, leaderPrice = 99, commissionRate = 50;

    public final List<User> users = new ArrayList<>();
    public final Map<String, User> sessions = new HashMap<>(); // token -> user
    public final Map<String, String> smsCodes = new HashMap<>(); // phone + "/" + purpose -> code
    public final List<Feedback> feedback = new ArrayList<>();
    public final List<CashLog> cashLog = new ArrayList<>();
    public final List<UserAuthUserinfoModel.Bind> bindKinds = new ArrayList<>(); // bind_init, is_bind per user
    public final List<Yewu> yewu = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Notice> notices = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    public static class User {
        public int id;
        public String openid = "", login_type = "", name = "", header_img = "", phone = "", password = "",
                need_bind = "0", ditch_id = "", reg_device = "", reg_ip = "", channel_id = "", shared_on = "";
        public long sub_cash, sum_cash; // balance, and the total ever credited
        public int vip_lv;
        public String invite_code = "";
        public User master; // who invited this user
        public long master_total_cash; // what the master earned from this user
        public boolean invite_taken;
        public final Set<String> bound = new HashSet<>(); // bind_api_type of the kinds this user has bound
        public String vip_rank = "0"; // "1": a team leader
        public final Map<Integer, String[]> payees = new HashMap<>(); // withdrawal accounts: pay_type -> {real_name, payee_account}
        public final List<Work> works = new ArrayList<>(); // the works bound (user/auth_getbindphoto)

        public String uid() { return String.valueOf(id); }

        /** The work of this bind_api_type the user's tasks are done with, null if none is bound. */
        public Work usedWork(String type) {
            for (Work w : works) if (w.used && w.type.equals(type)) return w;
            return null;
        }
    }

    /** A work a user bound, of the kind bind_api_type `type`; one per kind is `used`. */
    public static class Work {
        public int bid;
        public String type = "", user_name = "", header_img = "", link = "";
        public boolean used;
    }

    public static class CashLog {
        public int id;
        public User user;
        public long amount, time; // amount < 0 for a debit
        public String desc;
    }

    /**
     * A service one can order (yewu/list). Each ordered unit is a commission task (pid = yw_id) for the
     * other users: it needs a bound work of the kind bind_yid and pays unit_price.
     */
    public static class Yewu {
        public String yw_id, cid, category, order_title, task_title, task_desc, bind_yid;
        public long unit_price;
    }

    /** An order of num units of a service on target (the link the doers open); only paid orders give tasks. */
    public static class Order {
        public int id;
        public User user;
        public Yewu yewu;
        public String target;
        public int num, done;
        public boolean paid;
    }

    public static class Notice {
        public int id;
        public User user; // null: a system notice
        public String content;
        public long time;
    }

    public static class Feedback {
        public User user; // null without a session
        public String qq, content;
        public long time;
    }

    public Store() {
        UserAuthUserinfoModel.Bind video = new UserAuthUserinfoModel.Bind();
        video.yid = "1";
        video.bind_title = "Video account";
        video.bind_desc = "Bind the video account you do tasks with";
        video.bind_api_type = "video";
        video.web_type = "1";
        bindKinds.add(video);
        Yewu likes = new Yewu();
        likes.yw_id = likes.cid = "1";
        likes.category = "Video";
        likes.order_title = "Video likes";
        likes.task_title = "Like a video";
        likes.task_desc = "Open the video with your bound account and like it";
        likes.bind_yid = video.yid;
        likes.unit_price = 2;
        yewu.add(likes);
    }

    public Order addOrder(User u, Yewu y, int num, String target) {
        Order o = new Order();
        o.id = orders.size() + 1;
        o.user = u;
        o.yewu = y;
        o.num = num;
        o.target = target;
        orders.add(o);
        return o;
    }

    public Notice addNotice(User to, String content) {
        Notice n = new Notice();
        n.id = notices.size() + 1;
        n.user = to;
        n.content = content;
        n.time = now();
        notices.add(n);
        return n;
    }

    /** The users u invited: u's team. */
    public int team(User u) {
        int n = 0;
        for (User x : users) if (x.master == u) n++;
        return n;
    }

    /** The commission u earned since the unix time `since`, from the cash log: entries "<kind>commission"
     *  (kind "task ", "team ", "order ", or "" for all). */
    public long commission(User u, String kind, long since) {
        long sum = 0;
        for (CashLog l : cashLog)
            if (l.user == u && l.time >= since && l.desc.endsWith(kind + "commission")) sum += l.amount;
        return sum;
    }

    public static long now() { return System.currentTimeMillis() / 1000; }

    public User find(Predicate<User> p) {
        for (User u : users) if (p.test(u)) return u;
        return null;
    }

    public User addUser(String loginType, String openid) {
        User u = new User();
        u.id = users.size() + 1;
        u.login_type = loginType;
        u.openid = openid;
        u.invite_code = String.valueOf(100000 + u.id);
        u.need_bind = bindRequired ? "1" : "0";
        users.add(u);
        credit(u, startCash, "registration bonus");
        return u;
    }

    public String startSession(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u);
        return token;
    }

    /** Changes the balance and logs it; credits also count toward sum_cash and the VIP level. */
    public void credit(User u, long amount, String desc) {
        u.sub_cash += amount;
        if (amount > 0) u.sum_cash += amount;
        u.vip_lv = (int) Math.max(u.vip_lv, u.sum_cash / lvStep);
        CashLog l = new CashLog();
        l.id = cashLog.size() + 1;
        l.user = u;
        l.amount = amount;
        l.desc = desc;
        l.time = now();
        cashLog.add(l);
    }

    /** Debits only if the balance covers it. */
    public boolean debit(User u, long amount, String desc) {
        if (u.sub_cash < amount) return false;
        credit(u, -amount, desc);
        return true;
    }

    /** "Sends" an SMS code by keeping it for the phone and purpose. */
    public String sendCode(String phone, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone + "/" + purpose, code);
        return code;
    }

    /** True if the code is the one kept for the phone; a right code is used up. */
    public boolean checkCode(String phone, String purpose, String code) {
        boolean right = !code.isEmpty() && code.equals(smsCodes.get(phone + "/" + purpose));
        if (right) smsCodes.remove(phone + "/" + purpose);
        return right;
    }

    /** The balance and profile fields the app's user models share (reshape with ApiServer.as). */
    public Map<String, Object> profile(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", u.name);
        m.put("header_img", u.header_img);
        m.put("sub_cash", String.valueOf(u.sub_cash));
        m.put("sub_cash_format", String.valueOf(u.sub_cash));
        m.put("sum_cash", String.valueOf(u.sum_cash));
        m.put("vip_lv", String.valueOf(u.vip_lv));
        m.put("next_lv_cash", String.valueOf((u.vip_lv + 1) * lvStep));
        m.put("need_bind", u.need_bind);
        return m;
    }
}
