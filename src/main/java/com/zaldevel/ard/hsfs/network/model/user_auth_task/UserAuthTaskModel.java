/*
 * One page of the user's tasks: PageModel supplies paging, items lists UserAuthTask entries, and
 * each entry nests the product it belongs to as a ProductDetailCurrent. Both nested types are
 * non-static inner classes with only public fields. In UserAuthTask every field is a String except
 * status, an int, and product_detail_current; every ProductDetailCurrent field is a String.
 */
package com.zaldevel.ard.hsfs.network.model.user_auth_task;

import com.zaldevel.ard.hsfs.network.model.PageModel;

import java.io.Serializable;
import java.util.ArrayList;

public class UserAuthTaskModel extends PageModel implements Serializable {

    private static final long serialVersionUID = 4852647313288020985L;
    private static final String TAG = UserAuthTaskModel.class.getSimpleName();
    public ArrayList<UserAuthTask> items;

    public class UserAuthTask implements Serializable {
        public String target_url;//点赞目标链接-缩略图，推荐视频才有链接
        public String status_color;//任务状态颜色
        public String init_num;//初始待完成任务数量-独立展示
        public ProductDetailCurrent product_detail_current;//任务商品
        public String create_time;//任务创建时间-独立展示
        public String quantity;//托管数量-独立展示
        public String user_task_id;//用户任务标识
        public String product_id;//任务商品ID-独立展示
        /**
         * Unlike ProductDetailCurrent.status, which is a String, this one is an int, so compare it
         * with 1 and 2, not "1" and "2".
         */
        public int status;//任务状态，可领取为1，已领取为2
        public String sell_quantity;//销售数量-独立展示
        public String status_format;//任务状态文字-独立展示
        public String target_thumb;//点赞目标链接-缩略图
        /**
         * Kept as a String, so test it with "1".equals(can_top); UserAuthTaskTopModel carries the
         * same 0/1 flag on its own.
         */
        public String can_top;//是否可以置顶任务 用于判断任务tab是否显示置顶按钮 0 不可置顶 1可置顶
        public String is_recommend;
        public String uid;
    }

    public class ProductDetailCurrent implements Serializable {
        public String platform_id;//平台标识
        public String product_id;//商品标识
        public String unit_type_id;//单位类型
        public String product_title;//商品名称
        public String unit_price;//商品单位价格-独立展示
        public String task_help_doc;//任务帮助链接
        public String unit_txt;//单位文字
        public String status;//商品状态
        public String unit_icon;//任务图标
        public String min_quantity;//发布数量
        public String time_limit;//限制时间
        public String unit_type;//类型
        public String card_quantity;//执行限制
        public String task_help_link;//帮助文档链接
    }
}
