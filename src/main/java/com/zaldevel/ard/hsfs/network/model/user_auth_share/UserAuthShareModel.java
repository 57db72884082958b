/*
 * Member snapshot sent with a share reply: name, avatar, cash balance raw and formatted, total
 * cash, level, next-level cash requirement and a msg prompt, all public Strings with no behavior.
 */
package com.zaldevel.ard.hsfs.network.model.user_auth_share;

import java.io.Serializable;

public class UserAuthShareModel implements Serializable {
    private static final long serialVersionUID = 4852647313288020985L;
    private static final String TAG = UserAuthShareModel.class.getSimpleName();

    public String name;//会员昵称
    public String header_img;//会员头像链接
    public String sub_cash_format;//现金余额-独立展示
    public String sum_cash;//累计获得现金-独立展示
    public String vip_lv;//会员等级-独立展示
    public String next_lv_cash;//下级现金要求-独立展示
    public String sub_cash;//现金余额-独立展示
    public String msg;//提示语
}
