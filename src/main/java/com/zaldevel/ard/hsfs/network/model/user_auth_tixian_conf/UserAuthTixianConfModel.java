/*
 * Holds product_list amount options, a tixian_config with title, payee account and icon, and
 * userinfo with tixian_rmb and its note text.
 */
package com.zaldevel.ard.hsfs.network.model.user_auth_tixian_conf;

import java.io.Serializable;
import java.util.ArrayList;

public class UserAuthTixianConfModel implements Serializable {

    private static final long serialVersionUID = 4852647313288020985L;

    // 打印log用的
    private static final String TAG = "UserAuthTixianConfModel";

    public ArrayList<ProductList> product_list;
    public TixianConfig tixian_config;
    public Userinfo userinfo;

    /**
     * ProductList is static, unlike the other nested classes here, so it can be built and
     * serialized without an outer UserAuthTixianConfModel.
     */
    public static class ProductList implements Serializable {
        public String pid;
        public String money;
        public String money_str;
    }

    public class TixianConfig implements Serializable {

        // 第三方账号说明
        public String title;

        //  第三方账号
        public String payee_account;

        //  微信图标
        public String icon;
    }

    public class Userinfo implements Serializable {
        public String tixian_rmb;
        public String desc_tixian_rmb; // 风险提示语
    }
}
