/*
 * Flat model of an invitation profile: cellphone, invite code, inviter id and bind flag, plus
 * display fields for header image, name, level and cash totals, all stored as strings; it extends
 * PageModel, so paging counters come with it.
 */
package com.zaldevel.ard.hsfs.network.model.invite_auth_receive;

import com.zaldevel.ard.hsfs.network.model.PageModel;

import java.io.Serializable;

public class InviteAuthReceiveModel extends PageModel implements Serializable {
    private static final String TAG = "InviteAuthReceiveModel";
    private static final long serialVersionUID = 4852647313288020985L;


    public String cellphone; // 用户手机号
    public String invite_code; // 邀请码
    public String master_id; // 邀请人用户编号
    public String need_bind; // 是否绑定


    public String header_img;
    public String name;
    public String vip_lv;
    public String sub_cash;
    public String next_lv_cash;
    public String sub_cash_format;
    public String total_cash;
    public String sum_cash;
    public String master_total_cash_format;

}
