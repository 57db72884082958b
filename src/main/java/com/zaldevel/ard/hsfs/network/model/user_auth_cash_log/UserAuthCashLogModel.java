/*
 * Carries one page of cash log entries. Each is an inner UserAuthCashLog with an id, description,
 * raw and formatted amount, type, icon, colour and time.
 */
package com.zaldevel.ard.hsfs.network.model.user_auth_cash_log;

import com.zaldevel.ard.hsfs.network.model.PageModel;

import java.io.Serializable;
import java.util.ArrayList;

public class UserAuthCashLogModel extends PageModel implements Serializable {

    private static final String TAG = "UserAuthCashLogModel";

    private static final long serialVersionUID = 4852647313288020985L;

    public ArrayList<UserAuthCashLog> items;

    /**
     * Inner rather than static, so each entry references its page model, and serializing one entry
     * also writes the page and all its items.
     */
    public class UserAuthCashLog implements Serializable {
        public String    cash_log_id;
        public String    desc;
        public String    cash_num;
        public String    cash_num_format;
        public String    type;
        public String    type_icon;
        public String    color;
        public String    create_time;

    }



}
