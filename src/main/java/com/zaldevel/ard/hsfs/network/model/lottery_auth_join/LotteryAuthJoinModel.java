/*
 * Carries the response to joining a lottery: the lottery's details and the joining user's account.
 * Each sits in a static nested Serializable class, so either can be stored or passed on without
 * the outer model.
 */
package com.zaldevel.ard.hsfs.network.model.lottery_auth_join;

import java.io.Serializable;

public class LotteryAuthJoinModel implements Serializable {

    private static final String TAG = "LotteryAuthJoinModel";

    private static final long serialVersionUID = 4852647313288020985L;

    public Lottery lottery;

    public LotteryUser user;

    public static class Lottery implements Serializable {
        public String    lottery_id;
        public String    title;
        public String    desc;
        public String    unit_price;
        public String    create_time;
        public String    num_join;
        public String    num_max;
        public String    thumb;
        /**
         * The only non-String field in this model; num_join and num_max stay as text, so comparing
         * them needs parsing first.
         */
        public int       status;

    }

    public static class LotteryUser implements Serializable {
        public String    uid;
        public String    name;
        public String    header_img;
        public String    sum_cash;
        public String    sub_cash;
        public String    sub_cash_format;
        public String    master_id;
        public String    master_total_cash;
        public String    vip_lv;
        public String    next_lv_cash;
        public String    invite_code;
        public String    cellphone;
        public String    need_bind;

    }



}
