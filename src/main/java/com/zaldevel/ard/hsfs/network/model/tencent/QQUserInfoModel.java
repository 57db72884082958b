/*
 * Holds the fields of a QQ user-info reply: ret as an int, then msg, nickname, gender, several
 * avatar URLs, and VIP and level flags, all as Strings.
 */
package com.zaldevel.ard.hsfs.network.model.tencent;

import java.io.Serializable;

public class QQUserInfoModel implements Serializable {

    private static final String TAG = "WeChatLoginModel";

    private static final long serialVersionUID = 4852647311123020985L;

    public int       ret;
    public String    msg;
    public String    nickname;
    public String    gender;
    public String    figureurl;
    public String    figureurl_1;
    public String    figureurl_2;
    public String    figureurl_qq_1;
    public String    figureurl_qq_2;
    public String    vip;
    public String    level;
    public String    yellow_vip_level;
    public String    is_yellow_year_vip;
    public String    is_yellow_vip;
}
