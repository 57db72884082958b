/*
 * VIP recharge choices: list holds VipAuthOption entries, each with an id, payment type, amount,
 * cash-back and next-level reward in raw and formatted forms, an amount color and icons, and the
 * share title, text, link and icon. Every entry field is a String.
 */
package com.zaldevel.ard.hsfs.network.model.vip_auth_option;

import java.io.Serializable;
import java.util.ArrayList;

public class VipAuthOptionModel implements Serializable {

    private static final long serialVersionUID = 4852647313288020985L;
    private static final String TAG = VipAuthOptionModel.class.getSimpleName();
    public ArrayList<VipAuthOption> list;

    public class VipAuthOption implements Serializable {
        public String recharge_option_id;//选项ID
        public String recharge_option_money_icon;//支付icon
        public String recharge_option_type;//支付方式
        public String recharge_option_money_format;//充值额度-转为千分位-标题-独立展示
        public String recharge_option_next;//下级奖励-转为千分位-独立展示
        public String share_icon;//分享icon
        /**
         * The raw amount is an integer held as text, while the _format twin is display text; parse
         * this raw one for any arithmetic.
         */
        public String recharge_option_money;//充值额度-整型-独立展示
        public String recharge_option_next_format;//下级奖励-转为千分位-独立展示
        public String share_url;//分享url
        public String share_content;//分享描述
        /**
         * Two-decimal text such as "1.50"; VipPaymentModel holds the same value as a float.
         */
        public String recharge_option_cash;//返现金额-字符型（小数点2位）-独立展示
        public String recharge_option_money_color;//金额色值
        public String recharge_option_cash_format;//返现金额-字符型（小数点2位）-独立展示
        public String share_title;//分享标题
    }
}
