/*
 * Payment screen data: payment lists the available methods, option holds one recharge option,
 * notice is explanatory text and service_link an online support link. Gift and cash-back amounts
 * are floats here, while their _format fields hold the display text.
 */
package com.zaldevel.ard.hsfs.network.model.vip_payment;

import java.io.Serializable;
import java.util.ArrayList;

public class VipPaymentModel implements Serializable {

    private static final long serialVersionUID = 4852647313288020985L;
    private static final String TAG = VipPaymentModel.class.getSimpleName();
    public ArrayList<VipPayment> payment;
    public VipPaymentOption option;
    public String notice;//注释说明
    public String service_link;//在线客服链接

    public class VipPayment implements Serializable {
        public String pay_type;//支付方式标识
        public float pay_gift;//可赠送金额-独立展示
        public String pay_icon;//充值支付图标-独立展示
        public String pay_gift_color;//赠送金额颜色色值-独立展示
        public String pay_gift_format;//可赠送金额-独立展示
        public String pay_format;//充值支付描述-独立展示
    }

    public class VipPaymentOption implements Serializable {
        /**
         * A float here, though VipAuthOptionModel keeps recharge_option_cash as a String.
         */
        public float recharge_option_cash;//返现金额-浮点型 字符串转浮点型
        public String recharge_option_money;//充值额度-整型-独立展示
        public String recharge_option_id;//选项ID
        public String recharge_option_money_format;//充值额度-转为千分位-标题-独立展示
    }
}
