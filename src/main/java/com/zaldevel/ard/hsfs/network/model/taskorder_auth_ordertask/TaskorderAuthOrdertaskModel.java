/*
 * Holds an int online_pay, tixian_rmb strings, pay_title, pay_desc and ok_val text, and cpay with
 * the order id, pay type, pay url and an int open_type.
 */
package com.zaldevel.ard.hsfs.network.model.taskorder_auth_ordertask;

import com.zaldevel.ard.hsfs.network.model.PageModel;

import java.io.Serializable;

public class TaskorderAuthOrdertaskModel extends PageModel implements Serializable {

    private static final long serialVersionUID = 4852647313288020985L;

    // 打印log用的
    private static final String TAG = "TaskorderAuthOrdertaskModel";

    /**
     * online_pay is an int and stays 0 until set.
     */
    public int online_pay;

    public String tixian_rmb;
    public String tixian_rmb_str;
    public String pay_desc;
    public String pay_title;
    public String ok_val;
    public TaskorderAuthOrdertask cpay;

    public class TaskorderAuthOrdertask implements Serializable {
        public String oid;
        public String pay_type;
        public String pay_url;
        public int open_type;
    }

}
