// Stand-in for the app's API server: withdrawing the balance to a saved account (user/auth_tixian_conf,
// auth_tixian, auth_bind_tixian, the paths ApiRequests chose) and the works a user binds to do tasks with
// (user/auth_getbindphoto, auth_switch_bind, auth_create_bind).
package stubserver;

import com.zaldevel.ard.hsfs.network.model.user_auth_getbindphoto.UserAuthGetbindphotoModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_tixian.UserAuthTixianModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_tixian_conf.UserAuthTixianConfModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.ApiServer.*;

final class WodeApi {
    static final long[] AMOUNTS = {10, 30, 50, 100}; // what one can withdraw at a time; pid = the amount

    private int works; // works bound so far, for their bid

    static void register(ApiServer s) {
        WodeApi api = new WodeApi();
        s.route("user/auth_tixian_conf", WodeApi::tixianConf);
        s.route("user/auth_tixian", WodeApi::tixian);
        s.route("user/auth_bind_tixian", WodeApi::bindTixian);
        s.route("user/auth_getbindphoto", WodeApi::works);
        s.route("user/auth_switch_bind", WodeApi::switchBind);
        s.route("user/auth_create_bind", api::createBind);
    }

    static Reply tixianConf(Req r) {
        if (r.user == null) return loginFirst();
        List<Map<String, Object>> amounts = new ArrayList<>();
        for (long a : AMOUNTS) amounts.add(Map.of("pid", String.valueOf(a), "money", String.valueOf(a), "money_str", a + " yuan"));
        return ok(as(UserAuthTixianConfModel.class, Map.of("product_list", amounts, "userinfo", Map.of("tixian_rmb",
                String.valueOf(r.user.sub_cash), "desc_tixian_rmb", "Balance " + r.user.sub_cash + " yuan; it reaches your account within 3 days"))));
    }

    /** Debits the amount pid to the account saved for pay_type; refused past the balance. */
    static Reply tixian(Req r) {
        if (r.user == null) return loginFirst();
        String[] payee = r.user.payees.get(r.intParam("pay_type", 0));
        if (payee == null) return fail(0, "add the account to withdraw to first");
        long amount = -1;
        for (long a : AMOUNTS) if (String.valueOf(a).equals(r.param("pid"))) amount = a;
        if (amount < 0) return fail(0, "no such amount");
        if (!r.store.debit(r.user, amount, "withdrawal to " + payee[1])) return fail(0, "the balance is not enough");
        return ok(as(UserAuthTixianModel.class, Map.of("tixian_rmb", String.valueOf(r.user.sub_cash), "tixian_rmb_str",
                r.user.sub_cash + " yuan")), "withdrawal of " + amount + " yuan requested");
    }

    static Reply bindTixian(Req r) {
        if (r.user == null) return loginFirst();
        r.user.payees.put(r.intParam("pay_type", 0), new String[]{r.param("real_name"), r.param("payee_account")});
        return ok(null, "withdrawal account saved");
    }

    /** The user's works of the kind bind_api_type. */
    static Reply works(Req r) {
        if (r.user == null) return loginFirst();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Store.Work w : r.user.works)
            if (w.type.equals(r.param("bind_api_type")))
                rows.add(Map.of("bid", String.valueOf(w.bid), "type", w.type, "user_id", r.user.uid(), "user_name", w.user_name,
                        "header_img", w.header_img, "open_protocol", w.link, "is_used", w.used ? 1 : 0));
        return ok(as(UserAuthGetbindphotoModel.class, page(rows, r)));
    }

    /** Makes the work bid the one used for its kind. */
    static Reply switchBind(Req r) {
        if (r.user == null) return loginFirst();
        Store.Work to = null;
        for (Store.Work w : r.user.works) if (String.valueOf(w.bid).equals(r.param("bid")) && w.type.equals(r.param("type"))) to = w;
        if (to == null) return fail(0, "no such work");
        for (Store.Work w : r.user.works) if (w.type.equals(to.type)) w.used = w == to;
        return ok(Map.of("code", 1, "code_str", "switched"));
    }

    /** Binds the work whose link the upload page (taskorder/auth_ckphoto) set as `target`; the first of its kind is used. */
    Reply createBind(Req r) {
        if (r.user == null) return loginFirst();
        String type = r.param("bind_api_type"), link = r.param("target");
        if (link.isEmpty()) return fail(0, "upload the work first");
        Store.Work w = new Store.Work();
        w.bid = ++works;
        w.type = type;
        w.link = link;
        w.user_name = link.replaceAll(".*/", "");
        w.header_img = r.server.baseUrl() + "static/work_" + w.bid + ".png";
        w.used = r.user.usedWork(type) == null;
        r.user.works.add(w);
        r.user.bound.add(type);
        return ok(null, "work bound");
    }
}
