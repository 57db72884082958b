// Stand-in for the QQ open SDK (com.tencent.connect.auth): the app id, openid and access token of a QQ session.
package com.tencent.connect.auth;

public class QQToken {
    private final String mAppId;
    private String mOpenId;
    private String mAccessToken;
    private String mExpiresIn;

    public QQToken(String appId) {
        mAppId = appId;
    }

    public String getAppId() { return mAppId; }

    public String getOpenId() { return mOpenId; }

    public void setOpenId(String openId) { mOpenId = openId; }

    public String getAccessToken() { return mAccessToken; }

    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
        mExpiresIn = expiresIn;
    }
}
