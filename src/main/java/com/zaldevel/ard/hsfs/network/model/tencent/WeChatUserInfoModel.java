/*
 * Holds the fields of a WeChat user-info reply: openid, nickname, location, headimgurl and unionid
 * as Strings, with sex as an int.
 */
package com.zaldevel.ard.hsfs.network.model.tencent;

import java.io.Serializable;

public class WeChatUserInfoModel implements Serializable {

    private static final String TAG = "WeChatAccessTokenModel";

    private static final long serialVersionUID = 4852647311123020985L;

    public String    openid;
    public String    nickname;
    public int       sex;
    public String    province;
    public String    city;
    public String    country;
    public String    headimgurl;
    public String    unionid;
}
