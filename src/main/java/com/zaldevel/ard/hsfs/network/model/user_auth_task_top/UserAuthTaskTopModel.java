/*
 * Single-field reply saying whether a task may be pinned, as the String "0" or "1".
 */
package com.zaldevel.ard.hsfs.network.model.user_auth_task_top;

import java.io.Serializable;

public class UserAuthTaskTopModel implements Serializable {
    private static final long serialVersionUID = 4852647313288020985L;
    private static final String TAG = UserAuthTaskTopModel.class.getSimpleName();
    public String can_top;//是否可以置顶 0不可置顶 1可置顶
}
