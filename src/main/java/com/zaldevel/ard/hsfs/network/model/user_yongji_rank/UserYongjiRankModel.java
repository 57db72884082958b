/*
 * Holds one page of ranking rows. In each UserYongjiRank row the values come in pairs: a raw field
 * and a matching field with the _str suffix, and all of them are strings.
 */
package com.zaldevel.ard.hsfs.network.model.user_yongji_rank;

import com.zaldevel.ard.hsfs.network.model.PageModel;

import java.io.Serializable;
import java.util.ArrayList;

public class UserYongjiRankModel extends PageModel implements Serializable {

    private static final String TAG = "UserYongjiRankModel";
    private static final long serialVersionUID = 4852647313288020985L;

    public class UserYongjiRank implements Serializable{
        public String header_img;
        public String uid;
        public String uid_str;
        public String total_day_rmb;
        public String total_day_rmb_str;
        public String total_tudi_num;
        public String total_tudi_num_str;
    }
    /**
     * Rows stay in the order they were received; nothing in this class sorts them.
     */
    public ArrayList<UserYongjiRank> items;
}
