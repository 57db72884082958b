// Stand-in for the app's API server: signing up, in and resetting the password with a phone number
// (the paths ApiRequests chose), and user/auth_userinfo.
package stubserver;

import com.zaldevel.ard.hsfs.network.model.user_auth_userinfo.UserAuthUserinfoModel;

import java.util.ArrayList;

import static stubserver.ApiServer.*;

public final class PhoneApi {
    public static final String REGISTER = "register", RESET = "reset"; // SMS purposes (type 1, 2)

    static void register(ApiServer s) {
        s.route("user/send_code", PhoneApi::sendCode);
        s.route("user/phone_register", PhoneApi::register);
        s.route("user/phone_login", PhoneApi::login);
        s.route("user/reset_password", PhoneApi::reset);
        s.route("user/auth_userinfo", PhoneApi::userInfo);
    }

    static Reply sendCode(Req r) {
        r.store.sendCode(r.param("phone"), r.param("type").equals("2") ? RESET : REGISTER);
        return ok(null, "code sent");
    }

    static Store.User byPhone(Req r) {
        String phone = r.param("phone");
        return phone.isEmpty() ? null : r.store.find(x -> x.phone.equals(phone));
    }

    static Reply register(Req r) {
        String phone = r.param("phone");
        if (byPhone(r) != null) return fail(0, "this phone number is already registered");
        if (!r.store.checkCode(phone, REGISTER, r.param("code"))) return fail(0, "wrong verification code");
        Store.User u = r.store.addUser("3", "");
        u.phone = phone;
        u.password = r.param("password");
        u.name = "user" + u.uid();
        u.header_img = r.server.baseUrl() + "static/header.png";
        u.ditch_id = r.param("ditch_id");
        u.reg_device = r.param("device_id");
        u.reg_ip = r.ip;
        return UserApi.session(r, u);
    }

    static Reply login(Req r) {
        Store.User u = byPhone(r);
        if (u == null || u.password.isEmpty() || !u.password.equals(r.param("password")))
            return fail(0, "wrong phone number or password");
        return UserApi.session(r, u);
    }

    static Reply reset(Req r) {
        Store.User u = byPhone(r);
        if (!r.store.checkCode(r.param("phone"), RESET, r.param("code"))) return fail(0, "wrong verification code");
        if (u == null) return fail(0, "no account with this phone number");
        u.password = r.param("password");
        return ok(null, "password reset");
    }

    static Reply userInfo(Req r) {
        if (r.user == null) return loginFirst();
        UserAuthUserinfoModel m = new UserAuthUserinfoModel();
        m.uid = r.user.uid();
        m.name = r.user.name;
        m.header_img = r.user.header_img;
        m.phone = r.user.phone;
        m.tixian_rmb = String.valueOf(r.user.sub_cash);
        m.total_rmb = String.valueOf(r.user.sum_cash);
        m.bind_init = new ArrayList<>();
        for (UserAuthUserinfoModel.Bind kind : r.store.bindKinds) {
            UserAuthUserinfoModel.Bind b = as(UserAuthUserinfoModel.Bind.class, kind);
            b.is_bind = r.user.bound.contains(kind.bind_api_type) ? "1" : "0";
            m.bind_init.add(b);
        }
        return ok(m);
    }
}
