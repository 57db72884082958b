// Stand-in for the app's API server: the session and account endpoints (user/*, public/loginC).
package stubserver;

import com.zaldevel.ard.hsfs.network.model.public_loginc.PublicLoginC;
import com.zaldevel.ard.hsfs.network.model.user_auth_cash.UserAuthCashModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_cellphone.UserAuthCellphoneModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_share.UserAuthShareModel;
import com.zaldevel.ard.hsfs.network.model.user_login.UserLoginModel;
import com.zaldevel.ard.hsfs.network.model.user_userInfoDDD.UserUserInfoDDDModel;

import java.time.LocalDate;
import java.util.Map;

import static stubserver.ApiServer.*;

final class UserApi {

    static void register(ApiServer s) {
        s.route("user/login", UserApi::login);
        s.route("user/auto_login", UserApi::autoLogin);
        s.route("user/auth_channelid", UserApi::channelId);
        s.route("user/userInfoDDD", UserApi::userInfo);
        s.route("public/loginC", UserApi::loginC);
        s.route("user/loginout", UserApi::logout);
        s.route("user/auth_cash", UserApi::cash);
        s.route("user/auth_code", UserApi::code);
        s.route("user/auth_cellphone", UserApi::cellphone);
        s.route("user/feedback", UserApi::feedback);
        s.route("user/auth_share", UserApi::share);
    }

    /** Finds or creates the user by login_type + openid and starts a session. */
    static Reply login(Req r) {
        String type = r.param("login_type"), openid = r.param("openid");
        if (openid.isEmpty()) return fail(0, "login failed: no openid");
        Store.User u = r.store.find(x -> x.login_type.equals(type) && x.openid.equals(openid));
        if (u == null) {
            u = r.store.addUser(type, openid);
            u.name = "user" + u.uid();
            u.header_img = r.server.baseUrl() + "static/header.png";
            u.ditch_id = r.param("ditch_id");
            u.reg_device = r.param("reg_device");
            u.reg_ip = r.ip;
            u.master = r.store.find(x -> x.invite_code.equals(r.param("invite_code"))); // InviteApi's apprentice
        }
        if (!r.param("nickname").isEmpty()) u.name = r.param("nickname");
        if (!r.param("figureurl_qq_1").isEmpty()) u.header_img = r.param("figureurl_qq_1");
        return session(r, u);
    }

    static Reply autoLogin(Req r) {
        Store.User u = r.store.find(x -> x.login_type.equals(r.param("login_type")) && x.openid.equals(r.param("openid")));
        return u == null ? fail(0, "no such user") : session(r, u);
    }

    /** Starts a session for u: UserLoginModel with its token, and the `token` cookie. */
    static Reply session(Req r, Store.User u) {
        String token = r.store.startSession(u);
        Map<String, Object> m = r.store.profile(u);
        m.put("token", token);
        m.put("uid", u.uid());
        m.put("openid", u.openid);
        m.put("login_type", u.login_type);
        m.put("ditch_id", u.ditch_id);
        m.put("reg_device", u.reg_device);
        m.put("reg_ip", u.reg_ip);
        return ok(as(UserLoginModel.class, m)).cookie("token=" + token + "; Path=/");
    }

    static Reply channelId(Req r) {
        if (r.user == null) return loginFirst();
        r.user.channel_id = r.param("channel_id");
        return ok(r.user.channel_id);
    }

    /** The update prompt stored on the server (empty fields = no update). */
    static Reply userInfo(Req r) {
        String[] up = r.store.update == null ? new String[]{"", "", "", ""} : r.store.update;
        UserUserInfoDDDModel m = new UserUserInfoDDDModel();
        m.uid = r.user == null ? "" : r.user.uid();
        m.username = r.user == null ? "" : r.user.name;
        m.stit = up[0];
        m.ddd = up[1];
        m.desc = up[2];
        m.tit = up[3];
        return ok(m);
    }

    static Reply loginC(Req r) {
        PublicLoginC m = new PublicLoginC();
        m.P3LK = r.store.p3lk;
        return ok(m);
    }

    static Reply logout(Req r) {
        r.store.sessions.remove(r.token);
        return ok(null, "logged out").cookie("token=; Path=/; Max-Age=0");
    }

    /** Without a session: code 1 with data null (the app then logs out). */
    static Reply cash(Req r) {
        if (r.user == null) return ok(null, "not logged in");
        return ok(as(UserAuthCashModel.class, r.store.profile(r.user)));
    }

    static Reply code(Req r) {
        if (r.user == null) return loginFirst();
        String phone = r.param("cellphone");
        if (phone.isEmpty()) return fail(0, "please enter the phone number");
        Store.User owner = r.store.find(x -> x.phone.equals(phone));
        if (owner != null && owner != r.user) return fail(4036, "this phone number is bound to another account");
        r.store.sendCode(phone, Store.BIND);
        return ok(null, "code sent");
    }

    static Reply cellphone(Req r) {
        if (r.user == null) return loginFirst();
        String phone = r.param("cellphone");
        if (!r.store.checkCode(phone, Store.BIND, r.param("code"))) return fail(0, "wrong verification code");
        r.user.phone = phone;
        r.user.need_bind = "0";
        return ok(as(UserAuthCellphoneModel.class, r.store.profile(r.user)), "phone bound");
    }

    static Reply feedback(Req r) {
        if (r.param("content").isEmpty()) return fail(0, "please enter your feedback");
        Store.Feedback f = new Store.Feedback();
        f.user = r.user;
        f.qq = r.param("qq");
        f.content = r.param("content");
        f.time = Store.now();
        r.store.feedback.add(f);
        return ok(null, "thank you for your feedback");
    }

    /** Credits the share reward once per day. */
    static Reply share(Req r) {
        if (r.user == null) return loginFirst();
        String today = LocalDate.now().toString(), msg = "share reward already received today";
        if (!today.equals(r.user.shared_on)) {
            r.user.shared_on = today;
            r.store.credit(r.user, r.store.shareReward, "share reward");
            msg = "share reward +" + r.store.shareReward;
        }
        Map<String, Object> m = r.store.profile(r.user);
        m.put("msg", msg);
        return ok(as(UserAuthShareModel.class, m));
    }
}
