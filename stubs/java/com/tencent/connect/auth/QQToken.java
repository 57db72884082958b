// Stand-in for the QQ open SDK (com.tencent.connect.auth): the openid of a QQ session.
package com.tencent.connect.auth;

public class QQToken {
    private String mOpenId;

    public String getOpenId() { return mOpenId; }

    public void setOpenId(String openId) { mOpenId = openId; }
}
