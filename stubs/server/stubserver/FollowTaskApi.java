// Stand-in for the app's API server: the products users can publish tasks for (product/list,
// product/auth_detail), publishing them (the link check page index/check_html, task/auth_add) and the
// tasks they published or did (user/auth_task, user/auth_vtask, user/auth_task_finished), refreshed to
// the top (user/auth_task_top). The product catalogue is the server's setting at start; tasks and done
// records grow as users publish and do them.
package stubserver;

import com.zaldevel.ard.hsfs.network.model.product_auth_detail.ProductAuthDetailModel;
import com.zaldevel.ard.hsfs.network.model.product_list.ProductListModel;
import com.zaldevel.ard.hsfs.network.model.task_auth_add.TaskAuthAddModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_task.UserAuthTaskModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_task_finished.UserAuthTaskFinishedModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_task_top.UserAuthTaskTopModel;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.ApiServer.*;

final class FollowTaskApi {

    static class Platform {
        String platform_id, platform_name, platform_icon = "", reorder;
        final List<Product> products = new ArrayList<>();
    }

    static class Product {
        String product_id, product_title, platform_id, unit_txt, unit_type, unit_type_id, msg = "", thumb = "", unit_icon = "";
        double unit_price;
        int is_vendor; // 1: quick publish (FastFabuActivity)
    }

    /** A task a user published; other users do it until sell_quantity reaches quantity. */
    static class Task {
        int id;
        Store.User owner;
        Product product;
        String target_url = "", target_thumb = "";
        int quantity, sell_quantity, is_top;
        long create_time, can_top; // unix seconds; can_top: when it may be refreshed to the top again
    }

    /** One user having done one task, and what it paid. */
    static class Done {
        int id;
        Task task;
        Store.User user;
        long cash_num, create_time;
    }

    final List<Platform> platforms = new ArrayList<>();
    final List<Task> tasks = new ArrayList<>();
    final List<Done> done = new ArrayList<>();
    final List<String> checked = new ArrayList<>(); // links the check page passed; check_id = index + 1
    // Publishing settings: the top fee is topTask (less 10% a VIP level, up to 50%) plus topUnitPrice a
    // unit, which goes on to each doer (EarnApi.topGet); topWait is the wait in seconds after a top publish
    // or a refresh before the next refresh.
    double topTask = 20, topUnitPrice = 1;
    long topWait = 3600;

    static void register(ApiServer s) {
        FollowTaskApi a = s.follow = new FollowTaskApi();
        a.platform("1", "短视频", new String[]{"101", "关注", "10", "0"}, new String[]{"102", "点赞", "5", "0"});
        a.platform("2", "直播", new String[]{"201", "关注主播", "10", "0"}, new String[]{"202", "代发作品", "50", "1"});
        s.route("product/list", a::productList);
        s.route("user/auth_task", r -> a.myTasks(r, p -> p.is_vendor == 0));
        s.route("user/auth_vtask", r -> a.myTasks(r, p -> p.is_vendor == 1));
        s.route("user/auth_task_finished", a::finished);
        s.route("product/auth_detail", a::productDetail);
        s.route("index/check_html", a::checkHtml);
        s.route("task/auth_add", a::addTask);
        s.route("user/auth_task_top", a::refreshTop);
    }

    /** Adds a platform with products given as {id, title, unit price, is_vendor}. */
    private void platform(String id, String name, String[]... products) {
        Platform pf = new Platform();
        pf.platform_id = id;
        pf.platform_name = name;
        pf.reorder = id;
        for (String[] p : products) {
            Product pr = new Product();
            pr.product_id = p[0];
            pr.product_title = p[1];
            pr.platform_id = id;
            pr.unit_price = Double.parseDouble(p[2]);
            pr.is_vendor = Integer.parseInt(p[3]);
            pr.unit_txt = "个";
            pr.unit_type = pr.product_title;
            pr.unit_type_id = p[0];
            pr.msg = pr.is_vendor == 1 ? "体力不足，需要" + p[2] + "体力" : "";
            pf.products.add(pr);
        }
        platforms.add(pf);
    }

    Reply productList(Req r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("banner", r.server.baseUrl() + "static/banner.png");
        m.put("list", platforms);
        return ok(as(ProductListModel.class, m));
    }

    static String time(long unix) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(unix * 1000));
    }

    /** The user's published tasks of the matching products, newest first, as UserAuthTask rows. */
    Reply myTasks(Req r, Predicate<Product> kind) {
        if (r.user == null) return loginFirst();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = tasks.size() - 1; i >= 0; i--) {
            Task t = tasks.get(i);
            if (t.owner != r.user || !kind.test(t.product)) continue;
            boolean running = t.sell_quantity < t.quantity;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("user_task_id", String.valueOf(t.id));
            m.put("uid", t.owner.uid());
            m.put("product_id", t.product.product_id);
            m.put("product_detail_current", t.product);
            m.put("target_url", t.target_url);
            m.put("target_thumb", t.target_thumb);
            m.put("quantity", String.valueOf(t.quantity));
            m.put("init_num", String.valueOf(t.quantity));
            m.put("sell_quantity", String.valueOf(t.sell_quantity));
            m.put("status", running ? 1 : 2);
            m.put("status_format", running ? "进行中" : "已完成");
            m.put("status_color", running ? "#E85C2B" : "#A1A1A1");
            m.put("can_top", String.valueOf(t.can_top > Store.now() ? t.can_top : 0));
            m.put("create_time", time(t.create_time));
            rows.add(m);
        }
        return ok(as(UserAuthTaskModel.class, page(rows, r)));
    }

    /** The tasks the user did, newest first. */
    Reply finished(Req r) {
        if (r.user == null) return loginFirst();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = done.size() - 1; i >= 0; i--) {
            Done d = done.get(i);
            if (d.user != r.user) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("task_log_id", String.valueOf(d.id));
            m.put("user_task_id", String.valueOf(d.task.id));
            m.put("product_title", d.task.product.product_title);
            m.put("cash_num", String.valueOf(d.cash_num));
            m.put("create_time", time(d.create_time));
            m.put("unit_icon", d.task.product.unit_icon);
            m.put("target_thumb", d.task.target_thumb);
            rows.add(m);
        }
        return ok(as(UserAuthTaskFinishedModel.class, page(rows, r)));
    }

    Product product(String id) {
        for (Platform pf : platforms)
            for (Product p : pf.products) if (p.product_id.equals(id)) return p;
        return null;
    }

    static double topDiscount(Store.User u) { return 1 - 0.1 * Math.min(u.vip_lv, 5); }

    /** A product's prices for this user: the unit price and the top fee's parts. */
    Reply productDetail(Req r) {
        if (r.user == null) return loginFirst();
        Product p = product(r.param("product_id"));
        if (p == null) return fail(0, "该业务不存在");
        ProductAuthDetailModel d = as(ProductAuthDetailModel.class, p);
        d.top_task = topTask;
        d.top_unit_price = topUnitPrice;
        d.top_discount_rate = topDiscount(r.user);
        d.unit_price_get = "1" + p.unit_txt + p.unit_type;
        d.min_quantity = "1";
        d.help_tip = "粘贴要" + p.product_title + "的作品链接";
        d.help_txt = "在此粘贴链接";
        d.help_link = r.server.baseUrl() + "static/help.html";
        d.sub_cash = d.sub_cash_format = String.valueOf(r.user.sub_cash);
        return ok(d);
    }

    /**
     * The link check page: finds the link in the pasted text (s, Base64 put in the URL as it is) and,
     * if there is one, hands the app its check_id (setPostParm) and reports the check passed (checkOk)
     * through the app's protocol scheme.
     */
    Reply checkHtml(Req r) {
        String text = "";
        try {
            text = new String(Base64.getMimeDecoder().decode(r.param("s").replace(' ', '+')), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ignored) {
        }
        Matcher m = Pattern.compile("https?://[\\w\\-.~:/?#@!$&*+,;=%]+").matcher(text);
        if (!m.find()) return html("<html><body><p>没有找到作品链接，请粘贴正确的链接</p></body></html>");
        checked.add(m.group());
        String scheme = r.param("protocol") + "://";
        return html("<html><body><p>链接：" + m.group() + "</p><script>location.href='" + scheme
                + "setPostParm?check_id=" + checked.size() + "';setTimeout(function(){location.href='" + scheme
                + "checkOk';},100);</script></body></html>");
    }

    /**
     * Publishes a task on a checked link: debits unit_price × quantity, plus the top fee with is_top 1.
     * Past the balance: code 501 with the balance and no product_id, so both publish screens show the
     * message only.
     */
    Reply addTask(Req r) {
        if (r.user == null) return loginFirst();
        Product p = product(r.param("product_id"));
        int quantity = r.intParam("quantity", 0), check = r.intParam("check_id", 0);
        if (p == null || quantity < 1) return fail(0, "发布失败，请重试");
        if (check < 1 || check > checked.size()) return fail(0, "请先检查链接");
        boolean top = r.intParam("is_top", 0) == 1;
        long cost = Math.round(p.unit_price * quantity + (top ? topTask * topDiscount(r.user) + topUnitPrice * quantity : 0));
        TaskAuthAddModel m = new TaskAuthAddModel();
        boolean paid = r.store.debit(r.user, cost, "published " + p.product_title);
        m.sub_cash = m.sub_cash_format = String.valueOf(r.user.sub_cash);
        if (!paid) return envelope(501, "体力不足，本次发布需要" + cost + "体力", m);
        Task t = new Task();
        t.id = tasks.size() + 1;
        t.owner = r.user;
        t.product = p;
        t.target_url = checked.get(check - 1);
        t.quantity = quantity;
        t.is_top = top ? 1 : 0;
        t.create_time = Store.now();
        t.can_top = top ? t.create_time + topWait : 0;
        tasks.add(t);
        m.product_id = p.product_id;
        return ok(m, "发布成功，消耗" + cost + "体力");
    }

    /** Refreshes a running task of the user's to the top once its wait has passed; answers the next can_top. */
    Reply refreshTop(Req r) {
        if (r.user == null) return loginFirst();
        Task t = null;
        for (Task x : tasks) if (x.owner == r.user && String.valueOf(x.id).equals(r.param("user_task_id"))) t = x;
        if (t == null || t.sell_quantity >= t.quantity) return fail(0, "该任务不能刷新");
        long now = Store.now();
        if (t.can_top > now) return fail(0, "还需等待" + (t.can_top - now) + "秒才能刷新");
        t.can_top = now + topWait;
        UserAuthTaskTopModel m = new UserAuthTaskTopModel();
        m.can_top = String.valueOf(t.can_top);
        return ok(m);
    }
}
