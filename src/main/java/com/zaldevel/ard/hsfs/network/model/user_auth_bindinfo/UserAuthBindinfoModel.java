/*
 * Holds a user's login bindings and a list of tixian accounts. LoginInfo stores each bind flag as
 * a String, while TixianInfo uses ints for pay_type, is_show and is_bind.
 */
package com.zaldevel.ard.hsfs.network.model.user_auth_bindinfo;

import java.io.Serializable;
import java.util.ArrayList;

public class UserAuthBindinfoModel implements Serializable {

    private static final long serialVersionUID = 4852647313288020985L;

    // 打印log用的
    private static final String TAG = "UserAuthBindinfoModel";

    public LoginInfo login_info;
    public ArrayList<TixianInfo> tixian_info;

    public class TixianInfo implements Serializable {

        public String uid;

        public int pay_type;

        // 账户名称
        public String real_name;

        // 账号
        public String payee_account;

        // 0不显示 1显示列表
        public int is_show;


        // 是否绑定了，如果绑定了就不能修改了
        public int is_bind;

        public String icon_1;

        public String icon_2;

        // 1微信 2银行卡 3支付宝 4QQ
        public String pay_type_str ;
    }

    /**
     * The is_bind_* fields here are strings, unlike the int TixianInfo.is_bind, so compare them as
     * text.
     */
    public class LoginInfo implements Serializable {
        public String weixin;
        public String qq;
        public String phone;
        public String is_bind_qq;
        public String is_bind_weixin;
        public String is_bind_phone;
    }
}
