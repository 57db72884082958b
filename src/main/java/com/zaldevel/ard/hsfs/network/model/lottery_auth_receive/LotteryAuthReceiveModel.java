/*
 * Carries the response to receiving a lottery prize: the same lottery and user shapes as the join
 * model, plus prize_value. Its nested classes share names and fields with the join package's, but
 * they are separate types, so one cannot be assigned to the other's field.
 */
package com.zaldevel.ard.hsfs.network.model.lottery_auth_receive;

import java.io.Serializable;

public class LotteryAuthReceiveModel implements Serializable {

    private static final String TAG = "LotteryAuthReceiveModel";

    private static final long serialVersionUID = 4852647313288020985L;

    public Lottery lottery;

    public LotteryUser user;

    /**
     * Kept as text like the other amounts; it is the one field this model adds over the join
     * response.
     */
    public String prize_value;

    public static class Lottery implements Serializable {
        public String    lottery_id;
        public String    title;
        public String    desc;
        public String    unit_price;
        public String    create_time;
        public String    num_join;
        public String    num_max;
        public String    thumb;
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
