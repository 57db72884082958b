/*
 * Table of VIP levels: list holds one VipList per level with upgrade cost, reward, daily gift,
 * privileges and recommended plan, plus prev_lv, a Prev_Lv carrying the same fields except
 * privileges. All values are Strings.
 */
package com.zaldevel.ard.hsfs.network.model.vip_list;

import java.io.Serializable;
import java.util.ArrayList;

public class VipListModel implements Serializable {

    private static final long serialVersionUID = 4852647313288020985L;
    private static final String TAG = VipListModel.class.getSimpleName();
    public ArrayList<VipList> list;

    public class VipList implements Serializable {
        public String vip_cash;//升级金额
        public String vip_lv;//等级
        public String vip_reward;//升级奖励金额
        public Prev_Lv prev_lv;
        public String vip_privilege_format;//会员特权
        public String per_day_recommend;//每日推荐的套餐
        public String vip_gift_cash;//每日赠送金额
    }

    public class Prev_Lv implements Serializable {
        public String vip_cash;//升级金额
        public String vip_lv;//等级
        public String vip_reward;//升级奖励金额
        public String per_day_recommend;//每日推荐的套餐
        public String vip_gift_cash;//每日赠送金额
    }

}
