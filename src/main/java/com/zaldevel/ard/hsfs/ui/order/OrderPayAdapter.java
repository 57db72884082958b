/*
 * Lists payment choices from TaskorderAuthPconfModel.Paylist items and prices each row for the
 * current quantity. Each total multiplies a unit price from the OrderActivity's pInfo by the count
 * from its orderNumAdapter and by the row's zhekou. Users whose vip_rank is "1" get vip_price;
 * others get xiaofei_price. getSelectedPrice applies the same choice to the row at
 * selectedPosition, so the shown and charged totals agree.
 */
package com.zaldevel.ard.hsfs.ui.order;

import com.zaldevel.ard.hsfs.utils.ValueUtils;
import com.zaldevel.ard.hsfs.utils.PicassoUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.model.taskorder_auth_pconf.TaskorderAuthPconfModel;
import com.zaldevel.ard.hsfs.utils.StringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class OrderPayAdapter extends BaseQuickAdapter {


    //选中item的位置信息
    public int selectedPosition = -2;
    /**
     * Source of pInfo, userInfo and orderNumAdapter. They are read afresh on every bind and every
     * price calculation, not copied.
     */
    OrderActivity activity;

    @Override
    public void convert(BaseViewHolder helper, Object itemUI) {
        TaskorderAuthPconfModel.Paylist model = (TaskorderAuthPconfModel.Paylist) itemUI;
        helper.addOnClickListener(R.id.pay_layout);

        TextView titleTv = helper.getView(R.id.title_tv);

        View topView = helper.getView(R.id.top_v);
        View bottomView = helper.getView(R.id.bottom_v);

        // The first row gets the rounded top drawable and the last row the rounded bottom one;
        // with a single row, both apply to it.
        if (helper.getLayoutPosition() == 0) {
            topView.setBackgroundResource(R.drawable.item_yuanjiao_shixin_white_top);
        } else {
            topView.setBackgroundResource(R.drawable.rectangle_shixin_white);
        }

        if (getItemCount() - 1 == helper.getLayoutPosition()) {
            bottomView.setBackgroundResource(R.drawable.item_yuanjiao_shixin_white_bottom);
        } else {
            bottomView.setBackgroundResource(R.drawable.rectangle_shixin_white);
        }

        ImageView iv = helper.getView(R.id.status_iv);
        if (selectedPosition == helper.getLayoutPosition()) {
            iv.setImageResource(R.mipmap.pay_s);
        } else {
            iv.setImageResource(R.mipmap.pay_n);
        }

        TextView zkTv = helper.getView(R.id.zk_tv);
        String price = model == null ? new BigDecimal("0").setScale(2, RoundingMode.HALF_UP).toPlainString() : new BigDecimal(model.zhekou).setScale(2, RoundingMode.HALF_UP).toPlainString();
        price = StringUtils.stripTrailingZeros(price);
        if (ValueUtils.equalsNullSafe("1", price)) {
            zkTv.setVisibility(View.GONE);
        } else {
            zkTv.setText(StringUtils.nullToEmpty(price));
        }

        //获取实付款
        if (activity.pInfo != null) {
            if (activity.userInfo != null) {
                TextView txtTv = helper.getView(R.id.txt_tv);
                // The row total depends on the quantity chosen in orderNumAdapter at bind time, so
                // rows must be rebound when the quantity changes.
                // A VIP sees the VIP total, the price getSelectedPrice charges.
                String text = (ValueUtils.equalsNullSafe(activity.userInfo.vip_rank, "1") ? calculateVipPrice(model) : calculateXiaofeiPrice(model)).toPlainString();
                text = StringUtils.stripTrailingZeros(text);
                // For example, a total of 23.76 is shown as "￥23.76".
                text = "￥" + text;
                txtTv.setText(text);
            }


        }

        titleTv.setText(StringUtils.nullToEmpty(model.title));
        ImageView    icon = helper.getView(R.id.icon_iv);
        PicassoUtils.loadImage(BaseActivity.getAppContext(), model.img).into(icon, null);
    }


    public OrderPayAdapter(OrderActivity activity) {
        super(R.layout.item_orderpay, null);

        this.activity = activity;
    }


    @Override
    public TaskorderAuthPconfModel.Paylist getItem(int position) {
        return (TaskorderAuthPconfModel.Paylist) super.getItem(position);
    }

    public final BigDecimal getSelectedPrice() {

        // Without pInfo or userInfo, the result is a plain zero with scale 0, not 0.00.
        if (activity.pInfo != null && activity.userInfo != null) {
            if (ValueUtils.equalsNullSafe(activity.userInfo.vip_rank, "1")) {
                //VIP身份
                return calculateVipPrice(getItem(selectedPosition)).setScale(2, RoundingMode.HALF_UP);
            } else {
                return calculateXiaofeiPrice(getItem(selectedPosition)).setScale(2, RoundingMode.HALF_UP);
            }
        } else {
            return  new BigDecimal("0");
        }
    }

    //计算VIP支付总价
    public final BigDecimal calculateVipPrice(TaskorderAuthPconfModel.Paylist model) {
        // Returns 0.00 before any field of pInfo or the quantity is read.
        if (activity.pInfo == null) {
            return new BigDecimal("0").setScale(2, RoundingMode.HALF_UP);
        }

        BigDecimal price = new BigDecimal(activity.pInfo.vip_price);
        BigDecimal num = new BigDecimal(activity.orderNumAdapter.getSelectedNum());
        BigDecimal zhekou = new BigDecimal(model.zhekou);
        // For example, vip_price 9.9, quantity 3 and zhekou 0.8 give 29.7 × 0.8 = 23.76. Half-up
        // rounding to two places applies only to the final product.
        return price.multiply(num).multiply(zhekou).setScale(2, RoundingMode.HALF_UP);
    }

    //计算消费总价
    public final BigDecimal calculateXiaofeiPrice(TaskorderAuthPconfModel.Paylist model) {
        if (activity.pInfo == null) {
            return new BigDecimal("0").setScale(2, RoundingMode.HALF_UP);
        }

        BigDecimal price = new BigDecimal(activity.pInfo.xiaofei_price);
        // The quantity comes from OrderNumAdapter.getSelectedNum, so it is 0 when nothing is
        // chosen, and the total is then 0.00.
        BigDecimal num = new BigDecimal(activity.orderNumAdapter.getSelectedNum());
        BigDecimal zhekou = new BigDecimal(model.zhekou);
        // Same formula as calculateVipPrice with xiaofei_price as the unit price; for example, 5 ×
        // 2 × 0.95 gives 9.50.
        return price.multiply(num).multiply(zhekou).setScale(2, RoundingMode.HALF_UP);
    }


}
