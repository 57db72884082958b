/*
 * Holds the fields of a WeChat OAuth access-token reply; expires_in is the only int, and the
 * tokens, openid, scope and unionid are Strings.
 */
package com.zaldevel.ard.hsfs.network.model.tencent;

import java.io.Serializable;

public class WeChatAccessTokenModel implements Serializable {

    private static final String TAG = "WeChatAccessTokenModel";

    private static final long serialVersionUID = 4852647311123020985L;

    public String    access_token;
    public int       expires_in;
    public String    refresh_token;
    public String    openid;
    public String    scope;
    public String    unionid;
}
