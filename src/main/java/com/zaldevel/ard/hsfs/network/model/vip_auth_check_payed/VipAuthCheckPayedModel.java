/*
 * Payment check result for order oid, extending PageModel, with the member's refreshed level,
 * name, avatar and cash figures. pay_status is the only int field: 1 means not yet credited, 2
 * credited.
 */
package com.zaldevel.ard.hsfs.network.model.vip_auth_check_payed;

import com.zaldevel.ard.hsfs.network.model.PageModel;

import java.io.Serializable;

public class VipAuthCheckPayedModel extends PageModel implements Serializable {

    private static final long serialVersionUID = 4852647313288110985L;
    private static final String TAG = VipAuthCheckPayedModel.class.getSimpleName();

    public String oid;//订单号
    public int pay_status;//支付状态，正常退出为2，未到账的再次刷新为1，到账的为2。
    public String vip_lv;//会员等级-独立展示
    public String name;//会员昵称
    public String header_img;//会员头像链接
    public String sub_cash_format;//现金余额-独立展示
    public String sum_cash;//累计获得现金-独立展示
    public String sub_cash;//现金余额-最小单位为分-独立展示
    public String next_lv_cash;//下级现金要求-独立展示
}
