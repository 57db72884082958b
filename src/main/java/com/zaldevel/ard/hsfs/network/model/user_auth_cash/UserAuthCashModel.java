/*
 * Carries the user's cash summary on top of PageModel: sum and sub cash, formatted sub cash, name,
 * header image, VIP level and next_lv_cash, all as Strings.
 */
package com.zaldevel.ard.hsfs.network.model.user_auth_cash;

import com.zaldevel.ard.hsfs.network.model.PageModel;

import java.io.Serializable;

public class UserAuthCashModel extends PageModel implements Serializable {

    private static final String TAG = "UserAuthCashModel";

    private static final long serialVersionUID = 4852647313288110985L;

    public String    sum_cash;
    public String    sub_cash;
    public String    sub_cash_format;
    public String    name;
    public String    header_img;
    public String    next_lv_cash;
    public String    vip_lv;

}
