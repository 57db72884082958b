/*
 * Splits payment options into two lists, show and hide, reusing the Paylist entry type from
 * TaskorderAuthPconfModel instead of declaring its own.
 */
package com.zaldevel.ard.hsfs.network.model.user_auth_tzpconf;

import com.zaldevel.ard.hsfs.network.model.taskorder_auth_pconf.TaskorderAuthPconfModel;

import java.io.Serializable;
import java.util.ArrayList;

public class UserAuthTzpconfModel implements Serializable {

    private static final String TAG = "UserAuthTzpconfModel";

    public ArrayList<TaskorderAuthPconfModel.Paylist> show;
    public ArrayList<TaskorderAuthPconfModel.Paylist> hide;
}
