/*
 * Carries the result of adding a task: the product_id plus sub_cash in raw and formatted text.
 */
package com.zaldevel.ard.hsfs.network.model.task_auth_add;

import java.io.Serializable;

public class TaskAuthAddModel implements Serializable {

    private static final String TAG = "TaskAuthAddModel";

    private static final long serialVersionUID = 4852647313288020985L;

    public String    product_id;
    public String    sub_cash;
    public String    sub_cash_format;
}
