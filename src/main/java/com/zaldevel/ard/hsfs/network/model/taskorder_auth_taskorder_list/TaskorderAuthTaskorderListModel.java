/*
 * Holds a page of task orders. Each item carries task and product ids, a product name and image,
 * cost, photo count, pay type, photo submission details and a creation time.
 */
package com.zaldevel.ard.hsfs.network.model.taskorder_auth_taskorder_list;

import com.zaldevel.ard.hsfs.network.model.PageModel;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskorderAuthTaskorderListModel extends PageModel implements Serializable {

    private static final long serialVersionUID = 4852647313288020985L;

    // 打印log用的
    private static final String TAG = "TaskorderAuthTaskorderListModel";

    public ArrayList<TaskorderAuthTaskorderList> items;

    public class TaskorderAuthTaskorderList implements Serializable {

        public String task_uuid;

        public String p_name;

        public String img;

        /**
         * cost_price and photo_need_num are strings, so convert them before doing arithmetic or
         * comparing counts.
         */
        public String cost_price;

        public String photo_need_num;

        public String pay_type;

        // 照片提交地址
        public String photo_url;

        /** 创建订单时间*/
        public String create_time;

        //商品id
        public String p_id;

        public String photo_protocol;
    }
}
