/*
 * Holds a member profile reply as public String fields with no logic: name, avatar link, cash
 * figures, level, and need_bind, a "1" or "0" flag kept as text.
 */
package com.zaldevel.ard.hsfs.network.model.user_auth_cellphone;

import java.io.Serializable;

public class UserAuthCellphoneModel implements Serializable {
    private static final long serialVersionUID = 4852647313288020985L;
    private static final String TAG = "UserLoginModel";

    public String name;//会员昵称
    public String header_img;//会员头像链接
    public String sub_cash_format;//现金余额-独立展示
    public String sum_cash;//累计获得现金-独立展示
    public String vip_lv;//会员等级-独立展示
    public String sub_cash;//现金余额-独立展示
    public String next_lv_cash;//下级现金要求
    public String need_bind;//是否要绑定手机号，1需要，0不需要
}
