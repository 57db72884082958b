/*
 * Reply to a recharge request: ok_val "1" means the payment dialog should show, zhifu_cf describes
 * how to pay, oid is the order id to check later, and return_title and return_content come back
 * unchanged after success.
 */
package com.zaldevel.ard.hsfs.network.model.vip_auth_recharge;

import com.zaldevel.ard.hsfs.network.model.PageModel;

import java.io.Serializable;

public class VipAuthRechargeModel extends PageModel implements Serializable {

    private static final long serialVersionUID = 4852647313288110985L;
    private static final String TAG = VipAuthRechargeModel.class.getSimpleName();

    public String ok_val;//充值拉支付 为1时显示支付弹窗
    public Zhifu_cf zhifu_cf;
    public String oid;//拉取订单id 可用来检测支付是否成功
    public String return_content;//返回透传参数(支付成功后原样返回)
    public String return_title;//返回标题(支付成功后原样返回)

    public class Zhifu_cf implements Serializable {
        public String pay_ditch;//渠道标识
        /**
         * The only int in Zhifu_cf; the other payment settings are Strings.
         */
        public int open_type;//是否唤起支付
        public String pay_method;//支付网关
        public String pay_url;//支付 url
        public String weixinsdkurl;//weixinsdkurl
        public String pay_type;//支付类型
        public String fc;//充值参数（返回上报使用）
    }
}
