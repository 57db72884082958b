/*
 * Describes one lottery with its status, capacity, price and counts, the winning user in hit_user
 * and the participants in join_list, with PageModel counters inherited alongside. Both nested
 * classes are static, so each instance serializes without an enclosing model.
 */
package com.zaldevel.ard.hsfs.network.model.lottery_auth_detail;

import com.zaldevel.ard.hsfs.network.model.PageModel;

import java.io.Serializable;
import java.util.ArrayList;

public class LotteryAuthDetailModel extends PageModel implements Serializable {
    private static final String TAG = "LotteryAuthDetailModel";
    private static final long serialVersionUID = 4852647313288020985L;

    public String lottery_id;
    public int status;
    public String create_time; // 发起抽奖的时间
    public int num_max; // 参与人最大数量
    public int num_join;
    public String title;
    public String desc;
    public String unit_price; // 每份抽奖需要花费的现金格式化后的字符串
    public String thumb;
    public int join_count; // 当前抽奖的参与人数
    public String curr_user_hit; // 当前用户是否中奖
    public HitUser hit_user; // 中奖用户
    public ArrayList<JoinList> join_list; // 参与名单

    /**
     * Winner profile whose cash amounts are kept as strings, with a separately formatted copy in
     * sub_cash_format.
     */
    public static class HitUser implements Serializable {
        public String uid;
        public String sum_cash;
        public String sub_cash;
        public String sub_cash_format;
        public String header_img;
        public String name;
        public String vip_lv;
        public String next_lv_cash;
        public String cellphone;
        public String invite_code;
        public String master_id;
        public String master_total_cash;
        public String need_bind;
    }

    /**
     * One participant entry: user id, header image and its creation time.
     */
    public static class JoinList implements Serializable {
        public String header_img;
        public String uid;
        public String create_time;
    }
}
