// Stand-in for the app's API server: invites (user/auth_invite, user/auth_servant, invite/*). An apprentice is a
// user whose first user/login carried this user's invite_code, the parameter the invite page's link names.
package stubserver;

import com.zaldevel.ard.hsfs.network.model.invite_auth_log.InviteAuthLogModel;
import com.zaldevel.ard.hsfs.network.model.invite_auth_receive.InviteAuthReceiveModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_invite.UserAuthInviteModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_servant.UserAuthServantModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.ApiServer.*;

final class InviteApi {
    static final long REWARD = 50; // stamina the master receives once per apprentice
    private final List<Store.CashLog> log = new ArrayList<>(); // the rewards credited here

    static void register(ApiServer s) {
        InviteApi a = new InviteApi();
        s.route("user/auth_invite", a::invite);
        s.route("user/auth_servant", a::servants);
        s.route("invite/auth_receive", a::receive);
        s.route("invite/auth_log", a::log);
        s.route("invite/page", r -> html("<p>Install the app and sign in with invite_code " + r.param("invite_code") + ".</p>"));
    }

    private static List<Store.User> apprentices(Req r) {
        List<Store.User> list = new ArrayList<>();
        for (Store.User u : r.store.users) if (u.master == r.user) list.add(u);
        return list;
    }

    private static long totalCash(Req r) {
        long sum = 0;
        for (Store.User u : apprentices(r)) sum += u.master_total_cash;
        return sum;
    }

    Reply invite(Req r) {
        if (r.user == null) return loginFirst();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("rate_tip", "Reward per apprentice");
        m.put("rate", "<font color='#E85C2B'>" + REWARD + "</font> stamina");
        m.put("total_cash", String.valueOf(totalCash(r)));
        m.put("total_servant", String.valueOf(apprentices(r).size()));
        m.put("invite_code", r.user.invite_code);
        m.put("need_bind", r.user.phone.isEmpty() ? "1" : "0");
        m.put("msg", "Bind your phone number before inviting apprentices.");
        m.put("share_title", "Join me");
        m.put("share_content", "Sign up with my invite code " + r.user.invite_code);
        m.put("share_url", r.server.baseUrl() + "invite/page?invite_code=" + r.user.invite_code);
        m.put("share_icon", r.server.baseUrl() + "static/share_icon.png");
        return ok(as(UserAuthInviteModel.class, m));
    }

    Reply servants(Req r) {
        if (r.user == null) return loginFirst();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Store.User u : apprentices(r))
            rows.add(Map.of("name", u.name, "header_img", u.header_img, "invite_id", u.uid(),
                    "master_total_cash_format", String.valueOf(u.master_total_cash), "is_take", u.invite_taken ? "1" : "0"));
        return ok(as(UserAuthServantModel.class, page(rows, r)));
    }

    /** Credits the reward for one apprentice once; a second claim is refused. */
    Reply receive(Req r) {
        if (r.user == null) return loginFirst();
        Store.User a = r.store.find(u -> u.uid().equals(r.param("invite_id")) && u.master == r.user);
        if (a == null) return fail(0, "no such apprentice");
        if (a.invite_taken) return fail(0, "this reward was already received");
        a.invite_taken = true;
        a.master_total_cash += REWARD;
        r.store.credit(r.user, REWARD, "apprentice reward: " + a.name);
        log.add(r.store.cashLog.get(r.store.cashLog.size() - 1));
        Map<String, Object> m = r.store.profile(r.user);
        m.put("total_cash", String.valueOf(totalCash(r)));
        m.put("master_total_cash_format", String.valueOf(a.master_total_cash));
        m.put("invite_code", r.user.invite_code);
        m.put("master_id", r.user.uid());
        m.put("cellphone", r.user.phone);
        return ok(as(InviteAuthReceiveModel.class, m), "Received +" + REWARD + " stamina");
    }

    Reply log(Req r) {
        if (r.user == null) return loginFirst();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Store.CashLog l : log) if (l.user == r.user) rows.add(0, VipApi.row(l));
        return ok(as(InviteAuthLogModel.class, page(rows, r)));
    }
}
