/*
 * Holds order settings in three parts: userinfo with vip rank and tixian_rmb, pinfo with product
 * text, status, prices and quantity limits, and paylist with the payment options. Within pinfo,
 * min, max and plist describe buying several at once, and each Plist gives a count and a unit.
 */
package com.zaldevel.ard.hsfs.network.model.taskorder_auth_pconf;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskorderAuthPconfModel implements Serializable {

    // 打印log用的
    private static final String TAG = "TaskorderAuthPconfModel";

    public Userinfo userinfo;
    public Pinfo pinfo;
    public ArrayList<Paylist> paylist;


    /**
     * This Userinfo is a separate class from UserAuthTixianConfModel.Userinfo, despite the shared
     * name.
     */
    public class Userinfo implements Serializable {
        // 用户id
        public String uid;

        public String id ;

        public String vip_rank;
        public String vip_rank_str;
        public String tixian_rmb;
        public String tixian_rmb_str;

    }

    /**
     * status, is_auto_num and both prices are strings, so parse them or compare them as text.
     */
    public class Pinfo implements Serializable {

        // 任务标题
        public String title;

        // 任务图片
        public String pic;

        /** 1是立即完成 2是购买vip就能完成*/
        public String order_title;

        // 状态 1可以购买(上架) 2不能购买（已下架）
        public String status;

        // 是否自动添加编号
        public String is_auto_num;

        // 普通用户价格
        public String xiaofei_price;

        // vip价格
        public String vip_price;

        public String jiaocheng_url;

        public String photo_use_tit;
        public String photo_placeholder;
        /*********************多张*********************/
        public String num_tit;
        // 最少购买
        public int min;

        // 最多可购买
        public int max;

        // 多张价格列表
        public ArrayList<Plist> plist;
        /*********************多张*********************/
    }

    // 多张价格列表
    public class Plist implements Serializable {
        // 张数
        public int num;

        // uint 移动端使用
        public String unit;
    }

    /**
     * Every Paylist field is a String, so the status, is_show and apptype flags are compared as
     * text such as "1".
     */
    public class Paylist implements Serializable {

        // 描述
        public String title;

        // 0不显示图标 1显示图标
        public String is_show;
        // 0 广告效果图（链接）1 支持的应用

        public String apptype;
        // 0不选中 1选中（默认：只有一个元素是1，过滤时，如果没有选中的，默认第一个h5支付）
        public String status;

        // 图标
        public String img;

        // h5/app/商品页
        public String open_type;

        //wechat/alipay
        public String type;

        public String zhekou;
    }
}
