// Stand-in for the app's API server: doing commission tasks (task/auth_start_task, auth_init_photo,
// auth_receive_award). A task is one unit of another user's paid order; the doer takes it, opens its
// target and then receives its unit_price once, and the doer's team leader a commission on it.
package stubserver;

import com.zaldevel.ard.hsfs.network.model.task_auth_init_photo.TaskAuthInitPhotoModel;
import com.zaldevel.ard.hsfs.network.model.task_auth_receive_award.TaskAuthReceiveAwardModel;
import com.zaldevel.ard.hsfs.network.model.task_auth_start_task.TaskAuthStartTaskModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_userinfo.UserAuthUserinfoModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.ApiServer.*;

final class TaskApi {
    public static final int VALID = 600, NEXT = 10; // seconds a taken task stays valid; before it may be changed

    /** A unit of an order taken by a user (toid = id). */
    public static class Taken {
        public int id;
        public Store.User user;
        public Store.Order order;
        public long expires;
        public boolean opened, awarded;
    }

    private final List<Taken> taken = new ArrayList<>();

    static void register(ApiServer s) {
        TaskApi api = new TaskApi();
        s.route("task/auth_start_task", api::start);
        s.route("task/auth_init_photo", api::initPhoto);
        s.route("task/auth_receive_award", api::award);
    }

    private boolean valid(Taken t) {
        return !t.awarded && Store.now() <= t.expires;
    }

    /**
     * Takes a unit of an open paid order of the service pid (not the user's own, nor one the user did),
     * after the one with the id `page` (the cursor), and gives up the user's other tasks. None left: code 0;
     * the rest held by other users: 77 (the app asks again).
     */
    Reply start(Req r) {
        Store.User u = r.user;
        if (u == null) return loginFirst();
        for (Taken t : taken) if (t.user == u && valid(t)) t.expires = 0;
        List<Store.Order> open = new ArrayList<>();
        boolean busy = false;
        for (Store.Order o : r.store.orders) {
            if (!o.paid || o.user == u || !o.yewu.yw_id.equals(r.param("pid")) || o.done >= o.num) continue;
            int held = 0;
            boolean done = false;
            for (Taken t : taken) if (t.order == o) {
                if (valid(t)) held++;
                done |= t.user == u && t.awarded;
            }
            if (done) continue;
            if (o.done + held < o.num) open.add(o);
            else busy = true;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("page", 0);
        if (open.isEmpty())
            return busy ? envelope(77, "all tasks are taken, asking again", m) : envelope(0, "no task right now, come back later", m);
        Store.Order o = open.get(0);
        for (Store.Order x : open) if (x.id > r.intParam("page", 0)) { o = x; break; }
        Taken t = new Taken();
        t.id = taken.size() + 1;
        t.user = u;
        t.order = o;
        t.expires = Store.now() + VALID;
        taken.add(t);
        m.put("page", o.id);
        m.put("task_detail", detail(r, t));
        return ok(as(TaskAuthStartTaskModel.class, m));
    }

    private Map<String, Object> detail(Req r, Taken t) {
        Store.Yewu y = t.order.yewu;
        UserAuthUserinfoModel.Bind kind = null;
        for (UserAuthUserinfoModel.Bind b : r.store.bindKinds) if (b.yid.equals(y.bind_yid)) kind = b;
        Map<String, Object> bind = step("bind_account", "Your account", "The task is done with this bound work", "Switch");
        bind.put("bind_init", kind);
        bind.put("bind_photo", Map.of("user_id", t.user.uid(), "type", kind.bind_api_type, "user_name", t.user.name, "header_img", t.user.header_img));
        Map<String, Object> copy = step("copy_value", "Copy the link", "The order's target", "Copy");
        copy.put("copy_value", t.order.target);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("title", y.task_title);
        m.put("task_desc", y.task_desc);
        m.put("pic", r.server.baseUrl() + "static/task_" + y.yw_id + ".png");
        m.put("tid", y.yw_id);
        m.put("id", String.valueOf(t.order.id));
        m.put("toid", String.valueOf(t.id));
        m.put("unit_price", String.valueOf(y.unit_price));
        m.put("task_validtime", VALID);
        m.put("next_task_validtime", NEXT);
        m.put("step_list", List.of(bind, copy, step("jump_protocol", y.task_title, y.task_desc, "Open")));
        return m;
    }

    private static Map<String, Object> step(String type, String title, String desc, String button) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("step_type", type);
        m.put("title", title);
        m.put("title_color", "#333333");
        m.put("title_descript", desc);
        m.put("title_descript_color", "#666666");
        m.put("bottom_btn_value", button);
        m.put("btn_font_color", "#FFFFFF");
        m.put("btn_bg_color", "#E85C2B");
        return m;
    }

    private Taken find(Req r) {
        for (Taken t : taken) if (t.user == r.user && String.valueOf(t.id).equals(r.param("toid"))) return t;
        return null;
    }

    /** Opens the task: its target link. */
    Reply initPhoto(Req r) {
        if (r.user == null) return loginFirst();
        Taken t = find(r);
        if (t == null) return fail(0, "no such task");
        t.opened = true;
        TaskAuthInitPhotoModel m = new TaskAuthInitPhotoModel();
        m.photo_protocol = t.order.target;
        m.install_info = "Install an app that opens " + t.order.target;
        return ok(m);
    }

    /** Credits the task's unit_price once (90 refuses: already received, not opened, expired or given up). */
    Reply award(Req r) {
        Store.User u = r.user;
        if (u == null) return loginFirst();
        Taken t = find(r);
        if (t == null) return fail(0, "no such task");
        if (t.awarded) return fail(90, "this task's reward has already been received");
        if (!t.opened) return fail(90, "open the task before taking its reward");
        if (!valid(t)) return fail(90, "the task has expired");
        t.awarded = true;
        t.order.done++;
        long reward = t.order.yewu.unit_price;
        r.store.credit(u, reward, "task reward");
        if (u.master != null && "1".equals(u.master.vip_rank))
            r.store.credit(u.master, reward * r.store.commissionRate / 100, "task commission");
        Map<String, Object> m = HomeApi.team(r.store, u);
        m.put("vip_rank", u.vip_rank);
        m.put("need_tudi_num", "1".equals(u.vip_rank) ? 0 : r.store.needTudi);
        m.put("tixian_rmb", String.valueOf(u.sub_cash));
        m.put("receive_rmb", String.valueOf(reward));
        m.put("link_url", HomeApi.inviteLink(r, u));
        m.put("haibao_url", r.server.baseUrl() + "static/haibao_" + u.uid() + ".png");
        m.put("share_center", HomeApi.shares(r, u));
        m.put("toid", String.valueOf(t.id));
        return ok(as(TaskAuthReceiveAwardModel.class, m), "reward +" + reward);
    }
}
