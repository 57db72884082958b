/*
 * Three text fields; expires_in is held as a String, so a caller must parse it before using it as
 * a number.
 */
package com.zaldevel.ard.hsfs.network.model.tencent;

import java.io.Serializable;

/**
 * The first reply of a QQ login: the identity and token that UserInfo is then asked with.
 */
public class QQUserLoginModel implements Serializable {
    public String openid;
    public String access_token;
    public String expires_in;
}
