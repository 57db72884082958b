/*
 * Public String fields for a user info block: id, account name, main and sub titles, description,
 * and ddd; its serialVersionUID differs from most models here.
 */
package com.zaldevel.ard.hsfs.network.model.user_userInfoDDD;

import java.io.Serializable;

public class UserUserInfoDDDModel implements Serializable {

    private static final long serialVersionUID = 4697854153477216821L;
    private static final String TAG = UserUserInfoDDDModel.class.getSimpleName();

    public String uid;//用户信息ID
    public String stit;//小标题
    public String username;//账户名
    public String desc;//描述
    public String tit;//主标题
    public String ddd;
}
