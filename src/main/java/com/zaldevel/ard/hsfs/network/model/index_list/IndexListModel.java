/*
 * Holds a list of notice strings and a list of Tasks entries; HomeHerfTasksModel reuses Tasks for
 * its single data item.
 */
package com.zaldevel.ard.hsfs.network.model.index_list;

import java.io.Serializable;
import java.util.ArrayList;

public class IndexListModel implements Serializable {

    private static final long serialVersionUID = -5882721404490541057L;

    // 打印log用的
    private static final String TAG = "IndexListModel";

    public ArrayList<String> notice;
    public ArrayList<Tasks> task;

    /**
     * Tasks is a non-static inner class, so each instance holds its outer IndexListModel and is
     * serialized with it.
     */
    public class Tasks implements Serializable {

        private static final long serialVersionUID = -4997882595302106750L;
        public String desc;
        public String pic;
        public String title;
        public String yid;
        public String open_url;
        public String addicon;
        public String open_type;
        public String jiaocheng_url;
        public String pid;
        public String task_desc;
        public String task_validtime;
        /**
         * Prices, totals and open_type are all strings, so parse them before doing arithmetic or
         * comparisons.
         */
        public String unit_price;
        public String order_title;
        public String total_task_money;
        public String total_task_num;
    }
}
