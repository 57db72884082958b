/*
 * Carries one page of tasks. Each TaskList row mixes flat task counters and flags, all Strings,
 * with three nested objects: the current product detail, the platform and the user. All four
 * nested classes are inner, not static, so every row and sub-object holds a reference to this
 * TaskListModel, and serializing any of them writes the whole page.
 */
package com.zaldevel.ard.hsfs.network.model.task_list;

import com.zaldevel.ard.hsfs.network.model.PageModel;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskListModel extends PageModel implements Serializable {

    private static final String TAG = "TaskListModel";

    private static final long serialVersionUID = 4852647313288020985L;

    public ArrayList<TaskList> items;

    public class TaskList implements Serializable {

        public String    user_task_id;
        /**
         * Counts such as quantity, sell_quantity, init_num and fail_num are Strings, so they must
         * be parsed before summing; "3" + "2" concatenates to "32" rather than giving 5.
         */
        public String    quantity;
        public String    user_id;
        public String    user_pid;
        public String    uid;
        public String    product_id;
        public String    sell_quantity;
        public String    init_num;
        public String    fail_num;
        public String    status;
        public String    is_report;
        public String    target_url;
        public String    target_thumb;
        public String    target_unique_id;
        public String    target_protocol;
        public String    is_top;
        public String    is_recommend;
        /**
         * A plain String, kept apart from product_detail_current, which is a typed object; no code
         * here links the two.
         */
        public String    product_detail;
        public String    is_finished;
        public String    create_time;
        public String    update_time;
        public String    delete_time;
        public ProductDetailCurrent product_detail_current;
        public Platform  platform;
        public User      user;

    }

    public class User implements Serializable {

        public String    uid;
        public String    name;
        public String    header_img;
        public String    sum_cash;
        public String    vip_lv;
        public String    vip_reward;

    }

    public class Platform implements Serializable {

        public String    platform_id;
        public String    platform_name;
        public String    platform_icon;
        public String    platform_letter;
        public String    platform_letter_color;
        public String    reorder;

    }

    /**
     * Unlike ProductAuthDetailModel, where prices are doubles, unit_price and top_unit_price here
     * are Strings.
     */
    public class ProductDetailCurrent implements Serializable {

        public String    product_id;
        public String    status;
        public String    product_title;
        public String    unit_type;
        public String    unit_type_id;
        public String    unit_icon;
        public String    unit_price;
        public String    platform_id;
        public String    min_quantity;
        public String    card_quantity;
        public String    time_limit;
        public String    top_unit_price;
        public String    top_unit_price_get;
        public String    task_help_doc;
        public String    task_help_link;
        public String    unit_txt;
        public String    platform_letter;
        public String    platform_letter_color;

    }





}
