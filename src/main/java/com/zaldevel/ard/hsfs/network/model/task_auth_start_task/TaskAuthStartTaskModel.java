/*
 * Describes a task at its start. task_detail holds the task fields and an ordered step_list. Each
 * StepList entry carries title and button text and colours, plus bind_init and bind_photo payloads
 * for its step.
 */
package com.zaldevel.ard.hsfs.network.model.task_auth_start_task;

import com.zaldevel.ard.hsfs.network.model.PageModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_userinfo.UserAuthUserinfoModel;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskAuthStartTaskModel extends PageModel implements Serializable {

    private static final long serialVersionUID = 4961630841366324156L;

    // 打印log用的
    private static final String TAG = "TaskAuthStartTaskModel";

    public TaskDetail task_detail;

    /**
     * TaskDetail, StepList and BindPhoto are non-static inner classes, so each instance is tied to
     * a TaskAuthStartTaskModel and is serialized with it.
     */
    public class TaskDetail implements Serializable {

        public String title;
        public String pic;
        /**
         * task_validtime and next_task_validtime are ints, while unit_price stays a String.
         */
        public int task_validtime;
        public String tid;
        public String jiaocheng_url;
        public String task_desc;
        public String unit_price;
        public String id;
        public String toid;
        public int next_task_validtime;
        public ArrayList<StepList> step_list;
    }

    public class StepList implements Serializable {
        /**
         * step_type is text, so compare it with "0" or "1" as strings, not as ints.
         */
        public String step_type;// 0 :基本信息 // 1：图片上传
        public String title;
        public String title_color;
        public String title_descript;
        public String title_descript_color;
        public String btn_font_color;
        public String btn_bg_color;
        public String copy_value;
        public String bottom_btn_value;

        public UserAuthUserinfoModel.Bind bind_init;
        public BindPhoto bind_photo;
    }

    public class BindPhoto implements Serializable {
        public String user_id;
        public String bid;
        public String header_img;
        public String user_name ;
        public String type ;
    }
}
