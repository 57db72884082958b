/*
 * Holds vip_rank, tudi counts, several rmb amount strings, link_url, haibao_url and a share_center
 * list of UserAuthZhuanyongjinModel.Shares entries.
 */
package com.zaldevel.ard.hsfs.network.model.task_auth_receive_award;

import com.zaldevel.ard.hsfs.network.model.user_auth_zhuanyongjin.UserAuthZhuanyongjinModel;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskAuthReceiveAwardModel implements Serializable {

    private static final long serialVersionUID = 4961630841366324156L;

    // 打印log用的
    private static final String TAG = "TaskAuthReceiveAwardModel";


    public String vip_rank;
    public String vip_rank_str;
    /**
     * The two tudi counts are ints, but every rmb amount is a String and must be parsed before any
     * math.
     */
    public int total_tudi_num;
    public int need_tudi_num;
    public String total_yj_rmb;
    public String total_rmb;
    public String tixian_rmb;
    public String receive_rmb;
    public String link_url;
    public String haibao_url;
    public ArrayList<UserAuthZhuanyongjinModel.Shares> share_center;

    public String toid;
}
