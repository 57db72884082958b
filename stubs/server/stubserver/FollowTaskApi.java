// Stand-in for the app's API server: the products users can publish tasks for (product/list) and the
// tasks they published or did (user/auth_task, user/auth_vtask, user/auth_task_finished). The product
// catalogue is the server's setting at start; tasks and done records grow as users publish and do them.
package stubserver;

import com.zaldevel.ard.hsfs.network.model.product_list.ProductListModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_task.UserAuthTaskModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_task_finished.UserAuthTaskFinishedModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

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

    static void register(ApiServer s) {
        FollowTaskApi a = s.follow = new FollowTaskApi();
        a.platform("1", "短视频", new String[]{"101", "关注", "10", "0"}, new String[]{"102", "点赞", "5", "0"});
        a.platform("2", "直播", new String[]{"201", "关注主播", "10", "0"}, new String[]{"202", "代发作品", "50", "1"});
        s.route("product/list", a::productList);
        s.route("user/auth_task", r -> a.myTasks(r, p -> p.is_vendor == 0));
        s.route("user/auth_vtask", r -> a.myTasks(r, p -> p.is_vendor == 1));
        s.route("user/auth_task_finished", a::finished);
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
        m.put("banner", "");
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
            m.put("can_top", String.valueOf(t.can_top));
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
}
