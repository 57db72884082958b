/*
 * Models one paged response made of a description, a Userinfo summary that nests an AgentInfo, a
 * list of Shares entries, one Payconf and a TzTotal block. Counts and money totals in Userinfo and
 * AgentInfo are int and double, while TzTotal keeps its totals as strings, so each block has to be
 * formatted differently.
 */
package com.zaldevel.ard.hsfs.network.model.user_auth_zhuanyongjin;

import com.zaldevel.ard.hsfs.network.model.PageModel;

import java.io.Serializable;
import java.util.ArrayList;

public class UserAuthZhuanyongjinModel extends PageModel implements Serializable {

    private static final String TAG = "UserAuthZhuanyongjinModel";

    public class AgentInfo implements Serializable{
        public String header_img;
        public String agent_uid;
        public double total_rmb;
        public int total_tudi_num;
        public double total_yj_rmb;
        public int vip_rank;
        public String vip_rank_str;
    }

    /**
     * Holds the same numeric totals and rank fields as AgentInfo, plus two URLs; agent_info points
     * to the related AgentInfo block.
     */
    public class Userinfo implements Serializable {

        public int total_tudi_num;
        public double total_rmb;
        public double total_yj_rmb;
        public AgentInfo agent_info;
        public int vip_rank;
        public String vip_rank_str;
        public String link_url;
        public String haibao_url;
    }

    public class Shares implements Serializable{
        public String error_msg;
        public String stype;
        public String icon;
        public String desc_title;
        public String desc_content;
        public String fuzhi_text_url;
        public String jump;
        public String protocol;
    }

    /**
     * price and need_tudi_num are plain ints, while until is free text.
     */
    public class Payconf implements Serializable{
        public String pid;
        public String title;
        public String desc;
        public int price;
        public int need_tudi_num;
        public String until;
    }

    public class TzTotal implements Serializable {
        public String task_tc;
        public String kaituan_tc;
        public String order_tc;
        public String total_yongjin;
    }
    public String desc;
    public Userinfo userinfo;
    public ArrayList<Shares> share_center;
    public Payconf payconf;
    public TzTotal tz_total;
}
