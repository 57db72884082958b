/*
 * Carries a started task: its user_task_id, start and end times, init_num, and request, a list of
 * TaskRequest entries. Each entry bundles url, cookie, header, reg, callback and one TaskParams.
 * Both nested classes are inner, so each keeps a reference to this model.
 */
package com.zaldevel.ard.hsfs.network.model.task_auth_start;

import com.zaldevel.ard.hsfs.network.model.PageModel;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskAuthStartModel extends PageModel implements Serializable {

    private static final String TAG = "TaskAuthStartModel";

    private static final long serialVersionUID = 4852647313288020985L;

    public String    user_task_id;
    public ArrayList<TaskRequest> request;
    public String    start_time;
    public String    end_time;
    public String    init_num;

    public class TaskRequest implements Serializable {
        public String    url;
        public String    cookie;
        public String    header;
        public String    reg;
        public TaskParams params;
        public String    callback;

    }

    public class TaskParams implements Serializable {
        public String    user_id;
        public String    uid;
        public String    product_id;
        /**
         * Repeats the outer user_task_id for each request; nothing here keeps the two in step.
         */
        public String    user_task_id;
        public String    reg_data;
        public String    user_pid;

    }


}
