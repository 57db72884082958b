// Stand-in for the app's API server: earning stamina (tab 0) by doing the follow tasks other users published
// (FollowTaskApi's tasks): the platforms (product/platform), the tasks a user may do (task/list, the top ones
// task/auth_top), starting one (task/auth_start: the request its check page has the app make), the check page
// (index/task_html), finishing (task/auth_finish credits the reward, once per user and task), a failed check
// (task/fail) and giving a task up (task/report). The platforms' pages are stood in for too (task/target): a
// target's follower count, and following it, which the task's target_protocol opens as the platform's app would.
package stubserver;

import com.zaldevel.ard.hsfs.network.model.product_platform.ProductPlatformModel;
import com.zaldevel.ard.hsfs.network.model.task_auth_finish.TaskAuthFinishModel;
import com.zaldevel.ard.hsfs.network.model.task_auth_start.TaskAuthStartModel;
import com.zaldevel.ard.hsfs.network.model.task_list.TaskListModel;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.ApiServer.*;

public final class EarnApi {
    private static final String REG = "fans (\\d+)"; // how the check page reads a target's count

    final FollowTaskApi follow;
    final Map<String, Integer> fans = new HashMap<>(); // target link -> followers on its platform
    final Map<Integer, Integer> fails = new HashMap<>(); // task id -> failed checks
    final Set<String> givenUp = new HashSet<>(); // "task id/uid"

    private EarnApi(FollowTaskApi follow) { this.follow = follow; }

    static EarnApi register(ApiServer s) {
        EarnApi a = new EarnApi(s.follow);
        s.route("product/platform", a::platforms);
        s.route("task/list", r -> a.tasks(r, 0));
        s.route("task/auth_top", r -> a.tasks(r, 1));
        s.route("task/auth_start", a::start);
        s.route("index/task_html", a::checkPage);
        s.route("task/auth_finish", a::finish);
        s.route("task/fail", a::failed);
        s.route("task/report", a::report);
        s.route("task/target", a::target);
        return a;
    }

    /** Failed checks of the task (a look-up for tests). */
    public int fails(String userTaskId) { return fails.getOrDefault(Integer.valueOf(userTaskId), 0); }

    /** The publishing platforms after 推荐 (platform 0: every platform's tasks), which stays first. */
    Reply platforms(Req r) {
        Map<String, Object> all = Map.of("platform_id", "0", "platform_name", "推荐", "platform_icon", "", "reorder", "0");
        List<Object> list = new ArrayList<>(List.of(all));
        list.addAll(follow.platforms);
        return ok(as(ProductPlatformModel.class, Map.of("list", list)));
    }

    /** Someone else's running task the user has neither done nor given up. */
    boolean open(FollowTaskApi.Task t, Store.User u) {
        if (t.owner == u || t.sell_quantity >= t.quantity || givenUp.contains(t.id + "/" + u.id)) return false;
        for (FollowTaskApi.Done d : follow.done) if (d.task == t && d.user == u) return false;
        return true;
    }

    FollowTaskApi.Task task(Req r) {
        for (FollowTaskApi.Task t : follow.tasks)
            if (String.valueOf(t.id).equals(r.param("user_task_id")) && open(t, r.user)) return t;
        return null;
    }

    /**
     * The open tasks of the platform_id (0: all), newest first, of the kind is_top: task/list pages the
     * ordinary ones, task/auth_top gives up to `limit` top ones, leaving out the target `remove`.
     */
    Reply tasks(Req r, int top) {
        if (r.user == null) return loginFirst();
        String pf = r.param("platform_id");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = follow.tasks.size() - 1; i >= 0; i--) {
            FollowTaskApi.Task t = follow.tasks.get(i);
            if (t.is_top == top && open(t, r.user) && !t.target_url.equals(r.param("remove"))
                    && (pf.equals("0") || pf.equals(t.product.platform_id))) rows.add(row(r, t));
        }
        if (top == 1) rows = rows.subList(0, Math.min(rows.size(), r.intParam("limit", 2)));
        return ok(as(TaskListModel.class, top == 1 ? page(rows, 1, PAGE_SIZE) : page(rows, r)));
    }

    Map<String, Object> row(Req r, FollowTaskApi.Task t) {
        FollowTaskApi.Product p = t.product;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("product_id", p.product_id);
        d.put("product_title", p.product_title);
        d.put("unit_type", p.unit_type);
        d.put("unit_type_id", p.unit_type_id);
        d.put("unit_icon", p.unit_icon);
        d.put("unit_txt", p.unit_txt);
        d.put("platform_id", p.platform_id);
        d.put("unit_price", String.valueOf(Math.round(p.unit_price)));
        d.put("top_unit_price_get", String.valueOf(topGet()));
        d.put("task_help_doc", "点开始任务，在打开的页面" + p.product_title + "，再回来点完成校验");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_task_id", String.valueOf(t.id));
        m.put("uid", t.owner.uid());
        m.put("product_id", p.product_id);
        m.put("quantity", String.valueOf(t.quantity));
        m.put("sell_quantity", String.valueOf(t.sell_quantity));
        m.put("fail_num", String.valueOf(fails.getOrDefault(t.id, 0)));
        m.put("is_top", String.valueOf(t.is_top));
        m.put("target_url", t.target_url);
        m.put("target_thumb", t.target_thumb);
        m.put("target_unique_id", t.target_url);
        m.put("target_protocol", target(r, t) + "&follow=1");
        m.put("create_time", FollowTaskApi.time(t.create_time));
        m.put("product_detail_current", d);
        for (FollowTaskApi.Platform pf : follow.platforms) if (pf.platform_id.equals(p.platform_id)) m.put("platform", pf);
        m.put("user", Map.of("uid", t.owner.uid(), "name", t.owner.name, "header_img", t.owner.header_img));
        return m;
    }

    /** The platform page of the task's target. */
    static String target(Req r, FollowTaskApi.Task t) {
        return r.server.baseUrl() + "task/target?u=" + URLEncoder.encode(t.target_url, StandardCharsets.UTF_8);
    }

    /** The request the check page has the app make: the target's page, read with REG. */
    Reply start(Req r) {
        if (r.user == null) return loginFirst();
        FollowTaskApi.Task t = task(r);
        if (t == null) return fail(0, "该任务已结束");
        Map<String, Object> params = Map.of("user_id", t.owner.uid(), "uid", r.user.uid(), "product_id",
                t.product.product_id, "user_task_id", String.valueOf(t.id), "reg_data", "", "user_pid", "");
        Map<String, Object> request = Map.of("url", target(r, t), "cookie", "", "header", "{}", "reg", REG,
                "params", params, "callback", "cb");
        long now = Store.now();
        return ok(as(TaskAuthStartModel.class, Map.of("user_task_id", String.valueOf(t.id), "request", List.of(request),
                "start_time", String.valueOf(now), "end_time", String.valueOf(now + 600),
                "init_num", String.valueOf(fans.getOrDefault(t.target_url, 0)))));
    }

    /**
     * A task's check page; s: the task/auth_start reply, Base64. It has the app fetch the target (requestURL)
     * and reads the count in the reply with the request's reg: the first read is the count before the task,
     * a later one must be higher. Each read goes to the app as setPostParm?init_num=, then checkOk?ok=ok, or
     * ok=no when the count can't be read or didn't grow.
     */
    Reply checkPage(Req r) {
        TaskAuthStartModel m = null;
        try {
            m = GSON.fromJson(new String(Base64.getDecoder().decode(r.param("s")), StandardCharsets.UTF_8), TaskAuthStartModel.class);
        } catch (RuntimeException ignored) {
        }
        if (m == null || m.request == null || m.request.isEmpty()) return html("<p>任务已失效</p>");
        TaskAuthStartModel.TaskRequest q = m.request.get(0);
        String p = r.param("protocol") + "://";
        String request = p + "requestURL?url=" + enc(q.url) + "&method=get&callback=" + q.callback + "&header="
                + enc(q.header) + "&data=" + enc(GSON.toJson(q.params));
        return html("<p>正在校验…</p><script>\nvar before = -1;\nfunction " + q.callback + "(b64) {\n"
                + "  var m = atob(b64).match(new RegExp(" + GSON.toJson(q.reg) + "));\n"
                + "  var n = m ? parseInt(m[1]) : -1, ok = n >= 0 && (before < 0 || n > before);\n"
                + "  if (before < 0) before = n;\n"
                + "  if (n >= 0) location.href = '" + p + "setPostParm?init_num=' + n;\n"
                + "  setTimeout(function () { location.href = '" + p + "checkOk?ok=' + (ok ? 'ok' : 'no'); }, 100);\n"
                + "}\nlocation.href = '" + request + "';\n</script>");
    }

    static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    /**
     * What a top task pays its doer on top of the unit price: the top fee's part a unit, which its publisher
     * paid for each doer (the fixed part, topTask, is the fee for the top place).
     */
    long topGet() { return Math.round(follow.topUnitPrice); }

    /** Done: the doer earns the unit price (and topGet() on a top task), the task one more done. */
    Reply finish(Req r) {
        if (r.user == null) return loginFirst();
        FollowTaskApi.Task t = task(r);
        if (t == null) return fail(0, "该任务已完成或已结束");
        FollowTaskApi.Done d = new FollowTaskApi.Done();
        d.id = follow.done.size() + 1;
        d.task = t;
        d.user = r.user;
        d.cash_num = Math.round(t.product.unit_price) + (t.is_top == 1 ? topGet() : 0);
        d.create_time = Store.now();
        follow.done.add(d);
        t.sell_quantity++;
        r.store.credit(r.user, d.cash_num, "did task " + t.id);
        TaskAuthFinishModel f = new TaskAuthFinishModel();
        f.user_task_id = String.valueOf(t.id);
        f.sub_cash = f.sub_cash_format = String.valueOf(r.user.sub_cash);
        return ok(f);
    }

    Reply failed(Req r) {
        if (r.user == null) return loginFirst();
        FollowTaskApi.Task t = task(r);
        if (t == null) return fail(0, "该任务已结束");
        fails.merge(t.id, 1, Integer::sum);
        return ok("");
    }

    /** The user gives the task up: it is no longer listed for them. */
    Reply report(Req r) {
        if (r.user == null) return loginFirst();
        FollowTaskApi.Task t = task(r);
        if (t == null) return fail(0, "该任务已结束");
        givenUp.add(t.id + "/" + r.user.id);
        return ok("");
    }

    /** A target's page on its platform (u: the published link); follow=1 follows it first. */
    Reply target(Req r) {
        String u = r.param("u");
        if (r.param("follow").equals("1")) fans.merge(u, 1, Integer::sum);
        return html("<p>" + u.replace("<", "&lt;") + "</p><p>fans " + fans.getOrDefault(u, 0) + "</p>");
    }
}
