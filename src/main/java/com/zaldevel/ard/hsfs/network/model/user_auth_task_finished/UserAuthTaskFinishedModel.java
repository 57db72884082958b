/*
 * One page of finished-task log rows: PageModel gives the paging and items the rows. Each row
 * points back to its task through user_task_id and carries the earning, time, icon and thumbnail
 * as Strings.
 */
package com.zaldevel.ard.hsfs.network.model.user_auth_task_finished;

import com.zaldevel.ard.hsfs.network.model.PageModel;

import java.io.Serializable;
import java.util.ArrayList;

public class UserAuthTaskFinishedModel extends PageModel implements Serializable {

    private static final long serialVersionUID = 4852647313288020985L;
    private static final String TAG = UserAuthTaskFinishedModel.class.getSimpleName();
    public ArrayList<UserAuthTaskFinished> items;

    public class UserAuthTaskFinished implements Serializable {
        public String task_log_id;//任务日志标识
        public String user_task_id;//用户任务标识
        public String product_title;//点赞目标链接描述
        public String cash_num;//收益
        public String create_time;//时间
        public String unit_icon;//单位图标
        public String target_thumb;//点赞目标链接缩略图-独立展示
    }
}
