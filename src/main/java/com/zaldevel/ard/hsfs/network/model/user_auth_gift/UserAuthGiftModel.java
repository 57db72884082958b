/*
 * Plain Serializable record of a daily cash grant: its day, amounts, owner, grant and claim times,
 * and the next claim time both formatted and as a timestamp, all as Strings.
 */
package com.zaldevel.ard.hsfs.network.model.user_auth_gift;

import java.io.Serializable;

public class UserAuthGiftModel implements Serializable {

    private static final long serialVersionUID = 4852647313288020985L;
    private static final String TAG = UserAuthGiftModel.class.getSimpleName();

    public String daily_day;//日期-独立展示
    public String sub_cash_format;//奖励现金-转为千分位-独立展示
    public String sub_cash;//发放现金-独立展示
    public String uid;//会员
    public String update_time;//领取时间
    public String create_time;//发放日期
    public String next_time_format;//下次领取时间。年月日-独立展示
    public String next_time;//下次领取时间的时间戳-独立展示
}
