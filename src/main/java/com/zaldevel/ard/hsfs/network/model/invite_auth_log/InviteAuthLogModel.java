/*
 * Paged list of cash log entries: page counters come from PageModel and the entries sit in items,
 * each holding display strings such as amount, time, icon and color.
 */
package com.zaldevel.ard.hsfs.network.model.invite_auth_log;

import com.zaldevel.ard.hsfs.network.model.PageModel;

import java.io.Serializable;
import java.util.ArrayList;

public class InviteAuthLogModel extends PageModel implements Serializable {
    private static final String TAG = "InviteAuthLogModel";
    private static final long serialVersionUID = 4852647313288020985L;

    public ArrayList<InviteAuthLog> items;

    /**
     * Inner, non-static class, so each instance is tied to an enclosing model instance.
     */
    public class InviteAuthLog implements Serializable {
        public String cash_log_id;
        public String type;
        public String desc;
        public String cash_num;
        public String cash_num_format;
        public String create_time;
        public String type_icon;
        public String color;
    }
}
