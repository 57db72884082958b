/*
 * Carries the result of finishing a task: the user_task_id plus sub_cash in raw and formatted
 * text.
 */
package com.zaldevel.ard.hsfs.network.model.task_auth_finish;

import java.io.Serializable;

public class TaskAuthFinishModel implements Serializable {

    private static final String TAG = "TaskAuthFinishModel";

    private static final long serialVersionUID = 4852647313288020985L;

    public String    user_task_id;
    public String    sub_cash;
    public String    sub_cash_format;

}
