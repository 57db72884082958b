/*
 * Carries tixian_rmb and tixian_rmb_str as two plain strings, with no logic.
 */
package com.zaldevel.ard.hsfs.network.model.user_auth_tixian;

import java.io.Serializable;

public class UserAuthTixianModel implements Serializable {

    private static final long serialVersionUID = 4852647313288020985L;

    // 打印log用的
    private static final String TAG = "UserAuthTixianModel";


    public String tixian_rmb;
    public String tixian_rmb_str;
}
